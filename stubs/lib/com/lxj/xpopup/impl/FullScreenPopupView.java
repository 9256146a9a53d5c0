// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/** Fills the screen with its layout; taps on it never dismiss it by themselves. */
public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
