// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;

/** A spinner with a title in a centred card. */
public class LoadingPopupView extends BasePopupView {
    private final CharSequence title;

    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate() {
        LinearLayout box = centerBox();
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(getContext()));
        addText(box, title);
    }
}
