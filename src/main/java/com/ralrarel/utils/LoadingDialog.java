/*
 * A loading dialog tied to one BaseActivity: getInstance stores it in the activity's loadingDialog
 * field and returns that same object on later calls, so callers going through it share one dialog
 * per activity. onCreate builds the view in code on the first show, and show and dismiss are
 * guarded so repeated or late calls do nothing instead of failing.
 */
package com.ralrarel.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarel.base.BaseActivity;

/**
 * The "loading" box one BaseActivity shows while a request runs (kept in its loadingDialog field).
 */
public class LoadingDialog extends Dialog {
    private final BaseActivity activity;

    private LoadingDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** The activity's dialog, made on first use; null without an activity. */
    public static LoadingDialog getInstance(BaseActivity activity) {
        if (activity == null) {
            return null;
        }
        if (activity.loadingDialog == null) {
            activity.loadingDialog = new LoadingDialog(activity);
        }
        return activity.loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(20);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The 0xCC alpha makes the box a mostly opaque black panel behind the spinner and the
        // text.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        box.setBackground(background);
        box.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setPadding(0, dp(8), 0, 0);
        box.addView(text);
        setContentView(box);
        // A transparent window background leaves only the rounded box visible instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close it; the back key still cancels it, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }

    private int dp(float value) {
        // Converts dp to pixels for this screen; the cast truncates, e.g. 20dp at density 1.33
        // gives 26.6 and then 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /** Shows the dialog unless it is already up or the activity is going away. */
    @Override
    public void show() {
        // isShowing stops a second show from stacking, and a finishing activity's window can no
        // longer take a dialog.
        if (!isShowing() && !activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is already gone
            }
        }
    }
}
