/*
 * Asks the user to confirm cancelling an immediate order in a full-screen, transparent, immersive
 * dialog. The Builder gathers a context and an OnCancelOrderListener and build creates the dialog;
 * the caller then shows it. The cancel button dismisses and then calls the listener, while the
 * other button and any tap on the root view only dismiss. ImmersionBar is set up in onCreate and
 * torn down by the dismiss listener, and both casts require the context to be an Activity.
 */
package com.bradaria.hjcuser.newversion.immediateOrder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradaria.hjcuser.R;
import com.gyf.immersionbar.ImmersionBar;

public class CancelmmediateOrderDialog extends Dialog {

    private RelativeLayout rlRootView;
    private Button btnLetMeThink;
    private Button btnCancelOrder;
    private Context context;

    /**
     * May be null; the cancel button checks before calling it.
     */
    private OnCancelOrderListener listener;

    public interface OnCancelOrderListener {
        void onCancel();
    }

    private CancelmmediateOrderDialog(@NonNull Context context, OnCancelOrderListener listener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cance_immediate_order);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is MATCH_PARENT on both axes, so the root view covers the screen and a tap anywhere
        // on it outside the buttons closes the dialog.
        getWindow().setLayout(-1, -1);
        getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // Casts the context to Activity, so the builder must be given an Activity, as
        // WaitingForOrderActivity does.
        ImmersionBar.with((Activity) context, this).init();
        initView();
    }

    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    private void initView() {
        rlRootView = (RelativeLayout) findViewById(R.id.rlRootView);
        btnLetMeThink = (Button) findViewById(R.id.btnLetMeThink);
        btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
        rlRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelmmediateOrderDialog.this.dismiss();
            }
        });

        btnLetMeThink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelmmediateOrderDialog.this.dismiss();
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so any dialog the listener opens is
                // not stacked under this one.
                CancelmmediateOrderDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Every way of closing, buttons, backdrop, back key or outside touch, ends here, so the
        // ImmersionBar from onCreate is always released.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDiss();
            }
        });
    }

    @Override
    public void show() {
        // The window is shown unfocusable, given the immersive flags, and only then made
        // focusable, so the flags are in place before the window takes focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        // These system UI flags exist only from KitKat on; older devices show the dialog with
        // normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    /**
     * Holds the context and listener until build, which hands both to the private constructor;
     * build does not show the dialog.
     */
    public static class Builder {
        private OnCancelOrderListener onSelectLisener;
        private Context mContext;

        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setOnSelectLisener(OnCancelOrderListener onSelectLisener) {
            this.onSelectLisener = onSelectLisener;
            return this;
        }

        public CancelmmediateOrderDialog build() {
            CancelmmediateOrderDialog dialog = new CancelmmediateOrderDialog(mContext, onSelectLisener);
            return dialog;
        }
    }

}
