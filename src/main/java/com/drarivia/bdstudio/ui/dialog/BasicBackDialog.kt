/*
 * Shows a full-screen confirmation dialog. The ok icon calls the listener's onEvent and then
 * dismisses, while the cancel and close icons only dismiss.
 */
package com.drarivia.bdstudio.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.OrderView
import com.lxj.xpopup.impl.FullScreenPopupView

class BasicBackDialog(activity: Activity, private val onEventListener: OnEventListener):FullScreenPopupView(activity),OrderView {


    override fun onCreate() {
        super.onCreate()
        // onEvent runs before dismiss, so the listener acts while the dialog is still showing.
        findViewById<ImageView>(R.id.iv_ok).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onEventListener?.onEvent()
                dismiss()
            }
        })
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }


    /**
     * Supplies dialog_basic_back, the layout with the ok, cancel and close icons bound in
     * onCreate.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_basic_back
    }


}
