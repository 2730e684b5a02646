/*
 * Pulls a numeric id and a time string from an Intent, and publishes the last instance built in a
 * static slot that getData, isEmpty and clear share. The id comes either from a "pos" extra shaped
 * "id:time" or from the URI query. Whatever is found is then removed from the intent, so parsing
 * the same intent again yields nothing.
 */
package com.priletra.android.tools.additional;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.priletra.android.tools.Util;

public class DeepLink {
    private static DeepLink data = null;
    private int id = -1;

    public DeepLink(Intent intent) {
        extractData(intent);
        // The slot is set even when nothing was parsed, so isEmpty turns false after any
        // construction and getId then returns -1.
        data = this;
    }

    private void extractData(Intent intent) {
        if (intent == null) return;
        // Any extras bundle, even one without "pos", means the URI data is never examined.
        if (intent.getExtras() != null) extractFromBundle(intent);
        else extractFromData(intent);
    }

    private void extractFromBundle(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        final String link = bundle.getString("pos");
        if (link == null) return;
        String[] parts = link.split(":");

        try {
            // A value like "7" splits into one part, so parts[1] throws; this is logged and the
            // extra stays. Number errors from setData are also caught here.
            setData(parts[0], parts[1]);
            intent.removeExtra("pos");
        } catch (Exception e) {
            Util.log("Problem in extractFromBundle: " + e.toString());
        }
    }

    private void extractFromData(Intent intent) {
        Uri uri = intent.getData();

        if (uri == null) return;

        String query = uri.getQuery();
        if (query == null) return;
        String[] subData = query.split(":");
        String idText;
        String timeText;

        try {
            // The first four characters of the query's first segment are dropped before the id is
            // read, so "abcd15:..." yields "15".
            idText = subData[0].substring(4);
            timeText = subData[1];
        } catch (Exception e) {
            return;
        }

        // This call is outside the try, so a bad number here propagates out of the constructor.
        setData(idText, timeText);
        // An empty Uri replaces the data, so a later pass sees a null query and stops.
        intent.setData(new Uri.Builder().build());
    }

    private void setData(final String idText, final String timeText) {
        // An empty or null id leaves id at -1.
        if (idText != null && idText.length() > 0)
            id = Integer.parseInt(idText);

        // A non-empty time shorter than 14 characters throws at the substring calls below.
        if (timeText == null || timeText.length() <= 0) return;

        // Time is expected as yyyyMMddHHmmss; the parts are only parsed, not stored
        String yearText = timeText.substring(0, 4);
        String monthText = timeText.substring(4, 6);
        String dayText = timeText.substring(6, 8);
        String hourText = timeText.substring(8, 10);
        String minuteText = timeText.substring(10, 12);
        String secondText = timeText.substring(12, 14);

        int year = Integer.parseInt(yearText);
        int month = Integer.parseInt(monthText);
        int day = Integer.parseInt(dayText);
        int hour = Integer.parseInt(hourText);
        int minute = Integer.parseInt(minuteText);
        int second = Integer.parseInt(secondText);
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return -1;
    }

    public static DeepLink getData() {
        return data;
    }

    /**
     * True before the first construction and again after clear.
     */
    public static boolean isEmpty(){
        return data == null;
    }

    public static void clear() {
        data = null;
    }
}
