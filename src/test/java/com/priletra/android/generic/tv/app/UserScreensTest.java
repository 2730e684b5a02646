/*
 * Exercises the favourites, search, settings and profile screens for a logged-in user, a guest and
 * a free account. The tests press keys and click views through Host and the AppTest helpers, then
 * check either the views on screen or the user data kept by StandIns. The helpers at the bottom
 * share one pattern. They run the app in short steps until a condition holds or WAIT ms of wall
 * time pass, then assert, so a timeout fails with the last value seen. card and awaitResults find
 * views with the depth-first find, which reads item names through name.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter;
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter;
import com.priletra.android.generic.tv.app.home.vod.VodFragment;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.Util;

import org.junit.Test;

import java.util.function.Predicate;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, search, settings and profile. */
public class UserScreensTest extends AppTest {
    @Test
    public void aChannelAndAMovieAddedAsFavouritesShowOnTheFavouritesScreenAndGoWhenRemoved() {
        login("test", "test123");
        menu(R.id.tvMenuItem);
        card(ChannelCardPresenter.MyCardView.class, "First Channel").performClick();
        TV tv = await(TV.class);
        // The first centre press in the TV screen comes before focus moves to the favourite
        // button. The second press acts on that button, which should add channel 1.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        tv.findViewById(R.id.favorite).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        leave(tv);
        menu(R.id.amediatekaMenuItem);
        awaitText("Summer in Batumi");
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity player = await(PlayerActivity.class);
        // Same sequence in the player: a centre press, focus on favourite, then a press that
        // should add title 303.
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        player.findViewById(R.id.favorite).requestFocus();
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        leave(player);
        // The order is the order in which StandIns stores them: the channel was added first, so
        // "channel:1,amedia:303".
        awaitFavourites("channel:1", "amedia:303");

        // the Favourites screen shows both; a click plays the channel
        menu(R.id.favoriteMenuItem);
        // The returned card is not used. The call only waits until the film's card shows, and the
        // card's item name is its Georgian title.
        card(VodCatCardPresenter.VodCardView.class, "ზაფხული ბათუმში");
        card(ChannelCardPresenter.MyCardView.class, "First Channel").performClick();
        leave(await(TV.class));

        // in delete mode a click removes the item
        menu(R.id.favoriteMenuItem);
        // deleteFavs switches to delete mode, so the following card clicks remove items instead of
        // playing them.
        click(R.id.deleteFavs);
        card(VodCatCardPresenter.VodCardView.class, "ზაფხული ბათუმში").performClick();
        awaitFavourites("channel:1");
        card(ChannelCardPresenter.MyCardView.class, "First Channel").performClick();
        // With no arguments the expected string is empty, which matches an empty favourites array.
        awaitFavourites();
        // Once the last channel is removed, the channels heading must no longer be among the
        // screen's texts.
        assertFalse(Host.texts(Host.current()).contains(Host.current().getString(R.string.channels)));
    }

    @Test
    public void theKeyboardsQueryShowsTheMatchingTitlesAndAClickPlaysOne() {
        login("test", "test123");
        menu(R.id.searchMenuItem);
        // The English layout is chosen before the letter keys, whose ids are the letters
        // themselves.
        click(R.id.ENG);
        // The keys spell "comedy", one click each with 300 ms between them. The query is echoed on
        // screen and matches two titles.
        keys(R.id.c, R.id.o, R.id.m, R.id.e, R.id.d, R.id.y);
        awaitText("comedy");
        awaitResults("Summer in Batumi;Kitchen Stories;");
        // Typing x makes "comedyx", which matches nothing, so no result cards remain. The
        // backspace that follows brings the two titles back.
        keys(R.id.x);
        awaitResults("");
        keys(R.id.backspace);
        awaitResults("Summer in Batumi;Kitchen Stories;");

        card(VodCatCardPresenter.VodCardView.class, "Kitchen Stories").performClick();
        await(PlayerActivity.class);
        // The player's info line joins the title, the season and the episode name with "  |  ".
        awaitText("სამზარეულოს ისტორიები  |  სეზონი 1  |  გახსნის დღე");
    }

    @Test
    public void englishRedrawsTheAppAndReloadsTheCataloguesAndTheFirstScreenHoldsOnTheNextStart() {
        MainActivity main = login("test", "test123");
        menu(R.id.settingsMenuItem);
        // lang2 switches to English. A dialog shows while the app redraws and must be gone after
        // 300 ms.
        click(R.id.lang2);
        assertNotNull(Host.dialog());
        awaitText("Language");
        Host.run(300);
        assertNull(Host.dialog());
        assertEquals("Search", ((TextView) main.findViewById(R.id.searchMenuItemText)).getText().toString());
        // The vod option must make the value Util.get reads for CONTENT_ITEM_VIEW equal 6. The
        // later restart checks that this choice holds.
        click(R.id.vod);
        assertEquals(6, (int) Util.get(main, "CONTENT_ITEM_VIEW", 0));
        menu(R.id.amediatekaMenuItem);
        awaitText("Premieres");

        // After exit and a fresh start the English labels remain. The content fragment is a
        // VodFragment whose getAmediateka() is false, which is the choice made with vod above.
        exit();
        main = start(MainActivity.class);
        awaitText("Cartoons");
        assertFalse(((VodFragment) Util.getCurrentFragment(main, R.id.contentFragment)).getAmediateka());
    }

    @Test
    public void clearingTheHistoryEmptiesItAtTheStandInAndOnHome() {
        // This seeds a history entry for user test, so that Home shows the last-seen row after
        // login.
        StandIns.watched("test", 304, 600, 5400);
        login("test", "test123");
        String lastSeen = Host.current().getString(R.string.lastSeen);
        awaitText(lastSeen);
        menu(R.id.settingsMenuItem);
        click(R.id.clearAllHistory);
        // The clear is sent to StandIns asynchronously, so the test polls the stored history in
        // 100 ms steps until it is empty or WAIT runs out. The assertion that follows reports a
        // timeout.
        for (long end = System.currentTimeMillis() + WAIT; StandIns.userData("test").getAsJsonArray("history").size() > 0
                && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        assertEquals(0, StandIns.userData("test").getAsJsonArray("history").size());
        menu(R.id.homeMenuItem);
        awaitText("ზაფხული ბათუმში");
        assertFalse(Host.texts(Host.current()).contains(lastSeen));
    }

    @Test
    public void theProfileShowsTheUsersNameAndIconAndTheTerms() {
        login("test", "test123");
        menu(R.id.profileMenuItem);
        // The profile text is the username, a blank line, then the full name from the account.
        awaitText("test\n\nNino Beridze");
        ImageView icon = Host.current().findViewById(R.id.qr);
        // The icon loads asynchronously, so the test runs the app until the ImageView has a
        // drawable or WAIT passes.
        for (long end = System.currentTimeMillis() + WAIT; icon.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        assertNotNull(icon.getDrawable());
        assertEquals(StandIns.BASE + "img/user/1.png", UserServerParam.getAccount().getIconUrl());
        // Moving right shows the terms WebView, whose last loaded URL carries the ka language
        // segment.
        Host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        WebView terms = Host.current().findViewById(R.id.webView);
        assertTrue(terms.isShown());
        assertEquals(StandIns.BASE + "profile/ka/terms/", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void aGuestHasNoFavouritesAndAFreeAccountNoHistoryToClear() {
        start(WelcomeScreen.class);
        click(R.id.guest);
        await(MainActivity.class);
        menu(R.id.settingsMenuItem);
        awaitText(Host.current().getString(R.string.language));
        // A guest's settings hide the favourite entry, and the TV screen's favourite button cannot
        // take focus.
        assertFalse(Host.current().findViewById(R.id.favorite).isShown());
        menu(R.id.tvMenuItem);
        card(ChannelCardPresenter.MyCardView.class, "First Channel").performClick();
        TV tv = await(TV.class);
        assertFalse(tv.findViewById(R.id.favorite).isFocusable());
        leave(tv);

        // The free account gets favourites back, but clearAllHistory stays hidden.
        login("free", "free123");
        menu(R.id.settingsMenuItem);
        awaitText(Host.current().getString(R.string.language));
        assertTrue(Host.current().findViewById(R.id.favorite).isShown());
        assertFalse(Host.current().findViewById(R.id.clearAllHistory).isShown());
    }

    // ---- driving the screens ----

    /** Backs out of a player to the main screen. */
    private static void leave(Activity player) {
        // Back is pressed, with 300 ms of app time after each press, until the given activity is
        // no longer current. The test then waits for MainActivity.
        while (Host.current() == player) {
            Host.key(KeyEvent.KEYCODE_BACK);
            Host.run(300);
        }
        await(MainActivity.class);
    }

    /** Presses the on-screen keyboard's keys, each search given time to come back. */
    private static void keys(int... ids) {
        // The 300 ms run after each click gives that key's search time to answer before the next
        // key changes the query.
        for (int id : ids) {
            click(id);
            Host.run(300);
        }
    }

    /** Runs until a shown card of the class is of the channel or title of that name. */
    private static View card(Class<? extends View> cls, String name) {
        View card = null;
        // The current window's view tree is searched every 200 ms. The first shown view of the
        // class whose name matches is returned, and the lookup fails with the name once WAIT
        // passes.
        for (long end = System.currentTimeMillis() + WAIT; card == null && System.currentTimeMillis() < end; ) {
            Host.run(200);
            card = find(Host.current().getWindow().getDecorView(), v -> cls.isInstance(v) && name.equals(name(v)));
        }
        assertNotNull("no card " + name, card);
        return card;
    }

    private static String name(View card) {
        // Callers pass only these two card classes. card checks the class before it calls name, so
        // the cast matches.
        return card instanceof ChannelCardPresenter.MyCardView ? ((ChannelCardPresenter.MyCardView) card).getItemData().getName()
                : ((VodCatCardPresenter.VodCardView) card).getItemData().getName();
    }

    private static View find(View v, Predicate<View> p) {
        // This is a depth-first, pre-order walk in child order. A view that is not shown is
        // skipped together with its whole subtree.
        if (!v.isShown()) return null;
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs until the search result cards show these titles, each followed by ";". */
    private static void awaitResults(String expected) {
        StringBuilder sb = new StringBuilder();
        for (long end = System.currentTimeMillis() + WAIT; !expected.equals(sb.toString()) && System.currentTimeMillis() < end; Host.run(100)) {
            sb.setLength(0);
            // The predicate always returns false, so find visits every shown view. Each
            // VodCardView name is appended in tree order with ";", so two cards give "Summer in
            // Batumi;Kitchen Stories;". The buffer is cleared on each pass.
            find(Host.current().getWindow().getDecorView(), v -> {
                if (v instanceof VodCatCardPresenter.VodCardView) sb.append(name(v)).append(';');
                return false;
            });
        }
        assertEquals(expected, sb.toString());
    }

    /** Runs until the stand-in keeps just these favourites of user test ("channel:1", "amedia:303"), in order. */
    private static void awaitFavourites(String... expected) {
        // got starts as null, so the array is read at least once. Each entry becomes
        // content_type:content_id joined with commas; for example, a channel with id 1 gives
        // "channel:1".
        String want = String.join(",", expected), got = null;
        for (long end = System.currentTimeMillis() + WAIT; !want.equals(got) && System.currentTimeMillis() < end; Host.run(100)) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : StandIns.userData("test").getAsJsonArray("favorites")) {
                sb.append(sb.length() > 0 ? "," : "").append(e.getAsJsonObject().get("content_type").getAsString())
                        .append(':').append(e.getAsJsonObject().get("content_id").getAsInt());
            }
            got = sb.toString();
        }
        assertEquals(want, got);
    }
}
