package com.priletra.android.generic.tv.app.helper

class TuneHelper {
    companion object {
        private var clickedTime : Long = 0
        private var clickDelta : Long = 500

        /**
         * Debounces clicks across callers, with a 500 ms window from the last accepted click. The
         * first call sets the time and returns false. With an accepted click at t=1000, a call at
         * t=1300 returns true and leaves the time unchanged, while a call at t=1600 returns false
         * and resets it.
         */
        @Synchronized
        fun clickedTooFast(): Boolean {
            if (clickedTime == 0L) {
                clickedTime = System.currentTimeMillis()
            } else {
                return if (System.currentTimeMillis() - clickedTime > clickDelta) {
                    clickedTime = System.currentTimeMillis()
                    false
                } else {
                    true
                }
            }
            return false
        }
    }
}
