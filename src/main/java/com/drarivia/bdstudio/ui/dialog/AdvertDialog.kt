/*
 * Shows a full-screen popup with an advert image loaded by Glide from the bean's advert field. The
 * close icon only dismisses the popup, while tapping the image dismisses it and also fires
 * onEvent. Dismissal from any source ends in onDismiss, which reports onDialogDismiss, so tapping
 * the image produces both callbacks.
 */
package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.AdvertBean
import com.drarivia.bdstudio.event.OnEventListener
import com.bumptech.glide.Glide
import com.lxj.xpopup.impl.FullScreenPopupView

class AdvertDialog (context: Context,advertBean:AdvertBean,onEventListener: OnEventListener) : FullScreenPopupView(context) {
    private var onEventListener: OnEventListener?
    private var advertBean: AdvertBean
    init {
        this.advertBean = advertBean
        this.onEventListener = onEventListener
    }
    override fun onCreate() {
        super.onCreate()

        // The image request is tied to the global context, not to this popup's view.
        Glide.with(GLOBAL_CONTEXT)
            .load(advertBean.advert)
            .into(findViewById<ImageView>(R.id.iv_advert))
        
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener(View.OnClickListener {
            dismiss()
        })
        findViewById<ImageView>(R.id.iv_advert).setOnClickListener(View.OnClickListener {
            dismiss()
            onEventListener?.onEvent()
        })
    }

    override fun onDismiss() {
        super.onDismiss()
        onEventListener?.onDialogDismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_advert
    }
}
