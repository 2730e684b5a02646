package com.priletra.android.generic.tv.app;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priletra.android.generic.tv.app.authorisation.Authorisation;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.channels.tv.griddata.EpgCardPresenter;
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter;
import com.priletra.android.generic.tv.app.home.profile.ProfileFragment;
import com.priletra.android.generic.tv.app.pix.PixCardView;
import com.priletra.android.tools.base.Epg;
import com.priletra.aqua.load.balancer.AquaStatus;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Live TV, opened from the channel list: what reaches the player library is read from
 * what its stand-in reports through the library's log callback. It runs in the start's graphics mode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTvTest extends AppTest {

    /** Tune through the balancer's live list, its feedback, the info bar, zapping and the in-player guide. */
    @Test
    public void tuneZapAndGuide() {
        int fed = StandIns.feedbacks().size();
        TV tv = openTv("test", "test123", "First Channel");
        awaitLib("Channel 1 live from 127.0.0.1 ports 8490-8490"); // aqua-1, the balancer's first for channel 1
        awaitInfo("First Channel | ");
        assertTrue(tv.findViewById(R.id.liveIndicator).isShown());
        assertTrue("no feedback reached the balancer", runUntil(() -> StandIns.feedbacks().size() > fed));
        JsonObject feedback = StandIns.feedbacks().get(fed).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("aqua-1", feedback.get("name").getAsString());
        assertEquals("OTT", feedback.get("protocol").getAsString());
        assertEquals(AquaStatus.HEALTHY.getValue(), feedback.get("errorStatus").getAsString());

        Host.key(KeyEvent.KEYCODE_CHANNEL_UP);
        awaitLib("Channel 2 live");
        awaitInfo("City News | ");
        Host.run(600);
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitLib("Channel 1 live");

        openGuide(tv);
        card(tv.getWindow().getDecorView(), "Kids Land").performClick();
        awaitLib("Channel 3 live from 127.0.0.1 ports 8491-8491"); // aqua-2, the only one carrying it
        awaitInfo("Kids Land | ");
        leaveTv();
    }

    /**
     * A past programme from the guide and a time from the timeshift dialog (later than when the
     * player opened) reach the library with that time; LIVE returns; holding LEFT winds back at
     * doubling speed; the pix strip shows thumbnails and one tunes to its time.
     */
    @Test
    public void catchUpTimeshiftRewindAndPix() {
        TV tv = openTv("test", "test123", "First Channel");
        awaitLib("Channel 1 live");
        Host.run(1000);

        openGuide(tv);
        EpgCardPresenter.MyCardView past = null;
        for (View v : views(tv, EpgCardPresenter.MyCardView.class)) {
            Epg epg = ((EpgCardPresenter.MyCardView) v).getItemData();
            if (epg != null && epg.isPastNow()) past = (EpgCardPresenter.MyCardView) v;
        }
        assertNotNull("no past programme in the guide", past);
        past.performClick();
        awaitLib("Channel 1 " + utc(past.getItemData().getStartTime()) + " from 127.0.0.1");
        Host.run(1000);

        controls();
        click(R.id.live);
        awaitLib("Channel 1 live");
        Host.run(1000);

        tv.setMiddlewareTime(System.currentTimeMillis() - 2 * 3600_000L); // as if the player had been open two hours
        controls();
        click(R.id.timeShift);
        Dialog dialog = Host.dialog();
        assertNotNull("no timeshift dialog", dialog);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, -75);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(at.get(Calendar.MINUTE));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        at.set(Calendar.SECOND, 0);
        awaitLib("Channel 1 " + utc(at.getTimeInMillis() / 60000 * 60000) + " from 127.0.0.1");
        Host.run(6000); // the controls and info hide

        hold(KeyEvent.KEYCODE_DPAD_LEFT, "Backward 2x", "Backward 4x");
        assertEquals("4X", ((TextView) tv.findViewById(R.id.minus10sText)).getText().toString());
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitLib("Playing");
        Host.run(6000);

        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        List<View> pix = new ArrayList<>();
        for (long end = System.currentTimeMillis() + WAIT; pix.size() < 3 && System.currentTimeMillis() < end; ) {
            Host.run(200);
            pix.clear();
            for (View v : views(tv, PixCardView.class)) {
                if (((PixCardView) v).getMainImageView().getDrawable() != null) pix.add(v);
            }
        }
        assertTrue("pix strip shows " + pix.size() + " thumbnails", pix.size() >= 3 && tv.findViewById(R.id.pix).isShown());
        PixCardView first = (PixCardView) pix.get(0);
        first.performClick();
        awaitLib("Channel 1 " + utc(first.getPix().getTime()) + " from 127.0.0.1");
        leaveTv();
    }

    /**
     * A programme from before the channel's archive (the guide's day before yesterday): the
     * balancer's aquas/ has no server for it, so the library is not tuned there and the player
     * says there is no recording, then goes on from where it was.
     */
    @Test
    public void programmeBeforeTheArchiveHasNoRecording() {
        TV tv = openTv("test", "test123", "Kids Land"); // 24 hours of archive
        awaitLib("Channel 3 live");
        Host.run(2000);
        openGuide(tv);
        tv.findViewById(R.id.epgDateChanger).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        guideLoaded();
        Host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        long archiveStart = System.currentTimeMillis() - 24 * 3600_000L;
        EpgCardPresenter.MyCardView old = null;
        for (long end = System.currentTimeMillis() + WAIT; old == null && System.currentTimeMillis() < end; ) {
            Host.run(200);
            for (View v : views(tv, EpgCardPresenter.MyCardView.class)) {
                Epg epg = ((EpgCardPresenter.MyCardView) v).getItemData();
                if (epg != null && epg.getStartTime() > 0 && epg.getStartTime() < archiveStart) old = (EpgCardPresenter.MyCardView) v;
            }
        }
        assertNotNull("no programme from before the archive in the guide", old);
        long start = old.getItemData().getStartTime();
        old.performClick();
        awaitText(tv.getString(R.string.noRecording));
        String next = awaitLib("Channel 3 ");
        assertTrue(next, !next.startsWith("Channel 3 " + utc(start)));
        leaveTv();
    }

    /**
     * A channel outside the user's packages plays for its PLAY_DURATION, then pauses with the
     * upsell dialog showing the m=get-message text; purchase returns to the profile.
     */
    @Test
    public void limitedChannelStopsWithUpsell() {
        TV tv = openTv("basic", "basic123", "Cinema One");
        awaitLib("Channel 4 live");
        assertEquals(tv.getString(R.string.upsellPreviewMessage), ((TextView) tv.findViewById(R.id.chanPackInfo)).getText().toString());

        Host.advance(300_000); // the package's 300 s preview
        awaitLib("Paused");
        awaitText("არხი შედის პრემიუმ პაკეტში.");
        Host.dialog().findViewById(R.id.upsellAction).performClick();
        MainActivity main = await(MainActivity.class);
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end
                && !(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof ProfileFragment); ) {
            Host.run(100);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof ProfileFragment);
    }

    /**
     * Zapping skips the channels the package limits or forbids; one with no time left does not
     * play and asks to sign in, which leads to the login screen.
     */
    @Test
    public void zapSkipsLockedChannelsAndNoTimeLeftAsksToSignIn() {
        TV tv = openTv("basic", "basic123", "Kids Land");
        awaitLib("Channel 3 live");
        Host.key(KeyEvent.KEYCODE_CHANNEL_UP);
        awaitLib("Channel 5 live"); // 4 is limited
        Host.run(600);
        Host.key(KeyEvent.KEYCODE_DPAD_UP);
        awaitLib("Channel 8 live"); // 6 has no time, 7 is limited
        Host.run(1000);

        openGuide(tv);
        card(tv.getWindow().getDecorView(), "Sport Arena").performClick();
        awaitText("სპორტული არხების სანახავად გაიარეთ ავტორიზაცია.");
        Host.dialog().findViewById(R.id.upsellAction).performClick();
        await(Authorisation.class);
        for (String line : lib()) assertTrue(line, !line.startsWith("Channel 6"));
    }

    /**
     * What was watched, from when to when and how, reaches statisticsUrl (m=add2) every minute
     * and on leaving TV. Play/pause works on a channel with no package.
     */
    @Test
    public void viewingStatistics() {
        TV tv = openTv("test", "test123", "City News");
        awaitLib("Channel 2 live");
        Host.run(1000);
        Host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitLib("Paused");
        Host.run(1000);
        Host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitLib("Playing");
        Host.run(1000);

        int sent = StandIns.statistics().size();
        Host.advance(60_000);
        JsonObject minute = awaitStatistics(sent);
        assertEquals("test", minute.get("user").getAsString());
        List<String> modes = new ArrayList<>();
        for (JsonElement e : minute.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            assertEquals(2, item.get("cid").getAsInt());
            assertTrue(item.toString(), item.has("sdt") && (item.has("edt") || item.get("recent").getAsInt() == 1));
            modes.add(item.get("mode").getAsString());
        }
        assertTrue(modes.toString(), modes.containsAll(Arrays.asList("live", "pause", "normal")));

        Host.run(2000); // the app has the stand-in's answer
        Host.key(KeyEvent.KEYCODE_BACK);
        await(MainActivity.class);
        JsonObject left = awaitStatistics(sent + 1);
        assertEquals("normal", left.getAsJsonArray("items").get(0).getAsJsonObject().get("mode").getAsString());
    }

    // ---- helpers ----

    /** Runs until the stand-in has more than n statistics posts; returns the newest. */
    private static JsonObject awaitStatistics(int n) {
        for (long end = System.currentTimeMillis() + WAIT; StandIns.statistics().size() <= n && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        List<JsonObject> all = StandIns.statistics();
        assertTrue("no statistics posted", all.size() > n);
        return all.get(all.size() - 1);
    }

    /** Logs in, opens the channel list from the menu and clicks the channel's card. */
    private static TV openTv(String user, String password, String channel) {
        libRead = 0;
        login(user, password);
        Host.current().findViewById(R.id.tvMenuItem).requestFocus();
        click(R.id.tvMenuItem);
        View card = null;
        for (long end = System.currentTimeMillis() + WAIT; card == null && System.currentTimeMillis() < end; ) {
            Host.run(200);
            card = card(Host.current().getWindow().getDecorView(), channel);
        }
        assertNotNull("no card " + channel, card);
        card.performClick();
        return await(TV.class);
    }

    private static View card(View root, String name) {
        for (View v : views(root, ChannelCardPresenter.MyCardView.class)) {
            if (name.equals(((ChannelCardPresenter.MyCardView) v).getItemData().getName())) return v;
        }
        return null;
    }

    private static List<View> views(TV tv, Class<?> cls) {
        return views(tv.getWindow().getDecorView(), cls);
    }

    private static List<View> views(View v, Class<?> cls) {
        List<View> out = new ArrayList<>();
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        }
        return out;
    }

    /** BACK closes what is open on the player, then leaves it, which releases the player. */
    private static void leaveTv() {
        for (int i = 0; i < 4 && Host.current() instanceof TV; i++) {
            Host.key(KeyEvent.KEYCODE_BACK);
            Host.run(500);
        }
        await(MainActivity.class);
    }

    /** CENTER with nothing on the player shows its controls. */
    private static void controls() {
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.run(500);
    }

    /** DOWN from the controls' bottom row opens the guide. */
    private static void openGuide(TV tv) {
        controls();
        tv.findViewById(R.id.live).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Host.run(1000);
    }

    /** Holds a key, repeating every 100 ms as a remote's does, until the library has reported each line in turn. */
    private static void hold(int keyCode, String... lines) {
        int repeat = 0;
        for (String line : lines) {
            for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end && !libReported(line); ) {
                Host.current().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat++));
                Host.run(100);
            }
            awaitLib(line);
        }
        Host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static boolean libReported(String start) {
        List<String> l = lib();
        for (int i = libRead; i < l.size(); i++) if (l.get(i).startsWith(start)) return true;
        return false;
    }

    private static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    /** What the player library (its stand-in) reported through its log callback. */
    private static List<String> lib() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("[LIBCB]")) out.add(i.msg);
        return out;
    }

    private static int libRead;

    /** Runs until the library reports a line, after those awaited before, starting with the text; returns it. */
    private static String awaitLib(String start) {
        long end = System.currentTimeMillis() + WAIT;
        do {
            List<String> l = lib();
            for (int i = libRead; i < l.size(); i++) {
                if (l.get(i).startsWith(start)) {
                    libRead = i + 1;
                    return l.get(i);
                }
            }
            Host.run(100);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("library did not report \"" + start + "\": " + lib());
    }

    /** Runs until the info bar's title starts with the text. */
    private static void awaitInfo(String start) {
        TextView info = Host.current().findViewById(R.id.info);
        long end = System.currentTimeMillis() + WAIT;
        while (!info.getText().toString().startsWith(start) && System.currentTimeMillis() < end) Host.run(100);
        assertTrue("info bar shows \"" + info.getText() + "\"", info.getText().toString().startsWith(start));
    }
}
