/*
 * Drives the main activity with the Host key and run helpers, and checks what each screen shows
 * against what StandIns serves. It covers the screen each menu item opens and the two-step Back
 * exit, and which menu items guests and status-0 accounts see. It also covers the home rows and
 * banner, the channel list's category rows, and the guide's day switching and past-programme
 * playback. Each test first logs in or enters as guest, then waits for shown text before acting,
 * because screens load asynchronously. Helpers walk the view tree for channel cards and list rows,
 * and turn the UTC yyyyMMddHHmmss times StandIns uses into the device-local forms the screens
 * print.
 */
package com.priletra.android.generic.tv.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRowView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.ChannelFragment;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.fav.FavFragment;
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter;
import com.priletra.android.generic.tv.app.home.home.HomeFragment;
import com.priletra.android.generic.tv.app.home.profile.ProfileFragment;
import com.priletra.android.generic.tv.app.home.search.SearchFragment;
import com.priletra.android.generic.tv.app.home.settings.SettingsFragment;
import com.priletra.android.generic.tv.app.home.silkcast.SilkCastFragment;
import com.priletra.android.generic.tv.app.home.vod.VodFragment;
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam;
import com.priletra.android.tools.Util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen: its menu and data loading, home, the channel list and the guide. */
public class MainScreenTest extends AppTest {

    @Test
    public void menuOpensEachScreenWithTheStandInsDataAndBackLeaves() {
        // login returns the main activity; the awaited text shows that home has its data before
        // the first content check.
        MainActivity main = login("test", "test123");
        awaitText("ზაფხული ბათუმში");
        assertTrue(content(main) instanceof HomeFragment);
        // Each row holds a menu item id, the fragment class that item must put in the content
        // area, and a text to wait for first, so the class check runs only after that screen has
        // loaded; home comes last so the Back checks start from home.
        Object[][] items = {
                {R.id.profileMenuItem, ProfileFragment.class, "Nino Beridze"},
                {R.id.searchMenuItem, SearchFragment.class, "ქარ"},
                {R.id.tvMenuItem, ChannelFragment.class, "ახალი ამბები"},
                {R.id.favoriteMenuItem, FavFragment.class, "რჩეულები"},
                {R.id.amediatekaMenuItem, VodFragment.class, "პრემიერები"},
                {R.id.videotekaMenuItem, VodFragment.class, "მულტფილმები"},
                {R.id.settingsMenuItem, SettingsFragment.class, "1.2.1"},
                {R.id.silkCastMenuItem, SilkCastFragment.class, "127.0.0.1:8480/cast/"},
                {R.id.homeMenuItem, HomeFragment.class, "ზაფხული ბათუმში"}};
        for (Object[] item : items) {
            openMenuItem((Integer) item[0]);
            awaitText((String) item[2]);
            // The current fragment's toString is the failure message, so a failure names the
            // screen that was open instead.
            assertTrue(content(main).toString(), ((Class<?>) item[1]).isInstance(content(main)));
        }
        // Back opens the menu, Back on the open menu leaves the app.
        Host.key(KeyEvent.KEYCODE_BACK);
        Host.run(300);
        // The first Back from the content opens the menu, seen here as focus on the home item;
        // only a second Back finishes the activity.
        assertTrue(main.findViewById(R.id.homeMenuItem).hasFocus());
        Host.key(KeyEvent.KEYCODE_BACK);
        Host.run(300);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuHidesWhatGuestsAndFreeAccountsMayNotUse() {
        start(WelcomeScreen.class);
        // The guest button enters the main screen without credentials.
        click(R.id.guest);
        MainActivity guest = await(MainActivity.class);
        awaitText("ზაფხული ბათუმში");
        // A guest gets no favourites item, but home and SilkCast stay visible.
        assertFalse(guest.findViewById(R.id.favoriteMenuItem).isShown());
        assertTrue(guest.findViewById(R.id.homeMenuItem).isShown());
        assertTrue(guest.findViewById(R.id.silkCastMenuItem).isShown());

        // Account status 0: TV only, whatever the first screen setting says.
        MainActivity free = login("free", "free123");
        // For this account the first screen is the channel list, not home, so the test waits for a
        // channel category text.
        awaitText("ახალი ამბები");
        assertTrue(content(free) instanceof ChannelFragment);
        // Search, home, favourites and the catalogue item must all be hidden for a status-0
        // account.
        for (int id : new int[] {R.id.searchMenuItem, R.id.homeMenuItem, R.id.favoriteMenuItem, R.id.amediatekaMenuItem}) {
            assertFalse(free.findViewById(id).isShown());
        }
        assertTrue(free.findViewById(R.id.tvMenuItem).isShown());
        // The catalogue's load, which TV did not wait for, ends before the next start.
        for (long end = System.currentTimeMillis() + WAIT; !AmediatekaServerParam.dataLoaded && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
    }

    @Test
    public void homeShowsItsRowsAndOpensChannels() {
        // Seeds a watch record for user test in StandIns before login, so home has it when it
        // loads its rows.
        StandIns.watched("test", 304, 600, 5400);
        MainActivity main = login("test", "test123");
        awaitText("ბოლოს ნანახი");
        String texts = Host.texts(main);
        assertTrue(texts, texts.contains("არხები") && texts.contains("ამედიატეკა"));
        // The banner's current view is kept and compared after 5.5 seconds; a different view
        // object means the banner moved on by itself.
        View banner = main.getBannerFragment().getCurrentView();
        Host.run(5500);
        assertTrue("the banner row rotates", main.getBannerFragment().getCurrentView() != banner);

        // The channels row's "all" card opens the channel list.
        channelCard(main, null).performClick();
        Host.run(1000);
        assertTrue(content(main).toString(), content(main) instanceof ChannelFragment);

        openMenuItem(R.id.homeMenuItem);
        awaitText("ბოლოს ნანახი");
        channelCard(main, "City News").performClick();
        TV tv = await(TV.class);
        // The default -1 makes a missing extra fail the check; City News has id 1 in the StandIns
        // data.
        assertEquals(1, tv.getIntent().getIntExtra("CHANNEL_ID", -1));
    }

    @Test
    public void channelListShowsTheDataFilesCategoriesAndTheFocusedChannel() throws Exception {
        start(WelcomeScreen.class);
        click(R.id.guest);
        MainActivity main = await(MainActivity.class);
        awaitText("ზაფხული ბათუმში");
        openMenuItem(R.id.tvMenuItem);
        awaitText("First Channel");
        // The focused first channel shows its current programme as "LIVE HH:mm - HH:mm" in device
        // time, built by live from the programme StandIns hands out for now.
        awaitText(live(current(1)));
        assertTrue(Host.texts(main).contains(current(1).get("title").getAsString()));
        ImageView preview = main.findViewById(R.id.previewImage);
        // The preview image loads asynchronously, so the test polls until the ImageView has a
        // drawable.
        assertTrue("pix preview", runUntil(() -> preview.getDrawable() != null));

        // Map equality ignores order, so this compares titles and card lists only; a row seen in
        // several passes is simply overwritten with its latest card list.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        // Rows are gathered before each of the seven downward steps, so rows that come into view
        // as the list scrolls are added too.
        for (int i = 0; i < 7; i++) {
            rows(main.findViewById(R.id.categorizedChannelFragment), rows);
            Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
            Host.run(300);
        }
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("ახალი ამბები", Arrays.asList("First Channel", "City News"));
        expected.put("გართობა", Arrays.asList("First Channel", "Cinema One", "Music Box", "Evening Talk"));
        expected.put("საბავშვო", Arrays.asList("Kids Land"));
        expected.put("ფილმები", Arrays.asList("Cinema One"));
        expected.put("სპორტი", Arrays.asList("Sport Arena"));
        expected.put("მუსიკა", Arrays.asList("Music Box"));
        expected.put("დოკუმენტური", Arrays.asList("Nature World"));
        assertEquals(expected, rows);
        // After the last step the focus is on the last row, whose only channel is Nature World.
        awaitText("Nature World");

        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        TV tv = await(TV.class);
        // The centre key plays the focused Nature World card, which StandIns numbers 6.
        assertEquals(6, tv.getIntent().getIntExtra("CHANNEL_ID", -1));
    }

    @Test
    public void guideShowsTheDaysProgrammesTurnsDaysAndPlaysAPastOne() throws Exception {
        login("test", "test123");
        awaitText("ზაფხული ბათუმში");
        openMenuItem(R.id.tvMenuItem);
        awaitText("First Channel");
        // Opens the focused first channel in the TV activity; the two seconds let playback and its
        // overlay settle before keys are sent.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        TV tv = await(TV.class);
        Host.run(2000);
        // Centre and then two downs bring up the guide panel; a translationY of 0 means the panel
        // rests in view.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Host.run(500);
        assertEquals("the guide is open", 0f, tv.findViewById(R.id.dataFragment).getTranslationY(), 0f);
        long now = System.currentTimeMillis();
        awaitText(dayLabel(now));
        awaitText(current(1).get("title").getAsString());
        // The current programme's start time appears in the guide in device time.
        awaitGuide(hhmm(current(1).get("start").getAsString()));

        Host.key(KeyEvent.KEYCODE_DPAD_UP);
        Host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // A day earlier in milliseconds, used both for the label and for the local date the EPG
        // request must carry.
        long yesterday = now - 24 * 3600000L;
        awaitText(dayLabel(yesterday));
        // The EPG request for the previous day spans that local date from yyyyMMdd000000 to
        // yyyyMMdd235959, in the Georgian language "ka".
        JsonObject asked = last(StandIns.epgRequests());
        assertEquals(day(yesterday, "000000") + " " + day(yesterday, "235959") + " ka",
                asked.get("sdt").getAsString() + " " + asked.get("edt").getAsString() + " " + asked.get("language").getAsString());
        // StandIns' programmes for channel 1 between yesterday's and today's local midnights; the
        // last of them is the one the guide should reach.
        JsonObject lastOfYesterday = last(StandIns.programmes(1, dayStart(yesterday), dayStart(now), "ka")).getAsJsonObject();
        awaitGuide(lastOfYesterday.get("title").getAsString());

        // Right returns to today and left goes back again, checking both turns of the day.
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitGuide(dayLabel(now));
        Host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        awaitGuide(dayLabel(yesterday));

        // Its last programme (selected on the way back) is past: a click asks for it from its start.
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The timeshift request is sent asynchronously, so the test waits until StandIns has
        // recorded one.
        runUntil(() -> !StandIns.timeshiftRequests().isEmpty());
        JsonObject timeshift = last(StandIns.timeshiftRequests());
        assertNotNull("no timeshift request", timeshift);
        String start = lastOfYesterday.get("start").getAsString();
        // The start yyyyMMddHHmmss is rebuilt as yyyy-MM-ddTHH:mm:ss.000, the form the timeshift
        // request carries, prefixed with channel id 1.
        assertEquals("1 " + start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6, 8) + "T"
                        + start.substring(8, 10) + ":" + start.substring(10, 12) + ":" + start.substring(12, 14) + ".000",
                timeshift.get("channel_id").getAsString() + " " + timeshift.get("datetime").getAsString());
    }

    /** A device outside the EPG's zone: the day asked is the local one, shown in local time, and kept per channel. */
    @Test
    public void epgIsAskedForTheLocalDayAndCachedInAnotherTimeZone() throws Exception {
        // The JVM default zone drives both the app and the dayStart and hhmm helpers; finally
        // resets it with null so later tests use the default zone again.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tbilisi"));
        try {
            login("test", "test123");
            awaitText("ზაფხული ბათუმში");
            openMenuItem(R.id.tvMenuItem);
            awaitText(live(current(1)));
            // Moving to City News and back makes the list show channel 1's programme a second
            // time.
            Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            awaitText("City News");
            awaitText(live(current(2)));
            Host.key(KeyEvent.KEYCODE_DPAD_LEFT);
            awaitText("First Channel");
            awaitText(live(current(1)));
            Host.run(1000);
            // Exactly one EPG request may name channel 1, so the return to it must use the kept
            // data. Its sdt is local midnight in UTC; in Tbilisi (UTC+4) that is 200000 on the
            // previous UTC date.
            int first = 0;
            for (JsonObject r : StandIns.epgRequests()) {
                if ("1".equals(r.get("cid").getAsString())) {
                    first++;
                    assertEquals(utc(dayStart(System.currentTimeMillis())), r.get("sdt").getAsString());
                }
            }
            assertEquals("m=epg for the first channel", 1, first);
        } finally {
            TimeZone.setDefault(null);
        }
    }

    /** Opens the menu with Back when it is closed, moves the focus to the item (as the D-pad does) and presses it. */
    private static void openMenuItem(int id) {
        MainActivity main = loaded();
        // A menu 40 dp wide or narrower counts as collapsed, and Back opens it.
        if (main.findViewById(R.id.menu).getLayoutParams().width <= Util.dpToPixel(main, 40f)) {
            Host.key(KeyEvent.KEYCODE_BACK);
            Host.run(300);
        }
        // requestFocus fails if the item is hidden or not focusable, which catches items the
        // account may not see.
        assertTrue(main.findViewById(id).requestFocus());
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // One second lets the fragment swap finish before callers check the content.
        Host.run(1000);
    }

    private static Fragment content(MainActivity main) {
        return Util.getCurrentFragment(main, R.id.contentFragment);
    }

    /** The home channels row's card of the channel, or its "all" card for null. */
    private static View channelCard(View v, String name) {
        // The search is depth-first in child order and returns the first match. A null name
        // matches the card whose item id is -1; any other name is compared with the card's item
        // name.
        if (v instanceof ChannelCardPresenter.MyCardView) {
            ChannelCardPresenter.MyCardView card = (ChannelCardPresenter.MyCardView) v;
            if (name == null ? card.getItemData().getId() == -1 : name.equals(card.getItemData().getName())) return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = channelCard(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    private static View channelCard(MainActivity main, String name) {
        // Searches the whole window from the decor view, and fails with the name if no card is
        // found.
        View card = channelCard(main.getWindow().getDecorView(), name);
        assertNotNull("no card " + name, card);
        return card;
    }

    /** Each channel row on screen: its title and the channels of its cards. */
    private static void rows(View v, Map<String, List<String>> rows) {
        // For a ListRowView, the title comes from its first child's title view, and the names from
        // the grid's current children only. The search does not descend further into a matched
        // row.
        if (v instanceof ListRowView) {
            ViewGroup grid = ((ListRowView) v).getGridView();
            String title = ((TextView) ((ViewGroup) v).getChildAt(0).findViewById(R.id.title)).getText().toString();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                names.add(((ChannelCardPresenter.MyCardView) grid.getChildAt(i)).getItemData().getName());
            }
            rows.put(title, names);
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            rows(((ViewGroup) v).getChildAt(i), rows);
        }
    }

    /** The programme of the channel on now, as the stand-in hands it out. */
    private static JsonObject current(int channelId) {
        long now = System.currentTimeMillis();
        // Asks for programmes in the window from now to one millisecond later and returns the
        // first; it throws if the channel has none.
        for (JsonElement e : StandIns.programmes(channelId, now, now + 1, "ka")) return e.getAsJsonObject();
        throw new AssertionError("no programme");
    }

    private static String live(JsonObject programme) throws Exception {
        // Example: a start of ...120000 and an end of ...133000, both in UTC, read in a UTC+4 zone
        // give "LIVE 16:00 - 17:30".
        return "LIVE " + hhmm(programme.get("start").getAsString()) + " - " + hhmm(programme.get("end").getAsString());
    }

    /** A stand-in time (yyyyMMddHHmmss, UTC) as HH:mm on the device. */
    private static String hhmm(String utc) throws Exception {
        // The parser reads the string as UTC; the output format uses the JVM default zone, as the
        // app's screens do.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("HH:mm", Locale.US).format(f.parse(utc));
    }

    private static String utc(long ms) {
        // Formats a moment as yyyyMMddHHmmss in UTC, the form StandIns records in sdt.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** The device's date of ms in yyyyMMdd, followed by the time given. */
    private static String day(long ms, String time) {
        // The date uses the default zone, so near midnight it can differ from the UTC date of the
        // same moment.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(ms)) + time;
    }

    private static long dayStart(long ms) {
        // Local midnight of the day containing ms, computed in the default zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The guide's date, e.g. "ოთხშაბათი, 16 დეკემბერი". */
    private static String dayLabel(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 to index the array; MONTH is already
        // zero-based.
        return Host.current().getResources().getStringArray(R.array.daysOfWeek)[c.get(Calendar.DAY_OF_WEEK) - 1] + ", "
                + c.get(Calendar.DAY_OF_MONTH) + " " + Host.current().getResources().getStringArray(R.array.monthsLong)[c.get(Calendar.MONTH)];
    }

    private static <T> T last(Iterable<T> list) {
        // Returns null for an empty iterable; callers assert on that or fail when they dereference
        // it.
        T last = null;
        for (T t : list) last = t;
        return last;
    }
}
