/*
 * Builds an ACTION_SEND chooser limited to installed apps whose package appears in a static
 * priority list, ordered by that list. setAppOrder fills the list, which every instance shares.
 * noAppToShare must run before share, because it queries the PackageManager and builds the
 * per-package intents. share then sorts those intents, attaches the text and starts the chooser
 * for a result.
 */
package com.priletra.android.tools.additional;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Share {
    private static final String DOCS = "com.google.android.apps.docs";

    public static final String CLIPBOARD = "SendTextToClipboardActivity";
    public static final String DROPBOX = "com.dropbox.android";
    public static final String DROPBOX_MAILBOX = "com.mailboxapp";
    public static final String FACEBOOK_MESSENGER = "com.facebook.orca";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String FACEBOOK_LITE = "com.facebook.lite";
    public static final String GMAIL = "com.google.android.gm";
    public static final String GOOGLE_INBOX = "com.google.android.apps.inbox";
    public static final String GOOGLE_MESSENGER = "com.google.android.apps.messaging";
    public static final String GOOGLE_PLUS = "com.google.android.apps.plus";
    public static final String HANGOUTS = "com.google.android.talk";
    public static final String HTC_MESSENGER = "com.htc.sense.mms";
    public static final String KEEP = "com.google.android.keep";
    public static final String LENOVO_MESSENGER = "com.lenovo.ideafriend";
    public static final String SAMSUNG_MESSENGER = "com.android.mms";
    public static final String SKYPE = "com.skype.raider";
    public static final String SONY_MESSENGER = "com.sonyericsson.conversations";
    public static final String TEXT = "text/plain";
    public static final String VIBER = "com.viber.voip";
    public static final String WHATSAPP = "com.whatsapp";

    /**
     * This is only the initial capacity. The map is keyed by position 0..n-1 of the last order
     * given, and it grows for longer lists.
     */
    public static final int appCount = 20;
    private static final SparseArray<String> appPriority = new SparseArray<>(appCount);

    private final String shareType;
    private final Activity activity;
    private List<ShareUnit> intents;

    public Share(Activity activity, String shareType) {
        this.activity = activity;
        this.shareType = shareType;
    }

    public Share(Activity activity, String shareType, String... appOrder) {
        this(activity, shareType);
        setAppOrder(appOrder);
    }

    /**
     * Each call replaces the whole order, while null keeps the previous one. Elements must be
     * non-null, because equals is called on them.
     */
    public static void setAppOrder(String... appOrder) {
        if (appOrder == null) return;
        appPriority.clear();
        for (int i = 0; i < appOrder.length; i++) {
            String app = appOrder[i];
            // The clipboard target is provided by the Docs package
            if (app.equals(CLIPBOARD)) app = DOCS;
            appPriority.put(i, app);
        }
    }

    public boolean noAppToShare() {
        PackageManager pm = activity.getPackageManager();
        if (pm == null) return true;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareType);
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);
        if(ris.isEmpty()) return true;
        // A fresh list on each pass, so repeated checks don't pile up duplicates. When no activity
        // matches, the method returns early and the previous list is left as it was.
        intents = new ArrayList<>();

        for (ResolveInfo ri : ris)
            checkApp(ri.activityInfo.packageName, ri);

        return intents.isEmpty();
    }

    private void checkApp(String str, ResolveInfo ri) {
        // get(i) relies on the keys being contiguous from 0, as setAppOrder makes them. A package
        // listed twice produces two entries, one for each position.
        for (int i = 0; i < appPriority.size(); i++) {
            String app = appPriority.get(i);
            if (!app.equals(str)) continue;

            // The DOCS package is kept only for the resolved activity whose string form contains
            // CLIPBOARD, so other share targets from that package are skipped.
            if (!app.equals(DOCS)) createIntent(str, i);
            else if (ri.toString().contains(CLIPBOARD)) createIntent(str, i);
        }
    }

    /**
     * Each intent is made explicit to one package and tagged with its priority position for
     * sorting.
     */
    private void createIntent(String str, int i) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareType);
        intent.setPackage(str);
        intents.add(new ShareUnit(i, intent));
    }

    public void share(String text, String title, int requestCode) {
        if (intents == null || intents.size() == 0) return;
        // Ascending index, so apps named earlier in the order come first.
        Collections.sort(intents);
        List<Intent> samples = new ArrayList<>();

        for (ShareUnit shareUnit : intents) {
            Intent intent = shareUnit.getIntent();
            // This writes into the stored intents, so a later share call overwrites the text.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            samples.add(intent);
        }

        // The last, lowest-priority intent becomes the chooser's target and the rest go in as
        // initial intents. With order [A,B,C] all installed, C is the target and A and B are
        // listed first. With one app the extra array is empty.
        Intent firstIntent = samples.remove(samples.size() - 1);
        Intent chooserIntent = Intent.createChooser(firstIntent, title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, samples.toArray(new Parcelable[]{}));
        activity.startActivityForResult(chooserIntent, requestCode);
    }

    /**
     * An inner class, so each instance holds a reference to its Share.
     */
    class ShareUnit implements Comparable<ShareUnit> {
        private int index;
        private Intent intent;

        public ShareUnit(int index, Intent intent) {
            this.index = index;
            this.intent = intent;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        @Override
        public int compareTo(ShareUnit another) {
            if (another == null) return 0;
            // The indices are positions of 0 or more, so the difference cannot overflow. A null
            // argument compares as equal.
            return index - another.index;
        }
    }
}
