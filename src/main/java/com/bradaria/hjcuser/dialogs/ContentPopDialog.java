package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * A full-screen immersive card showing a server text (tv_content) with a sure button (btn_sure) and,
 * where the layout has one, a cancel button (btn_cancel); tapping outside the card (rl_root) closes
 * it without a choice. SystemNoticeDialog, CancelOrderRulesDialog, SureRefundTicketPopDialog and
 * SureTicketChangesPopDialog are this card with their own layouts and builders.
 */
public abstract class ContentPopDialog extends Dialog {
    private Context context;
    private int layoutId;
    private String contentString;

    /** The context must be an Activity, because onCreate and onDiss cast it. */
    protected ContentPopDialog(@NonNull Context context, int layoutId, String contentString) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.layoutId = layoutId;
        this.contentString = contentString;
    }

    /** The sure button was tapped; the dialog is already dismissed. */
    protected void onSure() {
    }

    /** The cancel button was tapped; the dialog is already dismissed. */
    protected void onCancel() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        ImmersionBar.with((Activity) context, this).init();
        initView();
    }

    /**
     * Releases the ImmersionBar state set up in onCreate for this Activity and dialog pair.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    private void initView() {
        TextView tv_content = findViewById(R.id.tv_content);
        // Long texts scroll inside the card. The server text may carry HTML; plain line breaks
        // are kept as breaks.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(contentString)) {
            tv_content.setText(Html.fromHtml(contentString.replace("\n", "<br>")));
        }
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View btn_cancel = findViewById(R.id.btn_cancel);
        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onCancel();
                }
            });
        }
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSure();
            }
        });
    }

    @Override
    public void show() {
        // Show without focus so the system bars are not revealed, then apply immersive mode and
        // give focus back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
