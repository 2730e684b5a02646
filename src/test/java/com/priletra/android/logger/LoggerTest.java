/*
 * Checks that log lines reach a log server and that a failed post is not lost. The test sets up
 * Logger through its companion object, then gives it a LogConfig that Gson parses from JSON
 * pointing logUrl at the StandIns server, and then logs lines. Results are read from
 * StandIns.logUploads by polling for up to 30 seconds. A failed post is detected through
 * ShadowLog, as a message under the QARVALOGGER tag.
 */
package com.priletra.android.logger;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Logger library's upload, as its example drives it, against the stand-ins' log server. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** Only the allowed tag's lines are posted; lines whose post failed go first in the next post. */
    @Test
    public void theAllowedTagsLinesArePostedAndAFailedPostIsSentAgainFirst() throws Exception {
        StandIns.start();
        Logger.Companion.setup("1.2.1", "02:00:00:00:00:01", "device");
        Logger.Companion.setSessionId("session");
        // The config lists one log unit, "PlayerBALANCER", and an interval of 1. The test expects
        // PLAYER lines to be posted and the DASHBOARD line to be dropped.
        Logger.Companion.setConfig(new Gson().fromJson("{\"interval\": 1, \"log\": true, \"logUnits\": [\"PlayerBALANCER\"], "
                + "\"logUrl\": \"" + StandIns.BASE + "log\"}", LogConfig.class));
        Logger.Companion.log("dashboard line", true, Logger.Level.INFO, Logger.Tag.DASHBOARD);
        Logger.Companion.log("first line", true, Logger.Level.INFO, Logger.Tag.PLAYER);
        String first = awaitUpload(0);
        // Each posted line ends with its fields joined by " | ": version, device id, device,
        // session, tag, level and message, then a newline.
        assertTrue(first, first.endsWith(" | 1.2.1 | 02:00:00:00:00:01 | device | session | PLAYER | INFO | first line\n"));
        // split drops trailing empty strings, so one element means the body held exactly the
        // PLAYER line.
        assertEquals(first, 1, first.split("\n").length);

        // With the server stopped, the post of the next line has to fail.
        StandIns.stop();
        Logger.Companion.log("lost line", true, Logger.Level.WARN, Logger.Tag.PLAYER);
        // Polls every 50 ms, for up to 30 s, until the logger reports that it is saving the lines
        // to recover them.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !failed(); ) {
            Thread.sleep(50);
        }
        assertTrue(failed());
        StandIns.start();
        Logger.Companion.log("next line", true, Logger.Level.INFO, Logger.Tag.PLAYER);
        // Asks for the second upload in the server's list, the first one after the restart.
        String next = awaitUpload(1);
        // (?s) lets .* span newlines, so the body must hold the lost WARN line, then the new INFO
        // line, and nothing after it.
        assertTrue(next, next.matches("(?s).* \\| WARN \\| lost line\n.* \\| INFO \\| next line\n"));
        StandIns.stop();
    }

    private static boolean failed() {
        // Only a message that starts with "Saving logs to recover" counts as a failed post.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.Tag.QARVALOGGER.getValue())) {
            if (item.msg.startsWith("Saving logs to recover")) return true;
        }
        return false;
    }

    /** Waits for the log server's upload after the first n, and returns it. */
    private static String awaitUpload(int n) throws InterruptedException {
        List<String> received = StandIns.logUploads();
        // Loops until the list holds more than n uploads or 30 s pass.
        for (long end = System.currentTimeMillis() + 30000; received.size() <= n && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            received = StandIns.logUploads();
        }
        // If the wait timed out, this fails with n in the message instead of letting get throw.
        assertTrue("no upload after " + n, received.size() > n);
        return received.get(n);
    }
}
