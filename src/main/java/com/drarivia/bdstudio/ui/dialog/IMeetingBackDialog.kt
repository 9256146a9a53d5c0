/*
 * Full-screen confirmation with two buttons: the exit icon calls onEventListener.onEvent() and
 * then closes, while the cancel icon just closes with no event.
 */
package com.drarivia.bdstudio.ui.dialog

import android.app.Activity
import android.widget.ImageView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.OrderView
import com.lxj.xpopup.impl.FullScreenPopupView

class IMeetingBackDialog(
    activity: Activity,
    private var onEventListener: OnEventListener
) : FullScreenPopupView(activity),
    OrderView {
    override fun onCreate() {
        super.onCreate()
        // The event fires before dismiss, so the listener runs while the popup is still showing.
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            onEventListener?.onEvent()
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_imeeting_back
    }

}
