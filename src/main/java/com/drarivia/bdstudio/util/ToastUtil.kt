/*
 * Shows short toasts through one context set by init. The previous toast is cancelled first, so
 * only the latest message stays on screen.
 */
package com.drarivia.bdstudio.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    private lateinit var context: Context
    private var toast: Toast? = null
    fun init(context: Context){
        ToastUtil.context = context
    }

    fun showToastOne(content: String?) {
        // init must run before any toast, and null content is silently ignored.
        if (!::context.isInitialized)
            throw NullPointerException("ToastUtil没有初始化")
        content?:return
        if(toast ==null) toast = Toast.makeText(context, "" + content, Toast.LENGTH_SHORT)
        else{
            toast!!.cancel()
            toast = Toast.makeText(context, "" + content, Toast.LENGTH_SHORT)
        }
        toast!!.show()
    }
}
