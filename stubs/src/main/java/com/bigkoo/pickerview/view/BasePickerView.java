// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.BasePickerView): shows a picker's
// panel either in a Dialog at the bottom of the screen (isDialog) or over the activity's content on a
// dimmed backdrop (a tap on the backdrop or Back dismisses it), and builds the default
// "取消 / 确定" title bar.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public class BasePickerView {

    static final String TAG_SUBMIT = "submit";
    static final String TAG_CANCEL = "cancel";

    protected final Context context;
    protected final PickerOptions mPickerOptions;
    /** Holds the picker's own layout or the custom one. */
    protected final FrameLayout contentContainer;
    /** The view whose click confirmed the choice (null when returnData() is called by the app). */
    protected View clickView;

    private FrameLayout overlay;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
        contentContainer = new FrameLayout(context);
        contentContainer.setClickable(true);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (mPickerOptions.isDialog) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(contentContainer);
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            dialog.show();
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(context);
            overlay.setBackgroundColor(0x60000000);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            overlay.setFocusable(true);
            overlay.setFocusableInTouchMode(true);
            overlay.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        return true;
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            overlay.addView(contentContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The panel is added to the activity's content view and appears and goes at once, with no
        // animation, unlike Android-PickerView, which slides the panel in from the bottom and
        // removes it only after its exit animation ends.
        ViewGroup decor = ((Activity) context).findViewById(android.R.id.content);
        decor.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.requestFocus();
    }

    public boolean isShowing() {
        if (mPickerOptions.isDialog) {
            return dialog != null && dialog.isShowing();
        }
        return overlay != null && overlay.getParent() != null;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /** A bar with "取消" (tag cancel) on the left and "确定" (tag submit) on the right. */
    View newTitleBar(View.OnClickListener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xfff5f5f5);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newBarButton("取消", TAG_CANCEL, listener, density);
        TextView submit = newBarButton("确定", TAG_SUBMIT, listener, density);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        return bar;
    }

    private TextView newBarButton(String text, String tag, View.OnClickListener listener, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTag(tag);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xff057dff);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        button.setPadding(pad, 0, pad, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setOnClickListener(listener);
        return button;
    }
}
