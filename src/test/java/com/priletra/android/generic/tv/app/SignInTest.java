/*
 * Drives the welcome, log-in, registration and password recovery screens through clicks and
 * typing. It checks where each path lands, what the stored CREDENTIALS_KEY or SILK_ID_KEY and the
 * account hold, and what StandIns received. To act as another device or a phone, tests post forms
 * straight to StandIns' mw endpoint or to its sign-in page with HttpURLConnection, through the mw,
 * post and read helpers. The test that switches StandIns into SILK ID mode turns it off again in
 * finally, so later tests start in password mode.
 */
package com.priletra.android.generic.tv.app;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.authorisation.AuthorisationSilkId;
import com.priletra.android.generic.tv.app.authorisation.PasswordRecovery;
import com.priletra.android.generic.tv.app.authorisation.Registration;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.Util;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome screen, the log-in screens, registration and recovery hand-off, guest entry, logout. */
public class SignInTest extends AppTest {
    @Test
    public void passwordLoginOpensMainScreen() {
        // login ends on the main screen; the stored credentials key and the account's full name
        // show that the log-in completed.
        MainActivity main = login("test", "test123");
        assertNotNull(Util.get(main, "CREDENTIALS_KEY", null));
        assertEquals("Nino Beridze", UserServerParam.getAccount().getFullName());
    }

    @Test
    public void passwordFormShowsWhatIsWrong() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.login);
        Authorisation auth = await(Authorisation.class);
        EditText password = auth.findViewById(R.id.password);
        type(R.id.password, "abc");
        // The password field masks each character with a bullet; shown applies the field's
        // transformation, so toggling visibility shows the plain text.
        assertEquals("\u2022\u2022\u2022", shown(password));
        click(R.id.passwordVisibility);
        assertEquals("abc", shown(password));
        click(R.id.passwordVisibility);
        assertEquals("\u2022\u2022\u2022", shown(password));

        // An empty username and password gives emptyFields, a username alone gives emptyPassword,
        // and a password alone gives emptyUsername.
        type(R.id.password, "");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.emptyFields));
        type(R.id.username, "test");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.emptyPassword));
        type(R.id.username, "");
        type(R.id.password, "test123");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.emptyUsername));

        type(R.id.username, "test");
        type(R.id.password, "wrong");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.incorrectCredentials));

        // another device holds the only session that user basic has
        String other = mw("m=son", "device_id1=other").getString("data");
        // m=son opens a session for another device id and returns its sid in data; m=uin logs
        // basic in on that session, and code 0 means it succeeded. The app's own log-in must then
        // be refused with sessionOverload.
        assertEquals(0, mw("m=uin&sid=" + other, "un=basic&pwd=basic123").getInt("code"));
        type(R.id.username, "basic");
        type(R.id.password, "basic123");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.sessionOverload));
        // Back from the log-in screen returns to the welcome screen.
        click(R.id.back);
        await(WelcomeScreen.class);
    }

    @Test
    public void passwordLoginOpensANewSessionWhenTheServerLostIt() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.login);
        Authorisation auth = await(Authorisation.class);
        String sid = SessionServerParam.getSessionId();
        // Restarting StandIns drops every session, so the sid the app holds is no longer known.
        StandIns.stop();
        StandIns.start();
        type(R.id.username, "test");
        type(R.id.password, "wrong");
        click(R.id.nextText);
        awaitText(auth.getString(R.string.incorrectCredentials));
        // Even on wrong credentials, the app must have opened a new session, so the stored sid
        // changes.
        assertNotEquals(sid, SessionServerParam.getSessionId());

        StandIns.stop();
        // A second restart loses the new session as well, and the right password must still reach
        // the main screen.
        StandIns.start();
        type(R.id.password, "test123");
        click(R.id.nextText);
        await(MainActivity.class);
    }

    @Test
    public void qrLoginConfirmedOnThePhoneOpensMainScreen() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.login);
        await(Authorisation.class);
        String link = awaitShown(R.id.webAuthorisationLink);
        String url = qr(R.id.qr);
        assertEquals("https://" + link, url);
        // The last path segment of the QR address is the code the phone confirms for user test;
        // 200 means StandIns accepted it.
        assertEquals(200, StandIns.confirmRemoteLogin(url.substring(url.lastIndexOf('/') + 1), "test", null));
        MainActivity main = await(MainActivity.class);
        assertNotNull(Util.get(main, "CREDENTIALS_KEY", null));
        assertEquals("Nino Beridze", UserServerParam.getAccount().getFullName());
    }

    @Test
    public void silkIdLoginTakesTheSessionsKeyToMainScreen() throws Exception {
        StandIns.silkIdLogin = true;
        try {
            WelcomeScreen welcome = start(WelcomeScreen.class);
            // In SILK ID mode the welcome screen has no register button.
            assertFalse(welcome.findViewById(R.id.register).isShown());
            click(R.id.login);
            AuthorisationSilkId silk = await(AuthorisationSilkId.class);
            // The web view must load the SILK ID page with the current session id and frontend=tv.
            assertEquals(StandIns.BASE + "silkid/ka/?session_id=" + SessionServerParam.getSessionId() + "&frontend=tv",
                    shadowOf((WebView) silk.findViewById(R.id.silkIdWebView)).getLastLoadedUrl());
            String link = awaitShown(R.id.webAuthLinkSilkId);
            assertEquals(link, qr(R.id.qrSilkId));

            // the phone opens the link and signs in on the page it leads to
            HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
            // Reading the page completes the request, and getURL then gives the page the link led
            // to, where the form is posted.
            read(page);
            assertTrue(post(page.getURL().toString(), "username=test&password=test123").contains("Signed in as test"));
            MainActivity main = await(MainActivity.class);
            assertEquals("Nino Beridze", UserServerParam.getAccount().getFullName());
            // A SILK ID log-in stores SILK_ID_KEY.
            assertNotNull(Util.get(main, "SILK_ID_KEY", null));

            start(MainActivity.class);
            // A fresh main screen still has the account, loaded again from what was stored.
            assertEquals("Nino Beridze", UserServerParam.getAccount().getFullName());
        } finally {
            // The flag is static on StandIns, so it is reset even when an assertion fails.
            StandIns.silkIdLogin = false;
        }
    }

    @Test
    public void registrationShowsTheProfileSitesPageAndSkipEntersAsGuest() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.register);
        await(Registration.class);
        // The QR code holds the registration page in the current language, ka, without the site
        // wrapper.
        assertEquals(StandIns.BASE + "profile/ka/registration?without_wrapper=true", qr(R.id.qr));
        click(R.id.skip);
        await(MainActivity.class);
        // Skipping registration enters as a guest.
        assertFalse(UserServerParam.isLoggedIn());
    }

    @Test
    public void skipOnTheLogInScreenOpensOneMainScreen() {
        start(WelcomeScreen.class);
        click(R.id.login);
        await(Authorisation.class);
        click(R.id.skip);
        await(MainActivity.class).finish();
        // Finishing the one main screen must uncover the log-in screen; a second main screen
        // opened by skip would be current instead.
        assertTrue("a second main screen is left", runUntil(() -> Host.current() instanceof Authorisation));
    }

    @Test
    public void passwordRecoveryShowsTheProfileSitesPageAndSkipEntersAsGuest() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.login);
        await(Authorisation.class);
        click(R.id.passwordRecoveryText);
        await(PasswordRecovery.class);
        assertEquals(StandIns.BASE + "profile/ka/recover?without_wrapper=true", qr(R.id.qr));
        // The recovery address is also shown as text, without the scheme.
        awaitText("127.0.0.1:8480/profile/ka/recover");
        click(R.id.skip);
        await(MainActivity.class);
        assertFalse(UserServerParam.isLoggedIn());
    }

    @Test
    public void guestEntersMainScreenAndProfileLeadsToWelcome() {
        start(WelcomeScreen.class);
        click(R.id.guest);
        MainActivity main = await(MainActivity.class);
        // A guest has no stored credentials key.
        assertFalse(UserServerParam.isLoggedIn());
        assertNull(Util.get(main, "CREDENTIALS_KEY", null));
        main.findViewById(R.id.profileMenuItem).requestFocus();
        click(R.id.profileMenuItem);
        await(WelcomeScreen.class);
    }

    @Test
    public void languageButtonsReloadTheWelcomeScreenInTheirLanguage() throws Exception {
        start(WelcomeScreen.class);
        awaitText("შესვლა");
        click(R.id.lang2);
        // The welcome screen reloads in English, and later pages use "en" in their addresses.
        awaitText("LOG IN");
        click(R.id.register);
        await(Registration.class);
        assertEquals(StandIns.BASE + "profile/en/registration?without_wrapper=true", qr(R.id.qr));
    }

    @Test
    public void logoutEndsTheSessionsLoginAndNextStartShowsWelcome() throws Exception {
        MainActivity main = login("test", "test123");
        // The key is read before logout, so it can be tried against the server afterwards.
        String key = Util.get(main, "CREDENTIALS_KEY", null);
        main.findViewById(R.id.profileMenuItem).requestFocus();
        click(R.id.profileMenuItem);
        awaitText(main.getString(R.string.logout));
        // Logout asks for confirmation, and the yes button in that dialog confirms it.
        clickText(main.getString(R.string.logout));
        click(R.id.yes);
        WelcomeScreen welcome = await(WelcomeScreen.class);
        // Logout removes the stored credentials key.
        assertNull(Util.get(welcome, "CREDENTIALS_KEY", null));

        // m=out reached the server: the key no longer logs anyone in
        String other = mw("m=son", "device_id1=other").getString("data");
        // m=out is sent asynchronously, so m=kin with the old key is retried from another session
        // until it stops returning code 0, or WAIT runs out; the final check then fails if it
        // still works.
        long end = System.currentTimeMillis() + WAIT;
        while (mw("m=kin&sid=" + other, "key=" + key).getInt("code") == 0 && System.currentTimeMillis() < end) {
            Host.run(200);
        }
        assertNotEquals(0, mw("m=kin&sid=" + other, "key=" + key).getInt("code"));
        start(WelcomeScreen.class);
    }

    // ---- what the screen shows, and the requests another device or a phone makes ----

    private static String shown(EditText e) {
        // A null transformation method means the field shows its text as typed.
        return e.getTransformationMethod() == null ? e.getText().toString()
                : e.getTransformationMethod().getTransformation(e.getText(), e).toString();
    }

    /** Waits until the text view shows a text, and returns it. */
    private static String awaitShown(int id) {
        long end = System.currentTimeMillis() + WAIT;
        TextView v = Host.current().findViewById(id);
        // Polls until the text view is non-empty and fails if it stays empty after WAIT; the view
        // is looked up once, on the current activity.
        while (v.getText().length() == 0 && System.currentTimeMillis() < end) {
            Host.run(100);
        }
        assertNotEquals("nothing shown in " + id, 0, v.getText().length());
        return v.getText().toString();
    }

    private static JSONObject mw(String query, String form) throws Exception {
        // Posts the form to StandIns' mw endpoint with the query string, and parses the reply as a
        // JSON object.
        return new JSONObject(post(StandIns.BASE + "mw?" + query, form));
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST carrying the UTF-8 form body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Reads the whole response body as UTF-8; an error status makes getInputStream throw.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
