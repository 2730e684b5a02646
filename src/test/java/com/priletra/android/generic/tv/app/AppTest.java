package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam;
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam;
import com.priletra.android.generic.tv.app.networking.http.ConfigServerParam;
import com.priletra.android.generic.tv.app.networking.http.NetworkTask;
import com.priletra.android.generic.tv.app.networking.http.ServerSignal;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.generic.tv.app.networking.http.StatisticsServerParamNew;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.generic.tv.app.networking.kotlin.RemoteLoginManager;
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast;
import com.priletra.android.tools.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs driven from the launcher against the stand-in servers, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long WAIT = 30000;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * Each test meets fresh stand-ins: the sessions an earlier test left logged in would count
     * against the users' session limits.
     */
    @Before
    public void freshServers() throws Exception {
        StandIns.stop();
        StandIns.start();
    }

    /**
     * Starts the app from the launcher, as a new process (its sign-in and data-loaded flags, its
     * channel, its viewing statistics, its remote-login poller and its SilkCast connection, which
     * the tests of a class share, start unset), and waits for the screen of the class.
     */
    protected static <T extends Activity> T start(Class<T> cls) {
        // A sign-in screen that the earlier start left on top asked for a remote-login code as it
        // resumed; its answer (QR code, then checker) is let in first, as a new process gets none.
        Activity earlier = Host.current();
        runUntil(() -> !(earlier instanceof Authorisation) || checkerActivity() == earlier);
        SessionServerParam.setSkipUser(false);
        SessionServerParam.setQrAuthUser(null);
        SessionServerParam.setSilkIdType(null);
        SessionServerParam.setCurChannel(null);
        UserServerParam.setIsLoggedIn(false);
        UserServerParam.setAccount(null);
        ConfigServerParam.setIsLoaded(false);
        ConfigServerParam.setServerNoResponse(false);
        ChannelsServerParam.dataLoaded = false;
        AmediatekaServerParam.dataLoaded = false;
        SilkCast.Companion.dismiss();
        RemoteLoginManager.Companion.stopChecker();
        StatisticsServerParamNew.clear(null);
        StatisticsServerParamNew.setStatistics(new ArrayList<>());
        try {
            Field last = StatisticsServerParamNew.class.getDeclaredField("lastStatistic");
            last.setAccessible(true);
            last.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Host.launch();
        return await(cls);
    }

    /** The screen whose remote-login code the checker polls (set once its QR code is drawn). */
    private static Object checkerActivity() {
        try {
            Field activity = RemoteLoginManager.class.getDeclaredField("activity");
            activity.setAccessible(true);
            return activity.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the condition holds, at most WAIT; whether it holds. */
    protected static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) Host.run(100);
        return met;
    }

    protected static <T extends Activity> T await(Class<T> cls) {
        T a = Host.waitFor(cls, WAIT);
        assertNotNull("no " + cls.getSimpleName() + " after " + Host.current(), a);
        return a;
    }

    /** Runs the app until the screen shows the text; fails after WAIT. */
    protected static void awaitText(String text) {
        long end = System.currentTimeMillis() + WAIT;
        while (!Host.texts(Host.current()).contains(text) && System.currentTimeMillis() < end) {
            Host.run(100);
        }
        assertTrue("no \"" + text + "\" in:\n" + Host.texts(Host.current()), Host.texts(Host.current()).contains(text));
    }

    protected static void click(int id) {
        View v = Host.current().findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        Host.run(50);
    }

    /** Clicks the view that shows the text, or the nearest clickable view around it. */
    protected static void clickText(String text) {
        View v = find(Host.current().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in:\n" + Host.texts(Host.current()), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.run(50);
    }

    /** The shown text view under v that shows the text, or null. */
    protected static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static void type(int id, String text) {
        ((EditText) Host.current().findViewById(id)).setText(text);
    }

    /**
     * Runs until the screen shows the text and no guide (m=epg) load goes on: the app drops a day
     * asked for while one does.
     */
    protected static void awaitGuide(String text) {
        awaitText(text);
        guideLoaded();
    }

    protected static void guideLoaded() {
        runUntil(() -> !NetworkTask.isInProgress(ServerSignal.LOAD_EPG));
    }

    /** Runs the main screen until its loader dialog, which takes the keys while the data loads, is gone. */
    protected static MainActivity loaded() {
        MainActivity main = (MainActivity) Host.current();
        runUntil(() -> main.getDataLoaderDialog() == null || !main.getDataLoaderDialog().isShowing());
        return main;
    }

    /** Opens the side menu (Back) and the item, as the remote's keys do. */
    protected static void menu(int id) {
        Activity main = loaded();
        if (main.findViewById(R.id.menu).getLayoutParams().width < Util.dpToPixel(main, 40f)) {
            Host.key(KeyEvent.KEYCODE_BACK);
        }
        main.findViewById(id).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.run(500);
    }

    /** Leaves the app from its main screen: Back opens the menu, Back on the open menu leaves. */
    protected static void exit() {
        Activity main = loaded();
        if (main.findViewById(R.id.menu).getLayoutParams().width < Util.dpToPixel(main, 40f)) {
            Host.key(KeyEvent.KEYCODE_BACK);
        }
        Host.key(KeyEvent.KEYCODE_BACK);
        Host.run(500);
        assertTrue(main.isFinishing() || main.isDestroyed());
    }

    /** Logs in on the password screen from a fresh start and waits for the main screen. */
    protected static MainActivity login(String user, String password) {
        start(WelcomeScreen.class);
        click(R.id.login);
        ImageView qr = await(Authorisation.class).findViewById(R.id.qr);
        // The user types once the screen has its QR code (whose checker the screen stops on leaving)
        for (long end = System.currentTimeMillis() + WAIT; qr.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.nextText);
        return await(MainActivity.class);
    }

    /** The text of the QR code that the image view shows (read as the pure code image it is). */
    protected static String qr(int id) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) Host.current().findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
