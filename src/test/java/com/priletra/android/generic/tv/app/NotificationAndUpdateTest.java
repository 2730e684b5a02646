package com.priletra.android.generic.tv.app;

import android.content.Intent;
import android.view.KeyEvent;

import com.priletra.android.generic.tv.app.inappnotification.InAppNotification;
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam;
import com.priletra.android.tools.RUM;
import com.priletra.android.tools.base.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account status the middleware reports (account-number mode), and the app update at the start. */
public class NotificationAndUpdateTest extends AppTest {
    private static final String EXPIRED = "თქვენი გამოწერის ვადა ამოიწურა. განახლებამდე ხელმისაწვდომია მხოლოდ უფასო არხები.";

    /** Starts as a new process would: no status checks running, no update offered yet. */
    @Before
    public void accountNumberMode() {
        StandIns.accountNumberMode = true;
        InAppNotification.stop();
        RUM.setChecked(false);
    }

    @After
    public void usualMode() {
        StandIns.accountNumberMode = false;
        InAppNotification.stop();
    }

    /** The operator lets the subscription expire: the status dialog shows and the channels reload without the paid ones. */
    @Test
    public void statusChangeShowsTheDialogAndReloadsTheChannels() {
        login("test", "test123");
        awaitTrue(() -> Boolean.FALSE.equals(paid("Cinema One")));
        StandIns.accountStatus("test", 1, "Expired");
        Host.advance(60000);
        awaitText(EXPIRED);
        awaitTrue(() -> Boolean.TRUE.equals(paid("Cinema One")));
    }

    /** An unchanged status shows no new dialog; leaving status 1 reloads the channels without one. */
    @Test
    public void onlyAChangedStatusShowsAndLeavingItReloads() {
        login("test", "test123");
        awaitTrue(() -> Boolean.FALSE.equals(paid("Cinema One")));
        StandIns.accountStatus("test", 1, "Expired");
        Host.advance(60000);
        awaitText(EXPIRED);
        Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.advance(60000);
        Host.run(2000);
        assertNull(Host.dialog());
        StandIns.accountStatus("test", 3, "");
        Host.advance(60000);
        awaitTrue(() -> Boolean.FALSE.equals(paid("Cinema One")));
        assertNull(Host.dialog());
    }

    /** The operator publishes a new release: the start downloads its package and hands it to the installer, and waits. */
    @Test
    public void newReleaseIsDownloadedAndOfferedForInstall() throws Exception {
        StandIns.release("1.3.0", false);
        start(SplashScreen.class);
        awaitTrue(() -> !Host.others().isEmpty());
        Intent install = Host.others().get(0);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertEquals("1.3.0", new String(apk.getInputStream(apk.getEntry("version")).readAllBytes(), "UTF-8"));
        }
        Host.run(1000);
        assertTrue(Host.current() instanceof SplashScreen);
    }

    /** Whether the app keeps the channel of that name as one outside the user's packages; null while it has no such channel. */
    private static Boolean paid(String name) {
        for (Object c : ChannelsServerParam.getChannels().toArray()) {
            if (c != null && name.equals(((Channel) c).getName())) return ((Channel) c).getPackage() != null;
        }
        return null;
    }

    private static void awaitTrue(BooleanSupplier condition) {
        assertTrue(runUntil(condition));
    }
}
