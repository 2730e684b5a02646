package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.home.MainActivity;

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

    /** Starts the app from the launcher and waits for the screen of the class. */
    protected static <T extends Activity> T start(Class<T> cls) {
        Host.launch();
        return await(cls);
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

    protected static void type(int id, String text) {
        ((EditText) Host.current().findViewById(id)).setText(text);
    }

    /** Logs in on the password screen from a fresh start and waits for the main screen. */
    protected static MainActivity login(String user, String password) {
        start(WelcomeScreen.class);
        click(R.id.login);
        await(Authorisation.class);
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.nextText);
        return await(MainActivity.class);
    }
}
