/*
 * Pins the behaviour of Time's conversions, the date picker's month grids, Util's preferences and
 * string helpers, and VodContent's choice of quality. Months passed to Time.getUTCDateTime are
 * zero-based, as T shows: 2 is March. The tests share no state beyond the Robolectric application
 * context.
 */
package com.priletra.android.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletra.android.tools.base.vod.VodContent;
import com.priletra.android.tools.customui.PriletraTVDatePicker;
import com.priletra.android.tools.base.vod.VodContentQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that Time, Util, VodContent and the date picker carry for the rest of the app. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    // 2024-03-05 (a Tuesday) 10:07:09 UTC
    private static final long T = Time.getUTCDateTime(2024, 2, 5, 10, 7, 9);

    @Test
    public void timeFieldsAndPriletraTimeConversions() {
        // T is 1709633229000 ms since the epoch.
        assertEquals(1709633229000L, T);
        // The 450 ms are dropped. The fields are hour 10, minute 7, year 2024, month 2
        // (zero-based), day 5, second 9, and 3 for the Tuesday.
        assertArrayEquals(new int[]{10, 7, 2024, 2, 5, 9, 3}, Time.getTime(T + 450));
        long p = Time.convertOriginalToPriletra(T + 450);
        // Packs year<<48, the month one-based (3 for March), day<<32, hour<<24, minute<<16 and
        // second<<8; the milliseconds are lost.
        assertEquals((2024L << 48) | (3L << 40) | (5L << 32) | (10L << 24) | (7L << 16) | (9L << 8), p);
        // Unpacking gives T, not T + 450, because the milliseconds were dropped.
        assertEquals(T, Time.convertPriletraToOrigin(p));
        assertEquals(T + 86400000L, Time.getShiftedTimeByOneDay(T, 1));
    }

    /** May 2026 begins on a Friday, June on a Monday and July on a Wednesday; weeks begin on Monday. */
    @Test
    public void datePickerNumbersEachMonthFromItsFirstWeekday() {
        PriletraTVDatePicker picker = new PriletraTVDatePicker(RuntimeEnvironment.getApplication());
        // Month 5 is June 15, 2026, and the picker shows May, June and July as children 0 to 2.
        picker.show(Time.getUTCDateTime(2026, 5, 15, 12, 0, 0));
        ViewGroup may = (ViewGroup) picker.getChildAt(0), june = (ViewGroup) picker.getChildAt(1), july = (ViewGroup) picker.getChildAt(2);
        // Cell index is the weekday offset plus day minus 1. For May, Friday gives offset 4, so
        // cells 0 to 3 are hidden, cell 4 is "1" and cell 34 is "31".
        assertEquals(View.INVISIBLE, may.getChildAt(3).getVisibility());
        assertEquals("1", day(may, 4));
        assertEquals("31", day(may, 34));
        // June starts on a Monday, so offset 0: cell 0 is "1" and cell 29 is "30".
        assertEquals("1", day(june, 0));
        assertEquals("30", day(june, 29));
        // July starts on a Wednesday, so offset 2 and cell 32 is "31".
        assertEquals(View.INVISIBLE, july.getChildAt(1).getVisibility());
        assertEquals("1", day(july, 2));
        assertEquals("31", day(july, 32));
    }

    @Test
    public void preferencesKeepStringsAndNumbersUntilRemoved() {
        Context c = RuntimeEnvironment.getApplication();
        // A key that is absent gives back the default.
        assertEquals("def", Util.get(c, "APP_LANGUAGE", "def"));
        Util.add(c, "APP_LANGUAGE", "en");
        Util.add(c, "CONTENT_ITEM_VIEW", 4);
        assertEquals("en", Util.get(c, "APP_LANGUAGE", "def"));
        assertEquals(4, Util.get(c, "CONTENT_ITEM_VIEW", 2));
        Util.remove(c, "APP_LANGUAGE");
        // After remove, even a null default comes back.
        assertNull(Util.get(c, "APP_LANGUAGE", null));
    }

    @Test
    public void stringChecksPaddingAndPasswordHash() {
        assertTrue(Util.isEmptyOrNull(null) && Util.isEmptyOrNull(""));
        // isEmptyOrNull treats the literal "null" as text; isEmptyOrNullOrNullStr treats it as
        // empty.
        assertFalse(Util.isEmptyOrNull("null"));
        assertTrue(Util.isEmptyOrNullOrNullStr("null"));
        assertFalse(Util.isEmptyOrNullOrNullStr("x"));
        assertEquals("07", Util.format02(7));
        assertEquals("12", Util.format02(12));
        // The hash is a 32-character lowercase hex MD5.
        assertEquals("cc03e747a6afbbcbf8be7668acfebee5", Util.getMD5Encode("test123"));
    }

    @Test
    public void qualityFollowsThePreferenceElseTheFirstListed() {
        VodContent content = new VodContent();
        // With no qualities listed, getQuality gives null.
        assertNull(content.getQuality("HD"));
        VodContentQuality sd = quality(1), hd = quality(2);
        content.getQualities().add(sd);
        content.getQualities().add(hd);
        assertSame(hd, content.getQuality("HD"));
        // The lookup by "HD" leaves hd as the current quality.
        assertSame(hd, content.getCurrentQuality());
        // An unknown name or null falls back to the first quality listed, sd.
        assertSame(sd, content.getQuality("4K"));
        assertSame(sd, content.getQuality(null));
    }

    /**
     * Sets only the type; the test expects type 2 to match "HD".
     */
    private static VodContentQuality quality(int type) {
        VodContentQuality q = new VodContentQuality();
        q.setType(type);
        return q;
    }

    private static String day(ViewGroup month, int cell) {
        return ((TextView) month.getChildAt(cell)).getText().toString();
    }
}
