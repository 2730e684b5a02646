// The start command's entry (README): starts the stand-in servers of stubs/server on 127.0.0.1,
// then lets Robolectric, the host of this app, launch the launcher activity as a launcher would
// and run the app. Where the app comes to rest it prints the activity's name and the texts on its
// screen and writes a PNG of each screen reached under target/screens/. No clicks, no checks: the
// user's remote control is the environment's REMOTE_KEYS, groups of key names separated by commas
// ("DPAD_DOWN DPAD_DOWN DPAD_CENTER, BACK"), one group pressed on each screen at rest (an activity
// and the dialog over it; an empty group presses nothing and waits for the screen to change); the
// start ends when no group is left.
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.StandIns;

public class Start {
    public static void main(String[] args) throws Exception {
        StandIns.start();
        Result result = JUnitCore.runClasses(App.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        StandIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {
        @Test
        public void run() throws Exception {
            File dir = new File(System.getProperty("screens.dir", "target/screens"));
            String remote = System.getenv("REMOTE_KEYS");
            String[] groups = remote == null || remote.trim().isEmpty() ? new String[0] : remote.split(",");
            Activity shown = Host.launch();
            int n = 0;
            // Each screen is recorded when the app has rested on it for a few seconds.
            while (shown != null) {
                Activity rest = Host.rest(5000, 120000);
                if (rest == null) {
                    break;
                }
                n++;
                String name = rest.getClass().getSimpleName();
                System.out.println("=== " + name + " ===");
                System.out.print(Host.texts(rest));
                System.out.println("(screen: " + Host.png(rest, new File(dir, n + "-" + name + ".png")) + ")");
                if (n > groups.length) {
                    break;
                }
                String keys = groups[n - 1].trim();
                System.out.println("(keys: " + (keys.isEmpty() ? "none, until the screen changes" : keys) + ")");
                for (String key : keys.split("\\s+")) {
                    if (!key.isEmpty()) {
                        Host.key(KeyEvent.keyCodeFromString("KEYCODE_" + key));
                    }
                }
                // An empty group waits for what comes from outside, as a phone's SilkCast request
                Dialog dialog = Host.dialog();
                for (long end = System.currentTimeMillis() + 120000; keys.isEmpty() && Host.current() == rest
                        && Host.dialog() == dialog && System.currentTimeMillis() < end; ) {
                    Host.run(100);
                }
                shown = Host.current();
            }
        }
    }
}
