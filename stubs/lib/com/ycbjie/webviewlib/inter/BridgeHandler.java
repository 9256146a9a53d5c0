// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.inter;

/** Answers a page's call: data is what the page sent, function carries the reply back to it. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
