// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup is this FrameLayout shown as the content of a full-screen, transparent android.app.Dialog.
 * The first show() inflates getImplLayoutId() into it and calls onCreate(). dismiss() closes the
 * dialog and calls onDismiss() (and onDestroy() when destroyed on dismiss). A tap on the popup's own
 * backdrop dismisses it unless it is full screen; back press dismisses when allowed.
 */
public class BasePopupView extends FrameLayout {
    private boolean backDismiss = true, outsideDismiss = true, destroyOnDismiss, dark;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (outsideDismiss && !isFullScreen()) dismiss();
        });
    }

    /** Options from XPopup.Builder. */
    public BasePopupView setup(boolean backDismiss, boolean outsideDismiss, boolean destroyOnDismiss, boolean dark) {
        this.backDismiss = backDismiss;
        this.outsideDismiss = outsideDismiss;
        this.destroyOnDismiss = destroyOnDismiss;
        this.dark = dark;
        return this;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public BasePopupView show() {
        if (dialog != null) return this;
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (backDismiss) BasePopupView.this.dismiss();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.show();
        // Created while showing, so that a popup may dismiss itself from onCreate().
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
        }
        return this;
    }

    public void dismiss() {
        if (dialog == null) return;
        Dialog d = dialog;
        dialog = null;
        d.dismiss();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (destroyOnDismiss) {
            onDestroy();
            removeAllViews();
            created = false;
        }
    }

    /** A centred, clickable card for the popups built in code; children go in vertically. */
    protected LinearLayout centerBox() {
        setBackgroundColor(0x80000000);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setClickable(true);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(dark ? 0xFF333333 : Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = dp(40);
        addView(box, lp);
        return box;
    }

    /** Adds a TextView showing value to box, in the theme's text colour. */
    protected TextView addText(LinearLayout box, CharSequence value) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(dark ? Color.WHITE : 0xFF333333);
        box.addView(view);
        return view;
    }

    protected int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
