// The example of the Logger library (com.priletra.android.logger), run by the README's command: it
// does what a client of the library does and no more. It starts the stand-in servers, sets the
// Logger up (version, MAC, device id) and its session, gives it a LogConfig read from JSON with the
// config's own field names that points at the HTTP stand-in's log server (/log), logs lines of an
// allowed tag and of one that is not, waits for the upload and prints what the stand-in received.
// Robolectric is its host, as the library calls Android's Log and Build.
package stubs.host;

import com.google.gson.Gson;
import com.priletra.android.logger.LogConfig;
import com.priletra.android.logger.Logger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandIns;

public class LogUpload {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            // Started in Robolectric's sandbox, where the example reads back what they received
            StandIns.start();
            try {
                upload();
            } finally {
                StandIns.stop();
            }
        }

        private static void upload() throws Exception {
            Logger.Companion.setup("1.2.1", "02:00:00:00:00:01", "example-device");
            Logger.Companion.setSessionId("example-session");
            String json = "{\"interval\": 1, \"log\": true, \"logUnits\": [\"PlayerBALANCER\"], \"logUrl\": \"" + StandIns.BASE + "log\"}";
            System.out.println("config: " + json);
            Logger.Companion.setConfig(new Gson().fromJson(json, LogConfig.class));
            Logger.Companion.log("Player started", true, Logger.Level.INFO, Logger.Tag.PLAYER);
            Logger.Companion.log("Dashboard opened", true, Logger.Level.INFO, Logger.Tag.DASHBOARD);
            Logger.Companion.log("First frame shown", true, Logger.Level.DEBUG, Logger.Tag.PLAYER);
            // The library posts what it collected every interval; two lines of its tag are due.
            List<String> received = StandIns.logUploads();
            for (long end = System.currentTimeMillis() + 30000; String.join("", received).split("\n").length < 2
                    && System.currentTimeMillis() < end; received = StandIns.logUploads()) {
                Thread.sleep(100);
            }
            for (String body : received) {
                System.out.print("the log server received:\n" + body);
            }
        }
    }
}
