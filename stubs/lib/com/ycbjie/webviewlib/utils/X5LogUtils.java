// Stand-in for the unserved YCWebView library (com.ycbjie.webviewlib): only the members the app calls.
package com.ycbjie.webviewlib.utils;

import android.util.Log;

public final class X5LogUtils {
    private static volatile boolean isLog = true;

    private X5LogUtils() {
    }

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void d(String msg) {
        if (isLog) Log.d("X5WebView", msg);
    }
}
