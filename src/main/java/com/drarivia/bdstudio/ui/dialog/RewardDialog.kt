/*
 * Shows a full-screen reward popup that may show a leaf count, closes from its close button or a
 * timer, and then tells an optional listener. onCreate schedules the timed close on handler,
 * onDetachedFromWindow drops any pending post, and onDismiss notifies the listener.
 */
package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.lxj.xpopup.impl.FullScreenPopupView

class RewardDialog(
    context: Context,
    private val rewardData: RewardBean,
    private val dialogDismissListener: DialogDismissListener?
) :
    FullScreenPopupView(context) {
    // Posts to the looper of the thread that builds the dialog.
    private val handler = Handler()

    override fun onCreate() {
        super.onCreate()
        // Both leaf views start hidden and appear only when reward_num is not null, e.g. 5 gives
        // "×5".
        findViewById<TextView>(R.id.tv_leafNum).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_leaf).visibility = View.GONE
        if (rewardData.reward_num != null) {
            findViewById<TextView>(R.id.tv_leafNum).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_leaf).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_leafNum).text = "×" + rewardData.reward_num
        }
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener {
            dismiss()
        }
        // Closes on its own after 3000 ms, unless its window goes first (closed, or the host
        // screen destroyed).
        handler.postDelayed({ dismiss() }, 3000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A null token removes every pending post on this handler, not only the auto-close.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs for the button, the timer and any other dismissal, and skips the call when no listener
     * was given.
     */
    override fun onDismiss() {
        super.onDismiss()
        dialogDismissListener?.onEndListener()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_reward
    }
}
