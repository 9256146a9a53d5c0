// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.base.X5WebChromeClient;
import com.ycbjie.webviewlib.base.X5WebViewClient;
import com.ycbjie.webviewlib.inter.BridgeHandler;
import com.ycbjie.webviewlib.utils.X5LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with JavaScript on, its own X5WebViewClient/X5WebChromeClient and a JS bridge.
 * Page side: the object X5Bridge, present from page start, with
 * X5Bridge.callHandler(name, data, callbackId); and, once the page has loaded,
 * window.WebViewJavascriptBridge.callHandler(name, data, function (reply) {...}) on top of it.
 * The call runs the handler registered under name (else the default handler) on the main
 * thread; its CallBackFunction reply goes to the page's function.
 */
public class X5WebView extends WebView {
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var c={},n=0;"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='cb'+(++n);c[id]=cb;}"
            + "X5Bridge.callHandler(name,data==null?'':(typeof data==='string'?data:JSON.stringify(data)),id);},"
            + "_reply:function(id,r){var cb=c[id];delete c[id];if(cb)cb(r);}};})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    private X5WebViewClient x5WebViewClient;
    private X5WebChromeClient x5WebChromeClient;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        x5WebViewClient = new X5WebViewClient(this);
        x5WebChromeClient = new X5WebChromeClient(this);
        setWebViewClient(x5WebViewClient);
        setWebChromeClient(x5WebChromeClient);
        addJavascriptInterface(new Bridge(), "X5Bridge");
    }

    public X5WebViewClient getX5WebViewClient() {
        return x5WebViewClient;
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) handlers.put(name, handler);
    }

    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Defines window.WebViewJavascriptBridge in the loaded page (X5WebViewClient calls it). */
    public void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void dispatch(String name, String data, String callbackId) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) handler = defaultHandler;
        X5LogUtils.d("bridge call " + name + (handler == null ? " (no handler)" : ""));
        if (handler == null) return;
        handler.handler(data, reply -> {
            if (callbackId == null || callbackId.isEmpty()) return;
            String js = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._reply("
                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply == null ? "" : reply) + ")";
            main.post(() -> evaluateJavascript(js, null));
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void callHandler(String name, String data, String callbackId) {
            main.post(() -> dispatch(name, data, callbackId));
        }
    }
}
