// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.base;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ycbjie.webviewlib.inter.InterWebListener;
import com.ycbjie.webviewlib.view.X5WebView;

/** Installs the page-side bridge when a page has loaded and forwards page events to the listener. */
public class X5WebViewClient extends WebViewClient {
    private final X5WebView webView;
    private InterWebListener listener;

    public X5WebViewClient(X5WebView webView) {
        this.webView = webView;
    }

    public void setWebListener(InterWebListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
        if (listener != null) listener.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) listener.showErrorView(errorCode);
    }
}
