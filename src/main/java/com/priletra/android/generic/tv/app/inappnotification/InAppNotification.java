/*
 * Keeps one process-wide notification tracker that holds a Handler, a command helper and a list of
 * open dialogs; start creates it and stop tears it down. Depending on configuration, the
 * constructor builds either a DBMNotification or an MWNotification, never both. Each notifier gets
 * this instance so it can reach the handler, show or close dialogs and ask for a delayed
 * re-display. stop cancels the active notifier's callbacks on the shared handler, clears every
 * tracked dialog and drops the singleton, so a later start builds a fresh one.
 */
package com.priletra.android.generic.tv.app.inappnotification;

import android.app.Dialog;
import android.os.Handler;

import com.priletra.android.generic.tv.app.helper.Account;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.config.UIStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InAppNotification {

    /**
     * Singleton, null before start and after a completed stop, so the static entry points check it
     * first.
     */
    private static InAppNotification inAppNotification;

    private DBMNotification dbmNotification;
    private MWNotification mwNotification;
    private InAppNotificationCommands inAppNotificationCommands;
    /**
     * Shared Handler that the notifiers post their timed work on; stopping either notifier sets it
     * to null.
     */
    private Handler handler;

    /**
     * Holds every dialog passed to show, null ones included, until close removes it or stop clears
     * the whole list.
     */
    private List<Dialog> dialogs;

    private boolean rescheduled;
    /**
     * Written only through the static setter and read by package code through getLastKeyPresTime.
     */
    private long lastKeyPresTime;

    private static final int RESCHEDULE_DELAY = 2;

    /**
     * Idempotent: while an instance exists, further calls do nothing.
     */
    public static void start(){
        if(inAppNotification != null){
            return;
        }
        inAppNotification = new InAppNotification();
    }

    private InAppNotification(){
        if(handler == null){
            // new Handler() binds to the calling thread's Looper, so start has to run on a thread
            // that has one, normally the main thread.
            handler = new Handler();
        }
        if(inAppNotificationCommands == null){
            inAppNotificationCommands = new InAppNotificationCommands(this);
        }
        dialogs = new ArrayList<Dialog>();
        // DBM mode wins: MWNotification is built only when DBM mode is off and the account-number
        // UI is on; with neither, no notifier exists.
        if(AppConfig.isDBManager()){//do not combine these two
            dbmNotification = new DBMNotification(this);
        }else if(UIStructure.isIdentificatorAccountNumber()){
            mwNotification = new MWNotification(this);
        }
    }

    //getters
    Handler getHandler(){
        return handler;
    }

    InAppNotificationCommands getInAppNotificationCommands(){
        return inAppNotificationCommands;
    }

    long getLastKeyPresTime(){
        return lastKeyPresTime;
    }

    /**
     * Ignored when start has not run or when stop has already cleared the singleton.
     */
    public static void setLastKeyPresTime(long lastKeyPressTime){
        if(inAppNotification != null) {
            inAppNotification.lastKeyPresTime = lastKeyPressTime;
        }
    }

    boolean isRescheduled(){
        return rescheduled;
    }
    //setters

    void setRescheduled(boolean rescheduled){
        this.rescheduled = rescheduled;
    }


    /**
     * Null-safe; returns whatever Util.clearDialog gives back, which MWNotification.onClick stores
     * as its dialog field.
     */
    Dialog close(Dialog dialog) {
        if(dialog == null){
            return null;
        }
        dialogs.remove(dialog);
        return Util.clearDialog(dialog);
    }

    void show(Dialog dialog){
        // The dialog is added before the null check, so a null still takes a list entry even
        // though nothing is shown.
        dialogs.add(dialog);
        if(dialog != null){
            dialog.show();
        }
    }

    /**
     * Uses a fresh Handler for the current thread rather than the shared one, so it is independent
     * of the stop methods' removeCallbacks; RESCHEDULE_DELAY 2 becomes 2000 ms through TimeUnit.
     */
    void rescheduleMessageForOtherActivity(){
        setRescheduled(true);
        Util.log("rescheduling message after cmd execution");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.log("displaying rescheduled message");
                // Returns here once stop has nulled this instance's notifier fields.
                if(dbmNotification == null && mwNotification == null){
                    return;
                }
                if(AppConfig.isDBManager()){
                    dbmNotification.displayMessage(dbmNotification.getDbmMessageParams());
                }else if(UIStructure.isIdentificatorAccountNumber()){
                    // Re-reads the account when the delay ends, so the status shown is the one
                    // current at that moment, not the one current when the message was queued.
                    Account account = UserServerParam.getAccount();
                    if(account == null){
                        return;
                    }
                    Account.UserStatus userStatus = account.getUserStatus();
                    if(userStatus == null){
                        return;
                    }
                    mwNotification.showUserStatus(userStatus.getStatus(), userStatus.getMessage());
                }
            }
        }, TimeUnit.SECONDS.toMillis(RESCHEDULE_DELAY));
    }

    /**
     * Cancels the active notifier first and then clears the dialogs; any exception is logged and
     * swallowed.
     */
    public static void stop() {
        try {
            if (inAppNotification == null) {
                return;
            }
            if(AppConfig.isDBManager()) {//do not combine these two
                inAppNotification.stopDBMMessageTimer();
            }else if(UIStructure.isIdentificatorAccountNumber()){
                inAppNotification.stopMWNotifications();
            }
            for (Dialog dialog : inAppNotification.dialogs) {
                Util.clearDialog(dialog);
            }
            inAppNotification.dialogs.clear();

            inAppNotification.dialogs = null;
            // Dropping the singleton lets a later start build a new instance with a new handler.
            inAppNotification = null;
        } catch (Exception e) {
            Util.log("problem, while stopping inAppNotification tracker: " + e.toString());
        }
    }

    private void stopDBMMessageTimer() {
        if(handler != null) {
            // Removes this notifier's posted callbacks and any messages with what 0 before the
            // handler reference is dropped.
            handler.removeCallbacks(dbmNotification);
            handler.removeMessages(0);
        }
        handler = null;
        dbmNotification = null;
    }

    private void stopMWNotifications(){
        if(handler != null) {
            handler.removeCallbacks(mwNotification);
            handler.removeMessages(0);
        }
        handler = null;
        if(mwNotification != null){
            // Detaches the notifier's own state before the reference is dropped.
            mwNotification.clearData();
        }
        mwNotification = null;
    }


}
