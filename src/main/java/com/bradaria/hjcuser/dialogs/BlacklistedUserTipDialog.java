/*
 * Shows a full-screen, transparent tip dialog with a service-phone line and a button that opens
 * the dialer. It is created only through the static Builder(context), then setServicePhone and
 * build; build does not show it. On first show, onCreate sets up the window, binds ImmersionBar to
 * the host Activity and wires the views. show applies immersive system-UI flags while the window
 * briefly refuses focus. Tapping the root layout, or pressing back, dismisses the dialog, and
 * onDiss must be called separately to release the ImmersionBar binding.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.gyf.immersionbar.ImmersionBar;

public class BlacklistedUserTipDialog extends Dialog {
    private Context context;
    private String servicePhone;

    /**
     * Private, so instances come only from the Builder.
     */
    private BlacklistedUserTipDialog(@NonNull Context context, String servicePhone) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.servicePhone = servicePhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_blacklisteduser_tip);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Filling the screen makes rlRoot cover the whole display, so a tap anywhere outside the
        // inner views reaches its dismiss listener.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The cast needs the context to be an Activity; any other Context throws
        // ClassCastException here.
        ImmersionBar.with((Activity) context, this).init();

        initView();
    }

    /**
     * Nothing in this class calls this on dismiss, so whoever shows the dialog must call it to
     * undo the ImmersionBar binding.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    /**
     * The window is shown while it cannot take focus, the immersive flags are applied, and then
     * focus is restored, so the system bars are not brought back as the dialog appears.
     */
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//设置不可获取焦点
        super.show();//显示对话框
        fullScreenImmersive(getWindow().getDecorView());//设置窗口沉浸式
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//恢复可获取焦点
    }

    //设置窗口沉浸式
    private void fullScreenImmersive(View view) {
        // The sticky immersive flag exists only from KitKat on, so older versions keep the default
        // system UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * A static method named like the nested class; since the constructors are private, it is the
     * way to get a Builder.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    private void initView() {
        RelativeLayout rlRoot = findViewById(R.id.rlRoot);
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvCallServicePhone = findViewById(R.id.tvCallServicePhone);
        tvCallServicePhone.setText(buildPhoneSpan(servicePhone));

        Button btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                getContext().startActivity(intent);
                dismiss();

            }
        });
    }

    /**
     * Always starts with the fixed prefix, then appends the phone number colored #0090FF only if
     * it is non-empty. For "12345" the color span covers offsets 0 to 5 of that piece and shifts
     * with it when appended.
     */
    public SpannableStringBuilder buildPhoneSpan(String servicePhone) {
        SpannableStringBuilder finalSpan = new SpannableStringBuilder();
        String base = "请拨打客服热线咨询";
        SpannableString span1 = new SpannableString(base);
        finalSpan.append(span1);

        if (!TextUtils.isEmpty(servicePhone)) {
            SpannableString span2 = new SpannableString(servicePhone);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0090FF"));
            span2.setSpan(colorSpan, 0, servicePhone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            finalSpan.append(span2);
        }

        return finalSpan;
    }

    /**
     * 内部类Builder
     */
    public static class Builder {
        private Context mContext;
        private String servicePhone;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setServicePhone(String servicePhone) {
            this.servicePhone = servicePhone;
            return this;
        }

        public BlacklistedUserTipDialog build() {
            BlacklistedUserTipDialog dialog = new BlacklistedUserTipDialog(mContext, servicePhone);
            return dialog;
        }
    }
}
