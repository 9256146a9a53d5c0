// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.inter;

/** Page events forwarded by X5WebViewClient and X5WebChromeClient, on the main thread. */
public interface InterWebListener {
    void hindProgressBar();

    /** type: the WebViewClient error code of the failed load. */
    void showErrorView(int type);

    void startProgress(int newProgress);

    void showTitle(String title);

    void onPageFinished(String url);
}
