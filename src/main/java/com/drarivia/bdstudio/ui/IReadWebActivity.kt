/*
 * Loads the url extra into an X5WebView and lets Back step through the page history before it
 * closes the screen.
 */
package com.drarivia.bdstudio.ui

import android.widget.ImageView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.ycbjie.webviewlib.view.X5WebView

/**
 * Shows the page in "url". IReaderActivity also passes the book "id" and its "pointId".
 */
class IReadWebActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_i_read_web
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Without a url extra nothing is loaded.
        intent.extras?.getString("url")?.let { findViewById<X5WebView>(R.id.mWebView).loadUrl(it) }
    }

    override fun onBackPressed() {
        val webView = findViewById<X5WebView>(R.id.mWebView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy, while the activity is still intact.
        findViewById<X5WebView>(R.id.mWebView).destroy()
        super.onDestroy()
    }
}
