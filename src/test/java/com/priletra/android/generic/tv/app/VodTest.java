/*
 * Covers the two video catalogues and PlayerActivity: browsing, playing, seeking, audio language,
 * seasons and episodes, access messages and saved history. The tests move focus with keys through
 * Host and then check both the screen and what StandIns recorded: manifest and licence requests in
 * arrival order, and each user's history. Positions read from the player are in milliseconds,
 * while the history stores seconds. History is sent when the player is left, so leave waits for
 * StandIns' user data to change before a test reads it. The waiting helpers run the app in 100 ms
 * steps until their condition holds or WAIT ms pass, then assert.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.home.HomeFragment;
import com.priletra.android.generic.tv.app.home.profile.ProfileFragment;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.tools.Util;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Amediateka and Videoteka: the catalogues, the player, seasons and episodes, languages, history. */
public class VodTest extends AppTest {
    @Test
    public void bothCataloguesShowTheStandInsTreeAndTheFocusedItemsDetails() {
        login("test", "test123");
        menu(R.id.amediatekaMenuItem);
        // Row titles and details come from StandIns and are shown in Georgian here.
        awaitText("პრემიერები");
        awaitText("კინო");
        // the first item of the first row is focused: its name, poster and details in Georgian
        awaitText("IMDB:6.1");
        // The details panel holds the local title, the English title, a year and genre line and a
        // description, each line ending in "\n".
        assertTrue(Host.texts(Host.current()).contains("ზაფხული ბათუმში\nSummer in Batumi\n2022, კომედია\n"
                + "მსუბუქი კომედია ოჯახურ დასვენებაზე, რომელიც არასწორად წარიმართა.\n"));
        assertNotNull(((ImageView) Host.current().findViewById(R.id.previewImage)).getDrawable());
        // Right moves focus to the next item of the first row, so its name replaces the first
        // item's.
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitText("Harbour Lights");

        menu(R.id.videotekaMenuItem);
        awaitText("დოკუმენტური");
        awaitText("მულტფილმები");
        awaitText("Old Tbilisi");
    }

    @Test
    public void aMovieAndAnEpisodePlayTheirManifestsFromTheStandIn() {
        login("test", "test123");
        menu(R.id.amediatekaMenuItem);
        awaitText("Summer in Batumi");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The test waits until playback is past 5000 ms, then checks the player's info line and
        // the first manifest request sent.
        PlayerActivity player = playing(5000);
        assertEquals("ზაფხული ბათუმში", text(R.id.info));
        JsonObject manifest = StandIns.manifestRequests().get(0);
        assertEquals(50032, manifest.get("contentId").getAsInt());
        // The request's user agent must start with the app's prefix.
        assertTrue(manifest.get("userAgent").getAsString().startsWith("SilkTVGo/"));
        assertLicensed(50032);
        leave(player);

        // the movie leads the "last seen" row now, above the premieres
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitText("Harbour Lights");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        playing(5000);
        assertEquals("ნავსადგურის შუქები  |  სეზონი 1  |  ჩამოსვლა", text(R.id.info));
        // The series opens at its first episode, so the latest manifest request carries that
        // episode's content id, 61011.
        assertEquals(61011, last(StandIns.manifestRequests()).get("contentId").getAsInt());
        assertLicensed(61011);
    }

    @Test
    public void leavingThePlayerSavesThePositionThatLastSeenShowsAndReopeningResumesThere() {
        login("test", "test123");
        menu(R.id.amediatekaMenuItem);
        awaitText("Summer in Batumi");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity player = playing(4000);
        leave(player);
        // History stores seconds. After at least 4000 ms of playback the saved current_time is at
        // least 4, next to the film's duration of 5700.
        JsonObject movie = historyOf("test", "303").getAsJsonObject("movie");
        long saved = movie.get("current_time").getAsLong();
        assertTrue(saved >= 4);
        assertEquals(5700, movie.get("duration").getAsLong());
        awaitText(Host.current().getString(R.string.lastSeen));

        // The centre press opens the focused last-seen card.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        player = await(PlayerActivity.class);
        long start = player.qExoPlayer.getCurrentTime();
        // The resumed position in ms must lie in [saved*1000, saved*1000+1000). For example, saved
        // = 4 allows 4000 to 4999.
        assertTrue(start + " < " + saved, start >= saved * 1000 && start < saved * 1000 + 1000);
    }

    @Test
    public void aGuestIsAskedToLogInATvOnlyTitleIsRefusedAndOneNotInThePackageIsToBeActivated() {
        start(WelcomeScreen.class);
        click(R.id.guest);
        await(MainActivity.class);
        menu(R.id.amediatekaMenuItem);
        awaitText("Summer in Batumi");
        // A guest opening a title gets the authorisation message, and the dialog's button leads to
        // Authorisation.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitText(Host.current().getString(R.string.authMsg));
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER); // the dialog's button
        await(Authorisation.class);
        // user basic has the basic package alone
        type(R.id.username, "basic");
        type(R.id.password, "basic123");
        click(R.id.nextText);
        await(MainActivity.class);

        menu(R.id.amediatekaMenuItem);
        // The film at index 3 of the films row gives the message to activate it, and the dialog's
        // action switches the content to ProfileFragment.
        focusInFilms("Deep Blue", 3);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitText(Host.current().getString(R.string.amediatekaMsg));
        Host.dialog().findViewById(R.id.action).performClick();
        assertTrue(runUntil(() -> contentFragment() instanceof ProfileFragment));

        menu(R.id.amediatekaMenuItem);
        // The film at index 4 gives the TV-only message. Its action returns to HomeFragment and
        // stays in MainActivity.
        focusInFilms("The Brave Fox", 4);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitText(Host.current().getString(R.string.onlyTvMsg));
        Host.dialog().findViewById(R.id.action).performClick();
        assertTrue(runUntil(() -> contentFragment() instanceof HomeFragment));
        assertTrue(Host.current() instanceof MainActivity);
    }

    @Test
    public void theControlsActOnThePlayer() {
        login("test", "test123");
        menu(R.id.amediatekaMenuItem);
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitText("Harbour Lights");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity player = playing(2000);
        // The series starts with English audio.
        assertEquals("EN", player.qExoPlayer.getCurrentLanguage());

        // play / pause
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isControlsVisible());
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.run(1500);
        assertFalse(player.qExoPlayer.isPlaying());
        long paused = player.qExoPlayer.getCurrentTime();
        Host.run(1500);
        assertEquals(paused, player.qExoPlayer.getCurrentTime());
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        playing(paused + 1000);

        // the audio-language chooser
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.langChooser).getVisibility());
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("ka", Util.get(player, "VOD_LANGUAGE", null));
        awaitLanguage(player, "KA");
        assertEquals("KA", text(R.id.langText));

        // the pix bar: a short press shows it at the playing position, a later pix is tuned to
        Host.key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> !player.isControlsVisible());
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.run(1000);
        assertTrue(player.pixFragment.isViewVisible());
        // Three further steps along the pix bar, then centre tunes to that pix. The bar closes and
        // the position must be at 30000 ms or later.
        for (int i = 0; i < 3; i++) {
            Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.run(500);
        assertFalse(player.pixFragment.isViewVisible());
        assertTrue(player.qExoPlayer.getCurrentTime() >= 30000);

        // the seasons and episodes: the second episode of season 1
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        player.findViewById(R.id.tvGuidePointer).requestFocus();
        assertTrue(runUntil(player::isDataVisible));
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves through the list until the focused view holds the second episode's name.
        runUntil(() -> player.getCurrentFocus() != null && find(player.getCurrentFocus(), "დავთარი") != null);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the episode's content loads before it is tuned; until then the old episode may go on playing
        runUntil(() -> text(R.id.info).endsWith("დავთარი"));
        playing(1000);
        assertEquals("ნავსადგურის შუქები  |  სეზონი 1  |  დავთარი", text(R.id.info));
        assertEquals(61021, last(StandIns.manifestRequests()).get("contentId").getAsInt());
        assertEquals("KA", player.qExoPlayer.getCurrentLanguage());
        // Leaving the first episode saved its history under season index 0, episode index 0, at 30
        // s or more, matching the earlier pix seek.
        JsonObject first = historyOf("test", "401").getAsJsonObject("seasons").getAsJsonObject("0").getAsJsonObject("0");
        assertTrue(first.get("current_time").getAsLong() >= 30);
    }

    @Test
    public void withoutPixAStepSeeksTenSecondsAndTheEndOfAnEpisodeTunesTheNextOne() throws Exception {
        login("test", "test123");
        menu(R.id.videotekaMenuItem);
        awaitText("Old Tbilisi");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity player = playing(2000);
        long before = player.qExoPlayer.getCurrentTime();
        // Without pix, each right press adds 10 s to a pending seek, shown as "+20s" after two
        // presses.
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("+20s", text(R.id.futureTimeText));
        Host.run(2000);
        long after = player.qExoPlayer.getCurrentTime();
        // The seek is applied within 2000 ms. The new position must be 19000 to 22999 ms past the
        // old one, which leaves slack for playback moving on.
        assertTrue(before + " -> " + after, after >= before + 19000 && after < before + 23000);
        leave(player);

        // the user watched Harbour Lights up to 5 s before the end of season 1 on another device
        String sid = new org.json.JSONObject(post(StandIns.BASE + "mw?m=son", "device_id1=phone", null)).getString("data");
        post(StandIns.BASE + "mw?m=uin&sid=" + sid, "un=test&pwd=test123", null);
        // The PUT sets the third episode of season 1 (season_index 0, episode_index 2) to 2815 of
        // 2820 seconds, 5 s before the end.
        post(StandIns.BASE + "ud/api/v1/history/401?season_index=0&episode_index=2", "{\"content_type\":\"amedia\",\"cover_id\":\"401\","
                + "\"current_time\":2815,\"duration\":2820,\"user\":{\"sid\":\"" + sid + "\",\"username\":\"test\"}}", "PUT");
        exit();
        start(MainActivity.class);
        menu(R.id.amediatekaMenuItem);
        awaitText("Harbour Lights");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        player = await(PlayerActivity.class);
        // Reopening the series resumes that episode. It ends within seconds and the first episode
        // of season 2 is tuned, with manifest id 62011.
        assertEquals("ნავსადგურის შუქები  |  სეზონი 1  |  ქარიშხალი", text(R.id.info));
        awaitText("ნავსადგურის შუქები  |  სეზონი 2  |  დაბრუნება");
        playing(1000);
        assertEquals(62011, last(StandIns.manifestRequests()).get("contentId").getAsInt());
        JsonObject third = historyOf("test", "401").getAsJsonObject("seasons").getAsJsonObject("0").getAsJsonObject("2");
        // The finished episode's saved position is reset to 0.
        assertEquals(0, third.get("current_time").getAsLong());
    }

    // ---- driving the screens ----

    /** Moves down to the films row and right to the item at the index, whose name the preview shows. */
    private static void focusInFilms(String name, int index) {
        // The films row title must show before Down is pressed. Each Right press then moves one
        // item, so index 3 means three presses from the row's first item.
        awaitText("კინო");
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < index; i++) {
            Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        awaitText(name);
    }

    /** Waits for the player to play past the position (ms), and returns it. */
    private static PlayerActivity playing(long ms) {
        PlayerActivity player = await(PlayerActivity.class);
        long end = System.currentTimeMillis() + WAIT;
        // Both conditions must hold: the player reports playing and its position, in ms, is past
        // the given one. The assertion checks only the position, so a wait that ran out fails with
        // the last position in its message.
        while (!(player.qExoPlayer.isPlaying() && player.qExoPlayer.getCurrentTime() > ms) && System.currentTimeMillis() < end) {
            Host.run(100);
        }
        assertTrue("not playing past " + ms + ": " + player.qExoPlayer.getCurrentTime(), player.qExoPlayer.getCurrentTime() > ms);
        return player;
    }

    private static void awaitLanguage(PlayerActivity player, String language) {
        long end = System.currentTimeMillis() + WAIT;
        // The language is polled until the player reports the expected code, because switching the
        // audio track is asynchronous.
        while (!language.equals(player.qExoPlayer.getCurrentLanguage()) && System.currentTimeMillis() < end) {
            Host.run(100);
        }
        assertEquals(language, player.qExoPlayer.getCurrentLanguage());
    }

    /** Backs out of the player (the first Back hides the info bar) and waits for the history to be saved. */
    private static void leave(PlayerActivity player) {
        // The user data is snapshotted before the first Back. Back is pressed without running the
        // app in between until the player is no longer current, and the wait ends when StandIns'
        // data differs from the snapshot. runUntil's result is not asserted here.
        String history = String.valueOf(StandIns.userData("test"));
        while (Host.current() == player) {
            Host.key(KeyEvent.KEYCODE_BACK);
        }
        await(MainActivity.class);
        runUntil(() -> !history.equals(String.valueOf(StandIns.userData("test"))));
    }

    /** The content's licence request reached the stand-in with the app's session (the player plays only once it is licensed). */
    private static void assertLicensed(int contentId) {
        // Only the latest licence request is checked. Its contentId is compared as a string, and
        // its sid must equal the session the app holds now.
        JsonObject licence = last(StandIns.licenceRequests());
        assertEquals(String.valueOf(contentId), licence.get("contentId").getAsString());
        assertEquals(SessionServerParam.getSessionId(), licence.get("sid").getAsString());
    }

    private static String text(int id) {
        return ((TextView) Host.current().findViewById(id)).getText().toString();
    }

    private static Object contentFragment() {
        // The cast requires MainActivity to be the current activity.
        return ((MainActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static JsonObject historyOf(String user, String cover) {
        // Returns the first history entry whose cover_id matches. If none matches, the
        // AssertionError includes the user's whole data.
        for (com.google.gson.JsonElement e : StandIns.userData(user).getAsJsonArray("history")) {
            if (cover.equals(e.getAsJsonObject().get("cover_id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no history of " + cover + ": " + StandIns.userData(user));
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private static String post(String url, String body, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With method null, the JDK's HttpURLConnection sends a POST once the body is written
        // through setDoOutput and getOutputStream. The reply is read as UTF-8, and an error status
        // makes getInputStream throw.
        if (method != null) c.setRequestMethod(method);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
