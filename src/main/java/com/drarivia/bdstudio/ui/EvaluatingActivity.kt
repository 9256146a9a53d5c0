/*
 * Shows a web page whose address comes from the "url" intent extra, in an X5 web view with a
 * single column layout and zoom turned off. The on-screen back arrow and the hardware back key
 * unwind in the same order: first close a custom view the chrome client is showing, then step back
 * through the page history, and only then finish the activity. The web view is destroyed with the
 * activity.
 */
package com.drarivia.bdstudio.ui

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drarivia.bdstudio.R
import com.tencent.smtt.sdk.WebSettings
import com.ycbjie.webviewlib.base.X5WebChromeClient
import kotlinx.android.synthetic.main.activity_evaluating.*

class EvaluatingActivity : AppCompatActivity() {
    private var url:String = ""
    private var x5WebChromeClient: X5WebChromeClient?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluating)
        url = intent.extras?.getString("url").toString()
        mWebView.loadUrl(url)
        mWebView.setBackgroundColor(Color.TRANSPARENT) // 设置背景色
        mWebView.background.alpha = 1 // 设置填充透明度 范围：0-255
        mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebView.settings.setSupportZoom(false)
        // Taken after the page starts loading and kept for the back handling; while it is null,
        // that step is skipped and back goes straight to history or finish.
        x5WebChromeClient=mWebView.x5WebChromeClient

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (x5WebChromeClient != null && x5WebChromeClient!!.inCustomView()) {
                    x5WebChromeClient!!.hideCustomView()
                } else {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    } else {
                        finish()
                    }
                }
            }

        })
    }
    // Returning true consumes the key so the system does not also close the activity when only the
    // custom view or history was unwound.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (x5WebChromeClient != null && x5WebChromeClient!!.inCustomView()) {
                x5WebChromeClient!!.hideCustomView()
                return true
            }
            if (mWebView.canGoBack()) {
                mWebView.goBack()
                return true
            }
            finish()
        }
        return false
    }
    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            mWebView.destroy()
        }
    }
}
