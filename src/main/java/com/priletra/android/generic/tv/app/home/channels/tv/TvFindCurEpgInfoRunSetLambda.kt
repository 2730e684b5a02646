/*
 * Runs on the UI thread after a match. When the program changed, it swaps curEpg and
 * re-initialises the seek bar. It then always refreshes the info panel and sets progress.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import com.priletra.android.tools.base.Epg

internal class TvFindCurEpgInfoRunSetLambda(private val outer: TvFindCurEpgInfoRunLambda, private val tmpEpg: Epg) : Function1<TV, Unit> {
    override fun invoke(it: TV) {
        val time = outer.time
        with(outer.tv) {
            if (outer.tv.curEpg != tmpEpg) {
                outer.tv.curEpg = tmpEpg
                initSeekBar(outer.tv.curEpg)
            }
            initEpgInfo(curEpg)
            // Progress is the time elapsed since the program started, in the units of time: a time
            // of 1,000,500 and a startTime of 1,000,000 give 500.
            setSeekBarProgress((time!! - curEpg!!.startTime).toInt())
        }
    }
}
