// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** Puts its layout at the bottom over a dim backdrop; a tap on the backdrop dismisses. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        setBackgroundColor(0x80000000);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity = Gravity.BOTTOM;
            child.setClickable(true);
        }
    }
}
