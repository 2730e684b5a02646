// Stand-in for the host's activity manager (Robolectric is the host of this app): starts the
// launcher activity as the launcher would, lets the main looper and the app's background work run
// in real time, starts each activity that the app asks to start, finishes and resumes them, hands
// results back, and reads what a screen shows (texts, PNG). It does the host's part and no more.
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Intent> requests = new ArrayList<>();

    private Host() {
    }

    /** Starts the activity that the manifest names MAIN / LAUNCHER, as a launcher does. */
    public static Activity launch() {
        stack.clear();
        requests.clear();
        installProviders();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    "com.priletra.android.generic.tv.app.SplashScreen");
        }
        start(intent);
        return current();
    }

    /** Creates the content providers that the manifest declares, as Android does when the process starts. */
    private static void installProviders() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo p : info.providers) {
                Class<? extends ContentProvider> cls = Class.forName(p.name, true, Host.class.getClassLoader())
                        .asSubclass(ContentProvider.class);
                Robolectric.buildContentProvider(cls).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, or null. */
    public static Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for ms of real time, the main looper's clock moving with it. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until an activity of the class is on top; null when it does not come in time. */
    public static <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (cls.isInstance(current())) {
                return cls.cast(current());
            }
        }
        return null;
    }

    /** Runs until the top activity has not changed for quietMs, at most maxMs; returns it. */
    public static Activity rest(long quietMs, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        Activity last = current();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < quietMs) {
            step();
            if (current() != last) {
                last = current();
                since = System.currentTimeMillis();
            }
        }
        return current();
    }

    /** One turn: the clock moves by the real time since the last turn and due work runs. */
    private static long lastStep;

    private static void step() {
        long now = SystemClock.uptimeMillis();
        long real = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? 10 : Math.max(1, Math.min(real - lastStep, 500));
        lastStep = real;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        follow();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (SystemClock.uptimeMillis() < now) {
            throw new IllegalStateException("clock went back");
        }
    }

    /** Starts what the app asked to start; finishes what finished and resumes the one below. */
    private static void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            if (top) {
                c.pause();
            }
            c.stop().destroy();
            stack.remove(i);
            Intent request = requests.remove(i);
            if (top && !stack.isEmpty()) {
                Activity below = current();
                if (request != null) {
                    shadowOf(below).receiveResult(request, shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (!below.isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume().visible();
                }
            }
        }
    }

    private static void start(Intent intent) {
        // A result goes back to the caller only when it asked for one (startActivityForResult).
        Activity caller = current();
        ShadowActivity.IntentForResult r = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        boolean forResult = r != null && r.intent.filterEquals(intent);
        if (forResult) {
            shadowOf(caller).getNextStartedActivityForResult();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName(), true,
                    Host.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
        if (clearTask) {
            for (ActivityController<? extends Activity> old : stack) {
                old.get().finish();
            }
        }
        stack.add(c);
        requests.add(forResult ? intent : null);
    }

    /** Presses and releases a key on the top activity. */
    public static void key(int keyCode) {
        Activity a = current();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        step();
    }

    /** The dialog on top of the screen, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts that the screen shows, in view order, one a line (and the dialog's, if one shows). */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen (and a showing dialog over it) into a PNG file. */
    public static File png(Activity a, File file) throws IOException {
        View root = a.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
