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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Ticket change confirmation: shows the change notice text and reports the user's choice
 * through OnSelectLisener. Built only through Builder.
 */
public class SureTicketChangesPopDialog extends Dialog {
    private Context context;
    private String contentString;
    private OnSelectLisener mOnSelectLisener;

    public interface OnSelectLisener {
        void onSure();

        void onCancel();
    }

    /**
     * Built only through Builder. The context must be an Activity, because onCreate and onDiss
     * cast it.
     */
    private SureTicketChangesPopDialog(@NonNull Context context, String contentString, OnSelectLisener onSelectLisener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.contentString = contentString;
        this.mOnSelectLisener = onSelectLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sure_ticket_changes_pop);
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

    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    private void initView() {
        RelativeLayout rl_root = findViewById(R.id.rl_root);
        TextView tv_content = findViewById(R.id.tv_content);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        Button btn_sure = findViewById(R.id.btn_sure);
        // Long texts scroll inside the card. The server text may carry HTML; plain line breaks
        // are kept as breaks.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(contentString)) {
            tv_content.setText(Html.fromHtml(contentString.replace("\n", "<br>")));
        }
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the card closes the dialog without calling the listener.
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSelectLisener != null) {
                    mOnSelectLisener.onCancel();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSelectLisener != null) {
                    mOnSelectLisener.onSure();
                }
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

    public static class Builder {
        private Context mContext;
        private String contentString;
        private OnSelectLisener onSelectLisener;

        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setContentString(String contentString) {
            this.contentString = contentString;
            return this;
        }

        public Builder setOnSelectLisener(OnSelectLisener onSelectLisener) {
            this.onSelectLisener = onSelectLisener;
            return this;
        }

        public SureTicketChangesPopDialog build() {
            return new SureTicketChangesPopDialog(mContext, contentString, onSelectLisener);
        }
    }
}
