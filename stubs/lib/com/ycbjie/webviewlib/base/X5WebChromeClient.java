// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.inter.InterWebListener;

/**
 * Forwards progress (hindProgressBar at 100) and titles to the listener, and shows a page's
 * full-screen view (e.g. a video) over the activity until hideCustomView.
 */
public class X5WebChromeClient extends WebChromeClient {
    private final WebView webView;
    private InterWebListener listener;
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customCallback;

    public X5WebChromeClient(WebView webView) {
        this.webView = webView;
    }

    public void setWebListener(InterWebListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener == null) return;
        listener.startProgress(newProgress);
        if (newProgress >= 100) listener.hindProgressBar();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) listener.showTitle(title);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        Activity activity = activity(webView.getContext());
        if (customView != null || activity == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) parent.removeView(customView);
        customView = null;
        customCallback.onCustomViewHidden();
        customCallback = null;
    }

    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        onHideCustomView();
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
