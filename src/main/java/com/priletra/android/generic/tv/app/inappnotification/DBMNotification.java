/*
 * Polls a message service on a background thread about once a minute and shows any message it gets
 * as a dialog over the current activity, then reports the user's answer. The constructor posts
 * this Runnable on the owner's handler. Each run starts DBMAsyncTask, which calls the watchdog and
 * the message check with this object as the MessageCallback, and then posts the next run.
 * displayMessage hands the parameters to createMessageAndShow on the UI thread, which builds the
 * dialog and either runs the command at once or ties it to a button. onDismiss sends the clicked
 * button and the input text back with TMWorks.doMessageResponse. The fields hold the state of one
 * message at a time.
 */
package com.priletra.android.generic.tv.app.inappnotification;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.App;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QParams;
import com.priletra.android.tools.Language;
import com.priletra.android.tools.Util;

import java.util.concurrent.TimeUnit;

class DBMNotification implements Runnable, View.OnClickListener, TMWorks.MessageCallback, Dialog.OnDismissListener, Dialog.OnShowListener {

    /**
     * The interval counts from the end of one check, because the next run is posted only in
     * onPostExecute after the check finishes.
     */
    private static final long DBM_MESSAGE_CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private InAppNotification inAppNotification;

    private boolean isMessageCurrentlyShown;
    private QParams dbmMessageParams;
    private Dialog dialog;
    private String appVersion;
    private EditText inputView;
    /**
     * Set by onClick and reset to 0 by onDismiss, which reports it as a button bit value.
     */
    private int clickedButtonId;

    DBMNotification(InAppNotification inAppNotification) {
        // Without an owner no field is set and nothing is scheduled, so the object stays idle.
        if (inAppNotification == null) return;
        this.inAppNotification = inAppNotification;
        final Handler handler = inAppNotification.getHandler(); // may be null if inAppNotification is already detached
        if (handler != null)
            handler.postDelayed(this, DBM_MESSAGE_CHECK_INTERVAL);
    }

    @Override
    public void run() {
        if (inAppNotification.getHandler() == null) return; // because object can be unattached during waiting time.
        // Running on the thread pool keeps the network calls of the check off the handler's
        // thread.
        new DBMAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DBMNotification.this);
    }

    @Override
    public boolean hasMessage() {
        return isMessageCurrentlyShown;
    }

    @Override
    public int getMessageType() {
        // Returns 0 while no message has arrived yet.
        return dbmMessageParams == null ? 0 : dbmMessageParams.getInt("type");
    }

    @Override
    public int getIdleMillis() {
        return (int) (System.currentTimeMillis() - inAppNotification.getLastKeyPresTime());
    }

    public QParams getDbmMessageParams() {
        return dbmMessageParams;
    }

    @Override
    public void displayMessage(final QParams dbmMessageParams) {

        // A null message keeps the previous parameters and shows nothing.
        if (dbmMessageParams == null) return;
        Util.log("displayMessage params: " + dbmMessageParams);

        // Stored before the activity check, so getMessageType reflects the latest message even
        // when it could not be shown.
        this.dbmMessageParams = dbmMessageParams;

        final Activity curActivity = App.getCurrentActivity();
        if (curActivity == null) {
            Util.log("Can not retrieve current activity, so  can not show message will try again in " + DBM_MESSAGE_CHECK_INTERVAL + " ms!");
            return;
        }

        Util.log("displayMessage");

        // Building the dialog touches views, so it is posted to the activity's UI thread, since
        // this callback can arrive from the background task.
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createMessageAndShow(curActivity);
            }
        });
    }

    private void createMessageAndShow(final Activity activity) {

        // Closes any dialog still open from an earlier message before building the new one; the
        // field takes whatever close returns.
        dialog = inAppNotification.close(dialog);

        String message;
        String title;

        final boolean isKaLanguage = Util.isLanguage(activity, Language.Georgian);

        // A Georgian UI reads the "msgge" and "capge" keys; any other language reads "msgen" and
        // "capen".
        if (isKaLanguage) {
            message = dbmMessageParams.getString("msgge");
            title = dbmMessageParams.getString("capge");
        } else {
            message = dbmMessageParams.getString("msgen");
            title = dbmMessageParams.getString("capen");
        }

        // fall back to the language-neutral message and title
        if (message == null) {
            // Only a missing localized message triggers this fallback, not an empty one, and here
            // "cap" replaces any title found for the language.
            message = dbmMessageParams.getString("msg");
            try {
                title = dbmMessageParams.getString("cap");
            } catch (Exception e) {
                Util.log("problem in DBM createMessageAndShow, while trying to parse cap (message title): " + e.toString());
            }
        }

        // Four newline-terminated version lines (the app version name plus three resource
        // strings), sent with every response for this message.
        appVersion = Util.getAppVersionName(activity) + "\n" + Util.getStrFromRes(activity, R.string.APPVersionName) + "\n" + Util.getStrFromRes(activity, R.string.PriletraAndroidToolsLibVersionName) + "\n" + Util.getStrFromRes(activity, R.string.PriletraAndroidClientLibVersionName) + "\n";
        // An empty message shows no dialog. Its command runs with the flag false, and the response
        // goes out with button type -1 and no input.
        if (Util.isEmptyOrNull(message)) {
            Util.log("message is empty");
            executeCommand(activity, false);
            TMWorks.doMessageResponse(dbmMessageParams, appVersion, -1, null);
            return;
        }

        String input = dbmMessageParams.getString("input");
        // A leading "*" makes a masked field whose width comes from the string length, so "****"
        // gives 4 ems; any other non-null value becomes the hint.
        boolean inputIsPassword = input != null && input.startsWith("*");
        int align = dbmMessageParams.getInt("align");
        int btns = dbmMessageParams.getInt("btns");
        int timer = dbmMessageParams.getInt("timer");
        int esc = dbmMessageParams.getInt("noesc");

        // btns is a bit mask: 1 = ok, 2 = yes, 4 = no, 8 = cancel
        boolean ok = (btns & 1) != 0;
        // For example, btns = 6 shows only yes and no, and btns = 0 shows no buttons at all.
        boolean yes = (btns & 2) != 0;
        boolean no = (btns & 4) != 0;
        boolean cancel = (btns & 8) != 0;

        dialog = Util.create(activity, 0.6F, true, esc == 0, R.layout.dbm_message);

        TextView title_tv = dialog.findViewById(androidx.media.R.id.title);
        title_tv.setText(title);
        Util.show(title_tv, !Util.isEmptyOrNull(title));

        TextView message_tv = dialog.findViewById(R.id.message);

        message_tv.setText(message);
        message_tv.setGravity(align == 2 ? Gravity.CENTER : align == 1 ? Gravity.END : Gravity.START);// (2=center -- 0=left -- 1=right)

        inputView = dialog.findViewById(R.id.input);

        if (input != null) {
            Util.show(inputView);
            if (inputIsPassword) {
                Util.hidePassword(inputView);
                inputView.setMaxEms(input.length());
            } else {
                inputView.setHint(input);
            }
        } else {
            Util.hide(inputView);
        }

        Button ok_btn = dialog.findViewById(com.priletra.android.silk.tv.go.R.id.ok);
        Button yes_btn = dialog.findViewById(com.priletra.android.silk.tv.go.R.id.yes);
        Button no_btn = dialog.findViewById(com.priletra.android.silk.tv.go.R.id.no);
        Button cancel_btn = dialog.findViewById(com.priletra.android.silk.tv.go.R.id.cancel);

        Util.show(ok_btn, ok);
        Util.show(yes_btn, yes);
        Util.show(no_btn, no);
        Util.show(cancel_btn, cancel);

        ok_btn.setOnClickListener(DBMNotification.this);
        yes_btn.setOnClickListener(DBMNotification.this);
        no_btn.setOnClickListener(DBMNotification.this);
        cancel_btn.setOnClickListener(DBMNotification.this);

        // With "ifbtn", the command waits for the button whose bit value matches. A value matching
        // no case tags no button, so no click runs the command.
        if (dbmMessageParams.containsKey("ifbtn")) {
            // the tagged button executes the command when clicked
            switch (dbmMessageParams.getInt("ifbtn")) {
                case 4:
                    no_btn.setTag(true);
                    break;
                case 2:
                    yes_btn.setTag(true);
                    break;
                case 8:
                    cancel_btn.setTag(true);
                    break;
                case 1:
                    ok_btn.setTag(true);
                    break;
            }
        } else {

            // Without "ifbtn", the command runs as soon as the message is built, unless the owner
            // marks it as rescheduled.
            final int cmd = dbmMessageParams.getInt("cmd");

            if (!inAppNotification.isRescheduled()) {

                // Logout (2) and content switch (3) run with the flag true and return before the
                // dialog is shown. That leaves isMessageCurrentlyShown and the rescheduled flag
                // unchanged and sends no response.
                final boolean isLogoutOrSwitchCh = cmd == 2 || cmd == 3;
                executeCommand(activity, isLogoutOrSwitchCh);
                if (isLogoutOrSwitchCh && cmd == 3) return;
                else if (isLogoutOrSwitchCh && cmd == 2) return;
            }
        }

        // Clearing the flag means only one showing skips the immediate command.
        inAppNotification.setRescheduled(false);
        isMessageCurrentlyShown = true;

        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);

        inAppNotification.show(dialog);

        // The timer is given in seconds, so a value of 30 closes the dialog after 30000 ms.
        if (timer > 0) {
            final Dialog timedDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips when a newer dialog has replaced this one or this one is already gone,
                    // so an old timer never closes a later message.
                    if (dialog != timedDialog || !timedDialog.isShowing()) return;
                    // On timeout the command runs only when "ifbtn" is present and equals 0, a
                    // value that tags no button.
                    if (dbmMessageParams.containsKey("ifbtn") && dbmMessageParams.getInt("ifbtn") == 0) executeCommand(activity, false);
                    dialog = inAppNotification.close(dialog);
                }
            }, TimeUnit.SECONDS.toMillis(timer));
        }
    }

    /**
     * Codes 1 to 6 pick a command and any other value does nothing; the flag is passed only to
     * logOut and switchContent.
     */
    private void executeCommand(final Activity activity, boolean isLogOutAndReboot) {
        Util.log("executing command");
        if (dbmMessageParams == null) return;

        final int command = dbmMessageParams.getInt("cmd");
        Util.log("cmd: " + command);

        final InAppNotificationCommands commands = inAppNotification.getInAppNotificationCommands();
        if (commands == null) return;

        switch (command) {
            case 1:
                commands.rebootApp(activity);
                break;
            case 2:
                commands.logOut(activity, isLogOutAndReboot);
                break;
            case 3:
                commands.switchContent(activity, dbmMessageParams.getString("cmdval"), isLogOutAndReboot);
                break;
            case 4:
                commands.changeDBMServer(dbmMessageParams.getString("cmdval"));
                break;
            case 5:
                commands.reloadChannels(activity);
                break;
            case 6:
                commands.clearEpgCash();
                break;
            default:
        }

    }

    @Override
    public void onClick(View v) {
        this.clickedButtonId = v.getId();

        final Object tag = v.getTag();

        // Only a button tagged in createMessageAndShow runs the command, using the current
        // activity and the flag false.
        if (tag != null && tag instanceof Boolean && (boolean) tag) {

            executeCommand(App.getCurrentActivity(), false);
        }

        // The clickedButtonId set above is what onDismiss later reports.
        dialog = inAppNotification.close(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Util.log("DBMMessage was dismissed");

        isMessageCurrentlyShown = false;

        int buttonType;
        // Maps the view id back to the bit values used by btns and ifbtn. A dismissal with no
        // click, such as by timer or the back key, reports 0.
        switch (clickedButtonId) {
            case com.priletra.android.silk.tv.go.R.id.no:
                buttonType = 4;
                break;
            case com.priletra.android.silk.tv.go.R.id.yes:
                buttonType = 2;
                break;
            case com.priletra.android.silk.tv.go.R.id.ok:
                buttonType = 1;
                break;
            case com.priletra.android.silk.tv.go.R.id.cancel:
                buttonType = 8;
                break;
            default:
                buttonType = 0;
        }
        clickedButtonId = 0;

        // The text is sent only when the input field was visible, otherwise null; the field is
        // cleared so a later message starts without it.
        final String inputMessage = inputView != null && inputView.getVisibility() == View.VISIBLE ? inputView.getText().toString() : null;
        inputView = null;

        TMWorks.doMessageResponse(dbmMessageParams, appVersion, buttonType, inputMessage);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Works on the current dialog field rather than the interface passed in.
        if (this.dialog == null) return;

        final View accent = this.dialog.findViewById(R.id.accent);

        int width = 0;
        int height = 0;

        final Window window = this.dialog.getWindow();
        if (window != null) {
            final View decor = window.getDecorView();

            if (decor != null) {
                height = decor.getHeight();
                width = decor.getWidth();
            }

        }

        // The accent view is stretched to the window height, or hidden when that height has not
        // been measured yet.
        if (height > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accent.getLayoutParams();
            if (params != null) {
                params.height = height;
                accent.setLayoutParams(params);
            }
        } else {
            Util.hide(accent);
        }

        View mlView = this.dialog.findViewById(R.id.messageML);

        // Uses the message layout's own size when the window size is unknown.
        if (width <= 0 || height <= 0) {
            width = mlView.getWidth();
            height = mlView.getHeight();
        }

        int cx = width / 2;
        int cy = height / 2;

        // The center-to-corner distance lets the reveal cover the whole view. For example, 600x400
        // gives cx 300, cy 200 and a radius of about 360.6.
        float finalRadius = (float) (Math.hypot(cx, cy));

        Animator anim = ViewAnimationUtils.createCircularReveal(mlView, cx, cy, 0, finalRadius);
        anim.setDuration(350);

        mlView.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Static, so it holds no hidden outer reference; the notification instance arrives as the task
     * argument.
     */
    static class DBMAsyncTask extends AsyncTask<DBMNotification, Void, DBMNotification> {
        @Override
        protected DBMNotification doInBackground(DBMNotification... messageCheckers) {
            // Keeps the DB manager's link alive and exchanges messages with it, then shows one
            TMWorks.doTMWatchdog(0, 0, 0, 0, 0, QData.loggedProfile != null, false);
            TMWorks.doMessageCheck(messageCheckers[0]);
            // Returning the same instance lets onPostExecute reschedule it on the UI thread.
            return messageCheckers[0];
        }

        @Override
        protected void onPostExecute(DBMNotification messageCheckers) {
            super.onPostExecute(messageCheckers);
            final Handler handler = messageCheckers.inAppNotification.getHandler(); // null once inAppNotification is detached, then no further checks are scheduled
            if (handler != null)
                handler.postDelayed(messageCheckers, DBM_MESSAGE_CHECK_INTERVAL);
        }
    }

}
