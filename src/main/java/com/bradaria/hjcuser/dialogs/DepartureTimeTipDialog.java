/*
 * Shows a full-screen tip saying the chosen time is too close to departure, with the minute count
 * and the service hotline highlighted in color, and a button that opens the phone dialer on that
 * hotline. Callers get a builder from the static Builder(context) factory, set the minutes and
 * phone number, then call build() and show(). The builder's values go into fields that are read
 * only when onCreate calls initView. show() and onCreate both set up immersive mode, and onDiss
 * releases the ImmersionBar state that onCreate registered.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.gyf.immersionbar.ImmersionBar;

public class DepartureTimeTipDialog extends Dialog {
    /**
     * Must be an Activity, because onCreate and onDiss cast it for ImmersionBar; any other Context
     * throws ClassCastException there.
     */
    private Context context;
    private String lateTime;
    private String servicePhone;

    /**
     * Private, so instances come only from Builder.build(). Either string may be null; the span
     * builders then leave out the highlighted part.
     */
    private DepartureTimeTipDialog(@NonNull Context context, String lateTime, String servicePhone) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.lateTime = lateTime;
        this.servicePhone = servicePhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_departure_time_tip);
        // A transparent background plus a -1 by -1 (MATCH_PARENT) layout lets the layout root fill
        // the whole screen, so taps around the content land on rlRoot and close the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(-1, -1);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Pairs with onDiss, which dismiss() here does not call, so whoever holds the dialog has
        // to call it after dismissing.
        ImmersionBar.with((Activity) context,this).init();
        initView();
    }

    public void onDiss() {
        ImmersionBar.destroy((Activity) context,this);
    }

    @Override
    public void show() {
        // Keep the window unfocusable while showing so the immersive flags are applied before focus
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // Clearing the flag after the system UI flags are set makes the window focusable again, so
        // it receives key events such as Back, which setCancelable(true) relies on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    /**
     * Hides the navigation bar and lays content out behind the system bars; with IMMERSIVE_STICKY,
     * a swipe shows the bars only for a moment. The KITKAT check is there because IMMERSIVE_STICKY
     * exists from API 19.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Capitalized factory that returns a fresh builder, e.g.
     * DepartureTimeTipDialog.Builder(ctx).setLateTime("30").setServicePhone(phone).build().show().
     */
    public static Builder Builder(Context context) {
        return new DepartureTimeTipDialog.Builder(context);
    }

    private void initView() {
        RelativeLayout rlRoot = findViewById(R.id.rlRoot);
        // A tap anywhere on the full-screen root dismisses the dialog, in addition to
        // setCanceledOnTouchOutside.
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView tvLateTime = findViewById(R.id.tvLateTime);
        tvLateTime.setText(buildLatetime(lateTime));
        TextView tvCallServicePhone = findViewById(R.id.tvCallServicePhone);
        tvCallServicePhone.setText(buildPhoneSpan(servicePhone));
        Button btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call, so no call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+servicePhone));
                getContext().startActivity(dialIntent);
                dismiss();
            }
        });
    }

    /**
     * Produces prefix + minutes + minute-unit suffix. For example, "30" gives the prefix, then
     * "30" in #0090FF, then 分钟. A null or empty value drops the middle part, leaving the prefix
     * and suffix joined.
     */
    public SpannableStringBuilder buildLatetime(String lateTime){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("所选时间距离发车时间不足");
        if(!TextUtils.isEmpty(lateTime)) {
            SpannableString spannableString1 = new SpannableString(lateTime);
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0090FF"));
            // The span covers exactly the minute text, and its exclusive end keeps the suffix
            // appended next from taking the color.
            spannableString1.setSpan(foregroundColorSpan1, 0, lateTime.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableString1);
        }
        spannableStringBuilder.append("分钟");
        return  spannableStringBuilder;
    }

    /**
     * Same pattern as buildLatetime without a suffix: the hotline prompt followed by the colored
     * argument, or the prompt alone if the argument is null or empty.
     */
    public SpannableStringBuilder buildPhoneSpan(String lateTime){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("请拨打客服热线咨询");
        if(!TextUtils.isEmpty(lateTime)) {
            SpannableString spannableString1 = new SpannableString(lateTime);
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0090FF"));
            spannableString1.setSpan(foregroundColorSpan1, 0, lateTime.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableString1);
        }
        return  spannableStringBuilder;
    }

    /**
     * Collects the two strings. build() can be called more than once, and each call makes a new
     * dialog from the current values.
     */
    public static class Builder {
        private Context mContext;
        private String servicePhone;
        private String lateTime;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setLateTime(String lateTime){
            this.lateTime = lateTime;
            return this;
        }
        public Builder setServicePhone(String servicePhone){
            this.servicePhone = servicePhone;
            return this;
        }

        public DepartureTimeTipDialog build() {
            return new DepartureTimeTipDialog(mContext, lateTime, servicePhone);
        }
    }

    public interface OnCallServicePhoneListener{
        void onCall();
    }
}
