/*
 * Background task that finds the EPG entry of tv.curChan that covers time; when one exists, it
 * posts TvFindCurEpgInfoRunSetLambda to the UI thread.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import com.priletra.android.tools.base.Epg

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class TvFindCurEpgInfoRunLambda(val tv: TV, val time: Long?) : Function1<AnkoAsyncContext<TV>, Unit> {
    override fun invoke(context: AnkoAsyncContext<TV>) {
        val tmpEpg = Epg.findEpgByTime(time!!, tv.curChan.epgs)
        if (tmpEpg != null) {
            context.uiThread(TvFindCurEpgInfoRunSetLambda(this, tmpEpg))
        }
    }
}
