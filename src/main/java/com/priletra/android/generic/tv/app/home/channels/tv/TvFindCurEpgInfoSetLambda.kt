/*
 * Runs on the UI thread with the matched program. It resets the seek bar only when curEpg changes,
 * then always refreshes the EPG info and seek position.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import com.priletra.android.tools.base.Epg

internal class TvFindCurEpgInfoSetLambda(private val outer: TvFindCurEpgInfoLambda, private val tmpEpg: Epg) : Function1<TV, Unit> {
    override fun invoke(tv: TV) {
        val time = outer.time
        with(outer.tv) {
            if (curEpg != tmpEpg) {
                curEpg = tmpEpg
                initSeekBar(curEpg)
            }
            initEpgInfo(curEpg)
            // curEpg is non-null here because it was just set to the match or already equalled it.
            // For example, a time of 5,000 and a start of 2,000 give progress 3,000.
            setSeekBarProgress((time!! - curEpg!!.startTime).toInt())
        }
    }
}
