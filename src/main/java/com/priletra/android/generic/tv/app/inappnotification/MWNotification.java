/*
 * Polls the user's account status on the shared handler and reacts to each new status code by
 * showing a dialog, reloading channels or leaving the current screen. The constructor posts the
 * first poll and also handles the status already on the account. run starts a LOAD_USER_STATUS
 * network task, passing this, and userStatusIsLoaded re-checks the status and posts the next poll,
 * so polling continues only while that callback keeps coming. The last handled status is stored so
 * that an unchanged status is not handled again on every poll. clearData detaches the notifier
 * when InAppNotification stops.
 */
package com.priletra.android.generic.tv.app.inappnotification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.App;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.helper.Account;
import com.priletra.android.generic.tv.app.networking.http.NetworkTask;
import com.priletra.android.generic.tv.app.networking.http.ServerSignal;
import com.priletra.android.generic.tv.app.networking.http.UserServerParam;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.UIStructure;

import java.util.concurrent.TimeUnit;

public class MWNotification implements Runnable, View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener{

    /**
     * 60000 ms for normal polling, 5000 ms for status 2.
     */
    private static final long USER_STATUS_UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    private static final long USER_STATUS_UPDATE_INTERVAL_CRITICAL = TimeUnit.SECONDS.toMillis(5);

    private InAppNotification inAppNotification;
    private Account.UserStatus userStatus;
    private Dialog dialog;
    private InAppNotificationCommands inAppNotificationCommands;

    MWNotification(InAppNotification inAppNotification){
        // With a null owner the constructor neither schedules nor checks anything, and the fields
        // stay null.
        if(inAppNotification == null){
            return;
        }
        this.inAppNotification = inAppNotification;
        postDelayed();
        checkUserStatus();
    }

    /**
     * Posts one poll per call; with no account or status nothing is posted and polling pauses
     * until something calls this again. Example: status 2 in account-number UI gives a 5000 ms
     * delay, status 1 gives 60000 ms.
     */
    private void postDelayed(){
        Handler handler = inAppNotification.getHandler();
        Account account = UserServerParam.getAccount();
        if(account == null) return;
        Account.UserStatus userStatus = account.getUserStatus();
        if(userStatus == null){
            return;
        }
        int status = userStatus.getStatus();
        if(handler != null) {
            // status 2 is polled more often than the others
            handler.postDelayed(this, !UIStructure.isIdentificatorAccountNumber() ? 0 :
                    (  status == 2
                    ? USER_STATUS_UPDATE_INTERVAL_CRITICAL
                    : USER_STATUS_UPDATE_INTERVAL
                    ));
        }
    }

    @Override
    public void run() {
        Activity context = App.getCurrentActivity();
        if(context == null){
            return;
        }
        // Skipped when no activity is in front; that poll then never reaches userStatusIsLoaded,
        // so no next poll is posted from it.
        NetworkTask.exec(new UserServerParam(context, ServerSignal.LOAD_USER_STATUS, this), true);
    }

    private void checkUserStatus(){
        if(App.getCurrentActivity() == null){
            return;
        }
        Account account = UserServerParam.getAccount();
        if(account == null){
            return;
        }
        Account.UserStatus userStatus = account.getUserStatus();
        if(userStatus == null){
            return;
        }
        // Equal per UserStatus.equals to the last handled status means nothing changed, so no
        // dialog or command is repeated.
        if(userStatus.equals(this.userStatus)){
            return;
        }
        showUserStatus(userStatus.getStatus(), userStatus.getMessage());
    }

    void showUserStatus(int status, String message){
        try {
            if (inAppNotificationCommands == null) {
                inAppNotificationCommands = new InAppNotificationCommands(inAppNotification);
            }
            Activity context = App.getCurrentActivity();
            if(context == null){
                return;
            }
            // The previous dialog is closed first so only one status dialog is tracked at a time;
            // close handles null.
            inAppNotification.close(dialog);

            // Status 2 is handled entirely by executeCommand and shows no dialog.
            boolean isDeprecated = executeCommand(context, status);
            if(isDeprecated){
                saveCurrentStatus();
                return;
            }

            this.dialog = Util.create(context, 0.6F, true, true, R.layout.user_status);
            TextView userStatusMessage = (TextView)dialog.findViewById(R.id.userStatusMessage);
            View closeUserStatusMessage = dialog.findViewById(R.id.closeUserStatusMessage);
            View actionButton = dialog.findViewById(R.id.actionButton);
            Spanned messageString = null;
            // Status 1 shows notification_1 with both buttons hidden and reloads channels; status
            // 2 would show notification_2 but has already returned above.
            switch (status){
                case 1:
                    messageString = Html.fromHtml(Util.getStrFromRes(context, R.string.notification_1));
                    inAppNotificationCommands.loadChannels(context);
                    Util.hide(closeUserStatusMessage);
                    Util.hide(actionButton);
                    break;
                case 2:
                    messageString = Html.fromHtml(Util.getStrFromRes(context, R.string.notification_2));
                    break;
                default:
                    // This compares against the previous stored status before saveCurrentStatus
                    // overwrites it; leaving status 1 or 2 triggers a channel reload.
                    if(this.userStatus != null && (this.userStatus.getStatus() == 1 || this.userStatus.getStatus() == 2)){
                        inAppNotificationCommands.loadChannels(context);
                    }
                    saveCurrentStatus();
                    return;
            }
            saveCurrentStatus();
            userStatusMessage.setText(messageString);
            closeUserStatusMessage.setTag(status);
            closeUserStatusMessage.setOnClickListener(this);
            actionButton.setTag(status);
            actionButton.setOnClickListener(this);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            inAppNotification.show(dialog);
        }catch (Exception e){
            Util.log(e.toString());
        }
    }

    /**
     * Stores the account's current status object rather than the status parameter; checkUserStatus
     * compares against it.
     */
    private void saveCurrentStatus(){
        Account account = UserServerParam.getAccount();
        if(account == null) return;
        Account.UserStatus userStatus = account.getUserStatus();
        if(userStatus == null) return;
        this.userStatus = userStatus;
    }

    private boolean executeCommand(Activity context, int status){
        // Clears the channel lists, queues a 2 s re-display and finishes the current activity;
        // exceptions are swallowed, and the method still returns true.
        if(status == 2){
            try {
                inAppNotificationCommands.clearChannelsAndSchool();
                inAppNotification.rescheduleMessageForOtherActivity();
                inAppNotificationCommands.goToMainPage(context);
            }catch (Exception e){}
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed for either button; only actionButton goes on to logOut, with
        // restartApp false so nothing is rescheduled.
        this.dialog = inAppNotification.close(dialog);
        switch (v.getId()){
            case R.id.actionButton:
                Activity context = App.getCurrentActivity();
                if(context == null){
                    return;
                }
                InAppNotificationCommands inAppNotificationCommands = new InAppNotificationCommands(inAppNotification);
                inAppNotificationCommands.logOut(context, false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //just listener not needed to do anything
    }

    @Override
    public void onShow(DialogInterface dialog) {
        //just listener not needed to do anything
    }

    /**
     * Re-checks before re-posting, so the next delay is chosen from the freshly loaded status.
     */
    public void userStatusIsLoaded() {
        checkUserStatus();
        postDelayed();
    }

    /**
     * Nulls the owner and the cached status and dialog, detaching this notifier from the stopped
     * InAppNotification.
     */
    void clearData(){
        this.userStatus = null;
        this.dialog = null;
        this.inAppNotification = null;
    }
}
