// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
