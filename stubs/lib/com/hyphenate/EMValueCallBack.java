// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
