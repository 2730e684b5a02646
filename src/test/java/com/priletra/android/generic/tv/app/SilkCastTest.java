package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast;
import com.priletra.android.tools.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.server.Phone;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SilkCast: the stand-in phone pairs with the TV through the stand-in proxy, and casts go both ways. */
public class SilkCastTest extends AppTest {
    private static final String PROXY = "ws://" + StandIns.HOST + ":" + StandIns.WS_PORT + "/";
    private int libRead;

    /** Pairing: the screen's token and QR code; a refused phone is told so; an accepted one is listed until unpaired there. */
    @Test
    public void aPhoneWithTheShownTokenIsRefusedOrAcceptedListedAndUnpaired() throws Exception {
        login("test", "test123");
        menu(R.id.silkCastMenuItem);
        assertEquals(StandIns.BASE + "cast/" + token(), qr(R.id.qr));
        Phone refused = request("Old Tablet");
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT); // from OK to Cancel
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Boolean.FALSE, refused.awaitAccepted(WAIT));
        Phone phone = pair("Pixel Phone");
        awaitText("Pixel Phone");
        assertFalse(Host.texts(Host.current()).contains("Old Tablet"));
        Phone namesake = request("Pixel Phone");
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Boolean.FALSE, namesake.awaitAccepted(WAIT));

        clickText("Pixel Phone");
        awaitText(Host.current().getString(R.string.silkCastDisconnect));
        int n = phone.received().size();
        Host.dialog().findViewById(R.id.ok).performClick();
        assertFalse(received(phone, n, "pair").get("accept").getAsBoolean());
        until(() -> !Host.texts(Host.current()).contains("Pixel Phone"));
    }

    /** Play from the phone: a channel live and at a time, an episode in the player, unknown ids answered with 404, a channel from the player. */
    @Test
    public void aPlayFromThePhoneOpensTheChannelOrTheEpisodeAndAnUnknownIdGetsTheError() throws Exception {
        login("test", "test123");
        menu(R.id.silkCastMenuItem);
        Phone phone = pair("Pixel Phone");

        phone.playChannel(3, null);
        await(TV.class);
        awaitLib("Channel 3 live");
        assertEquals("Casting from: Pixel Phone", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.info)).getText());
        long at = (System.currentTimeMillis() - 7200000) / 60000 * 60000;
        phone.playChannel(2, utc("yyyyMMddHHmmss", at));
        awaitLib("Channel 2 " + utc("yyyy-MM-dd HH:mm:ss", at) + " from");

        phone.playVod("amediateka", 401, 1, 1, 60);
        PlayerActivity player = playing(60000);
        assertEquals("ნავსადგურის შუქები  |  სეზონი 2  |  ნისლი", ((TextView) player.findViewById(R.id.info)).getText().toString());

        int n = phone.received().size();
        phone.playChannel(999, null);
        JsonObject error = received(phone, n, "error");
        assertEquals(404, error.get("code").getAsInt());
        assertEquals("999", error.getAsJsonObject("data").get("content_id").getAsString());
        n = phone.received().size();
        phone.playVod("vod", 999, 0, 0, 0);
        assertEquals("999", received(phone, n, "error").getAsJsonObject("data").get("cover_id").getAsString());
        assertTrue(Host.current() == player);
        phone.playChannel(1, null);
        await(TV.class);
        awaitLib("Channel 1 live");
        phone.play("amediateka", "", "", "401", "1", "1"); // no time: from the start
        playing(0);
    }

    /** Cast from the player: with two phones to the one chosen in the list; with one, straight to it, with title and position. */
    @Test
    public void theCastButtonOfThePlayerSendsTheTitleToTheChosenPhone() throws Exception {
        login("test", "test123");
        menu(R.id.silkCastMenuItem);
        Phone pixel = pair("Pixel Phone");
        Phone galaxy = pair("Galaxy Tab");
        menu(R.id.amediatekaMenuItem);
        awaitText("Summer in Batumi");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        playing(3000);

        int p = pixel.received().size(), g = galaxy.received().size();
        pressCast();
        awaitText("Galaxy Tab");
        View choice = find(Host.dialog().getWindow().getDecorView(), "Galaxy Tab");
        while (!choice.isClickable()) choice = (View) choice.getParent();
        choice.performClick();
        assertEquals("303", received(galaxy, g, "play").get("cover_id").getAsString());
        Host.run(500);
        assertNull(pixel.await(p, 0, "play"));

        galaxy.unpair();
        until(() -> SilkCast.Companion.getActiveDeviceCount() == 1);
        p = pixel.received().size();
        pressCast();
        JsonObject play = received(pixel, p, "play");
        assertEquals(pixel.getUuid(), play.get("device_id").getAsString());
        assertEquals("amediateka", play.get("content_type").getAsString());
        assertEquals("303", play.get("cover_id").getAsString());
        assertTrue(play.get("content_time").getAsInt() >= 3);
    }

    /** The connection: back after an abnormal close with its pairings (casts go on); after a restart the saved id brings token and pairings back. */
    @Test
    public void theTvReconnectsAfterAnAbnormalCloseAndARestartGetsItsPairingsBack() throws Exception {
        login("test", "test123");
        menu(R.id.silkCastMenuItem);
        String token = token();
        Phone phone = pair("Pixel Phone");

        StandIns.dropCastTvs();
        until(() -> !SilkCast.Companion.isConnected());
        until(() -> SilkCast.Companion.isConnected() && SilkCast.Companion.getPairData() != null);
        phone.playChannel(2, null);
        await(TV.class);
        awaitLib("Channel 2 live");

        while (!(Host.current() instanceof MainActivity)) Host.key(KeyEvent.KEYCODE_BACK);
        Host.key(KeyEvent.KEYCODE_BACK);
        Host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(SilkCast.Companion.isConnected());
        start(MainActivity.class);
        menu(R.id.silkCastMenuItem);
        assertEquals(token, token());
        awaitText("Pixel Phone");
        phone.playChannel(3, null);
        await(TV.class);
        awaitLib("Channel 3 live");
    }

    // ---- helpers ----

    /** Runs the app until the condition holds; fails after WAIT. */
    private static void until(BooleanSupplier condition) {
        assertTrue("not in time; the screen shows:\n" + Host.texts(Host.current()), runUntil(condition));
    }

    /** Waits for the SilkCast screen to show its token, and returns it. */
    private static String token() {
        TextView token = Host.current().findViewById(R.id.token);
        until(() -> token.getText().length() > 0);
        return token.getText().toString();
    }

    /** A phone sends the token that the SilkCast screen shows; the TV shows its pair request. */
    private static Phone request(String model) throws Exception {
        Phone phone = new Phone(PROXY, model);
        assertTrue(phone.open(WAIT));
        assertEquals("found", phone.pair(token(), WAIT).get("command").getAsString());
        awaitText(model + " ?");
        return phone;
    }

    /** A phone asks to pair, and the TV accepts. */
    private static Phone pair(String model) throws Exception {
        Phone phone = request(model);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER); // the dialog's OK has the focus
        assertEquals(Boolean.TRUE, phone.awaitAccepted(WAIT));
        Host.run(300);
        return phone;
    }

    /** Shows the player's controls and presses its cast button. */
    private static void pressCast() {
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.current().findViewById(R.id.silkCast).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Runs the app until the phone has received a message with the command after its first n; returns it. */
    private static JsonObject received(Phone phone, int n, String command) throws InterruptedException {
        for (long end = System.currentTimeMillis() + WAIT; phone.await(n, 0, command) == null && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        JsonObject m = phone.await(n, 0, command);
        assertNotNull("no " + command + " at the phone: " + phone.received(), m);
        return m;
    }

    /** Waits for the player to play past the position (ms), and returns it. */
    private static PlayerActivity playing(long ms) {
        PlayerActivity player = await(PlayerActivity.class);
        until(() -> player.qExoPlayer.getCurrentTime() > ms);
        return player;
    }

    /** Runs until the player library (its stand-in) reports a line, after those of the last call, starting with the text. */
    private void awaitLib(String start) {
        until(() -> {
            List<ShadowLog.LogItem> lib = ShadowLog.getLogsForTag("[LIBCB]");
            for (int i = libRead; i < lib.size(); i++) {
                if (lib.get(i).msg.startsWith(start)) {
                    libRead = i + 1;
                    return true;
                }
            }
            return false;
        });
    }

    private static String utc(String format, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }
}
