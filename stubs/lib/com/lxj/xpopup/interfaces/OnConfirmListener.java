// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
