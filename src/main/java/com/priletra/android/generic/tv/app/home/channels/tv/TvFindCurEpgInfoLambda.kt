/*
 * Background task that looks up the program in the current channel's EPG covering time; when one
 * is found, it hands it to TvFindCurEpgInfoSetLambda on the UI thread.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import com.priletra.android.tools.base.Epg

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class TvFindCurEpgInfoLambda(val tv: TV, val time: Long?) : Function1<AnkoAsyncContext<TV>, Unit> {
    override fun invoke(context: AnkoAsyncContext<TV>) {
        // time must not be null, or this throws before any lookup.
        val tmpEpg = Epg.findEpgByTime(time!!, tv.curChan.epgs)
        if (tmpEpg != null) {
            context.uiThread(TvFindCurEpgInfoSetLambda(this, tmpEpg))
        }
    }
}
