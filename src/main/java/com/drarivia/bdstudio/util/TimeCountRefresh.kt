/*
 * Wraps Android's CountDownTimer and forwards each tick and the finish to at most one progress and
 * one finish listener, each replaced by its setter. A listener set after start() still gets the
 * later events; events before any listener is set are dropped.
 */
package com.drarivia.bdstudio.util

import android.os.CountDownTimer

/** A CountDownTimer that reports each tick's remaining time and its finish to the set listeners. */
class TimeCountRefresh(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {

    interface OnTimerProgressListener {
        fun onTimerProgress(timeLong: Long)
    }

    interface OnTimerFinishListener {
        fun onTimerFinish()
    }

    private var progressListener: OnTimerProgressListener? = null
    private var finishListener: OnTimerFinishListener? = null

    fun setOnTimerProgressListener(listener: OnTimerProgressListener) {
        progressListener = listener
    }

    fun setOnTimerFinishListener(listener: OnTimerFinishListener) {
        finishListener = listener
    }

    /**
     * The value counts down toward zero, e.g. about 3000 then 2000 with a 1000 ms interval.
     */
    override fun onTick(millisUntilFinished: Long) {
        progressListener?.onTimerProgress(millisUntilFinished)
    }

    override fun onFinish() {
        finishListener?.onTimerFinish()
    }
}
