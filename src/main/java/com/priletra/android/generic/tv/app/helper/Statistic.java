/*
 * Captures the id of the played channel; a null channel leaves contentId at its default of 0.
 */
package com.priletra.android.generic.tv.app.helper;

import android.app.Activity;

import com.priletra.android.tools.PlayMode;
import com.priletra.android.tools.base.Channel;

public class Statistic {
    private int contentId;
    private PlayMode playMode;

    public Statistic(Channel content) {
        if(content ==null)
            return;

        this.contentId = content.getId();

    }

    public int getContentId() {
        return contentId;
    }

    public static void collectData(Activity activity, Channel content) {
    }
}
