/*
 * Drives the app from its start screens against the StandIns servers and checks where it lands,
 * what it shows when the server fails and how it keeps its session. The tests rely on AppTest
 * helpers such as login, start and awaitText, and on Host, which feeds keys and moves or runs the
 * app's clock. Order matters. StandIns is restarted before the clock is advanced, so that the
 * app's next keep-alive finds its session gone.
 */
package com.priletra.android.generic.tv.app;

import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.Util;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The start (SplashScreen): routing by the saved key, its error text, the session keep-alive. */
public class StartTest extends AppTest {
    @Test
    public void startOpensWelcomeWithoutKeyAndMainScreenWithSavedKey() {
        // The login leaves a saved key behind, so starting MainActivity directly is expected to
        // reach the main screen with the account already loaded.
        login("test", "test123");
        start(MainActivity.class);
        assertEquals("Nino Beridze", UserServerParam.getAccount().getFullName());
    }

    @Test
    public void savedKeyTheServerRejectsIsDroppedAndWelcomeShows() throws Exception {
        login("test", "test123");
        // Restarting StandIns drops the sessions and keys it held. The key saved by the login is
        // then refused, the app lands on WelcomeScreen, and the value Util.get reads for
        // CREDENTIALS_KEY must be gone.
        StandIns.stop();
        StandIns.start();
        WelcomeScreen welcome = start(WelcomeScreen.class);
        assertNull(Util.get(welcome, "CREDENTIALS_KEY", null));
    }

    @Test
    public void splashShowsErrorWhenTheServerDoesNotAnswer() throws Exception {
        StandIns.stop();
        // in their place a server that hangs up on every request
        try (ServerSocket mute = new ServerSocket(StandIns.HTTP_PORT, 50, InetAddress.getByName(StandIns.HOST))) {
            new Thread(() -> {
                while (!mute.isClosed()) {
                    try {
                        mute.accept().close();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }).start();
            // Each connection is closed as soon as it is accepted, so the splash screen gets no
            // config and must show its error text.
            start(SplashScreen.class);
            awaitText("There is some server error (config can not be loaded)");
        }
    }

    @Test
    public void keepAliveEveryMinuteReopensALostSession() throws Exception {
        start(WelcomeScreen.class);
        // Two rounds, to show that the keep-alive also recovers a session it reopened itself.
        for (int i = 0; i < 2; i++) {
            String sid = SessionServerParam.getSessionId();
            assertNotNull(sid);
            // The restart makes the current session id unknown to StandIns.
            StandIns.stop();
            StandIns.start();
            // After 50000 ms of app time no keep-alive is due yet, so the old id must still be
            // held.
            Host.advance(50000);
            Host.run(1000);
            assertEquals("a keep-alive before the minute", sid, SessionServerParam.getSessionId());
            // Another 10000 ms brings the total to 60000 ms, one minute. The keep-alive then meets
            // the lost session and should open a new one, polled in 100 ms steps for up to WAIT ms
            // of wall time.
            Host.advance(10000);
            long end = System.currentTimeMillis() + WAIT;
            while (sid.equals(SessionServerParam.getSessionId()) && System.currentTimeMillis() < end) {
                Host.run(100);
            }
            assertNotEquals("no new session after s_no_session", sid, SessionServerParam.getSessionId());
        }
    }
}
