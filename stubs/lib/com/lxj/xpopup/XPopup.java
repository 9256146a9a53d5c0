// Stand-in for the unserved com.lxj:xpopup library: only the members the app calls.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

/**
 * Builder keeps only the back, outside-tap, destroy-on-dismiss and dark-theme options and hands
 * them to each popup through BasePopupView.setup; the confirm, list and image popups are built as
 * plain views in code.
 */
public class XPopup {
    /**
     * Collects options and builds popups. Shadow, soft input, keyboard, drag and animation options
     * only change looks on a device and are accepted without effect here.
     */
    public static class Builder {
        private final Context context;
        private boolean backDismiss = true, outsideDismiss = true, destroyOnDismiss, dark;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasStatusBarShadow(boolean value) {
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            return this;
        }

        public Builder moveUpToKeyboard(boolean value) {
            return this;
        }

        public Builder enableDrag(boolean value) {
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            outsideDismiss = value;
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            backDismiss = value;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean value) {
            destroyOnDismiss = value;
            return this;
        }

        public Builder isDarkTheme(boolean value) {
            dark = value;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return popup.setup(backDismiss, outsideDismiss, destroyOnDismiss, dark);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            return (LoadingPopupView) asCustom(new LoadingPopupView(context, title));
        }

        /** Title, content, then cancel and confirm buttons; either button closes the popup. */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                CharSequence confirmText, OnConfirmListener confirm, OnCancelListener cancel, boolean isHideCancel) {
            return asCustom(new BasePopupView(context) {
                @Override
                protected void onCreate() {
                    LinearLayout box = centerBox();
                    addText(box, title);
                    addText(box, content);
                    LinearLayout row = new LinearLayout(getContext());
                    Button no = new Button(getContext());
                    no.setText(cancelText);
                    no.setOnClickListener(v -> {
                        if (cancel != null) cancel.onCancel();
                        dismiss();
                    });
                    if (!isHideCancel) row.addView(no, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    Button yes = new Button(getContext());
                    yes.setText(confirmText);
                    yes.setOnClickListener(v -> {
                        if (confirm != null) confirm.onConfirm();
                        dismiss();
                    });
                    row.addView(yes, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    box.addView(row);
                }
            });
        }

        /** Title and one row per entry; a tap reports (position, text) and closes the popup. */
        public BasePopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return asCustom(new BasePopupView(context) {
                @Override
                protected void onCreate() {
                    LinearLayout box = centerBox();
                    addText(box, title);
                    for (int i = 0; i < data.length; i++) {
                        int position = i;
                        TextView item = addText(box, data[i]);
                        item.setPadding(0, dp(12), 0, dp(12));
                        item.setOnClickListener(v -> {
                            if (listener != null) listener.onSelect(position, data[position]);
                            dismiss();
                        });
                    }
                }
            });
        }

        /** One image on bgColor, filled by the loader; a tap anywhere closes it. */
        public BasePopupView asImageViewer(ImageView srcView, Object url, boolean isInfinite, int placeholderColor,
                int placeholderStroke, int placeholderRadius, boolean isShowSaveBtn, int bgColor,
                XPopupImageLoader loader) {
            // This stub ignores srcView, isInfinite, the three placeholder values and
            // isShowSaveBtn, and shows only one image. The library shows a save button when
            // isShowSaveBtn is true.
            return asCustom(new BasePopupView(context) {
                @Override
                protected void onCreate() {
                    setBackgroundColor(bgColor);
                    ImageView image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setOnClickListener(v -> dismiss());
                    addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (loader != null) loader.loadImage(0, url, image);
                }
            });
        }
    }
}
