/*
 * Drives the app against the StandIns server in DB manager mode and checks the JSON commands,
 * favourites and answers that server records. Before each test, dbManagerMode sets the static mode
 * flag, stops InAppNotification and resets TMWorks' static fields by reflection; usualMode clears
 * the flag after each test. The tests read the recorded traffic through commands(),
 * StandIns.dbmFavourites and StandIns.dbmAnswers. They poll with awaitTrue and awaitText because
 * results appear only after Host has run. Message dialogs show once Host.advance moves the clock
 * on by a minute.
 */
package com.priletra.android.generic.tv.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.home.ChannelCardPresenter;
import com.priletra.android.generic.tv.app.home.home.VodCatCardPresenter;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.inappnotification.InAppNotification;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DB manager mode (the stand-ins' /config-dbm.json): EPG, VOD, favourites and messages over its TCP link. */
public class DbManagerTest extends AppTest {
    /**
     * Ids from the other R class named here, used to reach the OK and Cancel buttons of the
     * message dialog.
     */
    private static final int OK = com.priletra.android.silk.tv.go.R.id.ok, CANCEL = com.priletra.android.silk.tv.go.R.id.cancel;

    /**
     * Starts as a new process would: no message checks or dialogs (a closed dialog still answers),
     * no link to the DB manager, no message seen (the tests share one sandbox).
     */
    @Before
    public void dbManagerMode() throws Exception {
        // Set first, so whatever starts afterwards finds StandIns in DB manager mode.
        StandIns.dbManagerMode = true;
        InAppNotification.stop();
        // Host runs for 100 ms after the checks stop, so anything they had queued settles before
        // the fields are reset.
        Host.run(100);
        // Static fields outlive each test, so they are reset: a field holding a List is emptied,
        // tmsok becomes null and any other becomes the boxed integer 1.
        for (String name : new String[]{"tmsok", "nLastMsgID", "msgIn", "msgOut"}) {
            Field f = TMWorks.class.getDeclaredField(name);
            f.setAccessible(true);
            // A null field is not a List, so it falls to the else branch and is assigned.
            if (f.get(null) instanceof List) ((List<?>) f.get(null)).clear();
            else f.set(null, name.equals("tmsok") ? null : (Object) 1);
        }
    }

    /**
     * Clears the mode flag and stops message checks, so later tests in the same sandbox run in the
     * usual mode.
     */
    @After
    public void usualMode() {
        StandIns.dbManagerMode = false;
        InAppNotification.stop();
    }

    /**
     * The start logs in there; the guide, the catalogue and a VOD's details come from it, a
     * favourite is stored there, and its message shows and is answered.
     */
    @Test
    public void guideCatalogueFavouriteAndMessageComeFromDbManager() {
        MainActivity main = login("test", "test123");
        // subList(0, 3) throws if fewer than three commands were recorded, so a short start fails
        // here too.
        assertEquals("handshake, log-in, OTT params", List.of(6, 1, 1080), commands().subList(0, 3));

        main.findViewById(R.id.tvMenuItem).requestFocus();
        click(R.id.tvMenuItem);
        awaitText("First Channel");
        // Clicks the first channel card found depth-first in the window; if find returns null, the
        // click throws.
        find(main.getWindow().getDecorView(), ChannelCardPresenter.MyCardView.class).performClick();
        TV tv = await(TV.class);
        awaitText("Cooking Together");
        // Command 102 must have been recorded by the time the guide shows.
        assertTrue(commands().contains(102));
        heart(tv);
        // The stored favourite must match this exact JSON, so the field order and the empty desc
        // both matter.
        awaitTrue(() -> StandIns.dbmFavourites(1).toString().equals("[{\"type\":0,\"id\":1,\"name\":\"First Channel\",\"desc\":\"\"}]"));
        // A second press removes the channel again, so the list must end up empty.
        heart(tv);
        awaitTrue(() -> StandIns.dbmFavourites(1).size() == 0);
        // Presses BACK at most three times, stopping as soon as MainActivity is current, so the
        // menu can be used next.
        for (int i = 0; i < 3 && !(Host.current() instanceof MainActivity); i++) Host.key(KeyEvent.KEYCODE_BACK);

        main.findViewById(R.id.amediatekaMenuItem).requestFocus();
        click(R.id.amediatekaMenuItem);
        awaitText("Documentaries");
        find(main.getWindow().getDecorView(), VodCatCardPresenter.VodCardView.class).performClick();
        PlayerActivity player = await(PlayerActivity.class);
        // Opening a VOD card must have recorded command 1026; the content's toString doubles as
        // the failure message.
        assertTrue(commands().contains(1026));
        assertTrue(player.content.toString(), player.content.toString().contains("name='Old Tbilisi', year=2017"));
        assertEquals(50051, player.quality.getId());

        // Moving the clock a minute on lets the message check run and show the first message's
        // dialog.
        Host.advance(60000);
        awaitText("ვიდეოთეკაში ახალი ფილმებია.");
        Host.dialog().findViewById(OK).performClick();
        // Another minute lets the answer to the OK press go out; awaitTrue then polls until the
        // server holds it.
        Host.advance(60000);
        awaitTrue(() -> !StandIns.dbmAnswers().isEmpty());
        // The first answer is for message id 2, and its data carries btns=1 after OK.
        assertEquals(2, StandIns.dbmAnswers().get(0).get("id").getAsInt());
        assertTrue(StandIns.dbmAnswers().get(0).get("data").getAsString().contains("btns=1"));
        assertTrue(commands().contains(120));
    }

    /** Messages show one a minute, in order; the answer names the button pressed and carries the typed text. */
    @Test
    public void answersCarryTheButtonAndTheTypedText() {
        // Messages come one a minute: the first after the next advance, the second after the one
        // following it.
        login("test", "test123");
        Host.advance(60000);
        awaitText("ვიდეოთეკაში ახალი ფილმებია.");
        Host.dialog().findViewById(OK).performClick();
        Host.advance(60000);
        awaitText("შეაფასეთ გამოსახულების ხარისხი 1-დან 5-მდე.");
        ((EditText) Host.dialog().findViewById(R.id.input)).setText("4");
        Host.dialog().findViewById(CANCEL).performClick();
        Host.advance(60000);
        // Both answers must arrive; the second, for message id 3, carries btns=8 for Cancel and
        // input=4.
        awaitTrue(() -> StandIns.dbmAnswers().size() == 2);
        JsonObject second = StandIns.dbmAnswers().get(1);
        assertEquals(3, second.get("id").getAsInt());
        assertTrue(second.toString(), second.get("data").getAsString().contains("btns=8"));
        assertTrue(second.toString(), second.get("data").getAsString().contains("input=4"));
    }

    /** Brings up the player's controls (OK on the remote) and clicks the heart among them. */
    private static void heart(TV tv) {
        Host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The controls fade in, so the click waits until their alpha is exactly 1.
        awaitTrue(() -> tv.findViewById(R.id.controls).getAlpha() == 1f);
        click(com.priletra.android.silk.tv.go.R.id.favorite);
    }

    /**
     * Maps each recorded command object to its cmd number in recording order, so tests can check
     * both order and membership.
     */
    private static List<Integer> commands() {
        List<Integer> list = new ArrayList<>();
        for (JsonObject c : StandIns.dbmCommands()) list.add(c.get("cmd").getAsInt());
        return list;
    }

    /**
     * Fails the test when runUntil returns false.
     */
    private static void awaitTrue(BooleanSupplier condition) {
        assertTrue(runUntil(condition));
    }

    /**
     * Returns the view itself if it matches; otherwise the first match among its children in
     * order, or null if there is none; for a view that is not a ViewGroup the loop ends at once.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }
}
