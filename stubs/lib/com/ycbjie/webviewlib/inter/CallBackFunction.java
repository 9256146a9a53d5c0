// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.inter;

public interface CallBackFunction {
    void onCallBack(String data);
}
