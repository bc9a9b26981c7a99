/*
 * Builds and shows a full-screen, transparent, immersive dialog that asks the user to confirm a
 * ticket change cost and reports the choice back. A caller gets a Builder from the static Builder
 * method, sets the data bean and listener, calls build and then show. onCreate inflates the
 * layout, applies ImmersionBar and wires the views. Only the first text row is shown, filled from
 * the bean's HTML text, while rows two to four stay hidden. Confirm and cancel dismiss the dialog
 * before calling the listener; a tap on the root view dismisses it with no callback.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.TicketChangeMoneyBean;
import com.gyf.immersionbar.ImmersionBar;

public class TicketChangesMoneyNoticePopDialog extends Dialog {
    private TextView tv_ticket_changes1,tv_ticket_changes2,tv_ticket_changes3,tv_ticket_changes4;

    private String tipsString1="（1）尊敬的乘客您好，您之前%s的订单金额为%s元；";
    private String tipsString2="（2）改签后%s订单金额为%s元；此次改签补差价%s元；";
    private String tipsString3="（3）根据《乘客改签》协议改签手续费为%s元；";
    private String tipsString4="（4）此次改签总计金额%s元";

    private Button btn_cancel,btn_sure;
    private Context context;
    private TicketChangeMoneyBean.DataBean mDataBean;
    private RelativeLayout rl_root;
    /**
     * Optional; both buttons null-check it, so a dialog built without a listener still closes
     * normally.
     */
    private OnSelectLisener mOnSelectLisener;
    public interface OnSelectLisener {
        void onSure();
        void onCancel();
    }
    /**
     * Private, so instances come only from Builder.build. The context must be an Activity, because
     * onCreate and onDiss cast it to Activity and would throw ClassCastException otherwise.
     */
    private TicketChangesMoneyNoticePopDialog(@NonNull Context context,TicketChangeMoneyBean.DataBean mDataBean,OnSelectLisener mOnSelectLisener) {
        super(context, R.style.MyUsualDialog);
        this.context=context;
        this.mDataBean=mDataBean;
        this.mOnSelectLisener=mOnSelectLisener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popview_ticketchanges_money_layout);
        // A ColorDrawable of 0 is fully transparent, and the MATCH_PARENT layout makes the window
        // cover the screen, so the layout's root view fills it and takes the taps around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // Binds the immersive bar state to this activity and dialog pair; onDiss releases the same
        // pair.
        ImmersionBar.with((Activity) context, this).init();
        initView();
    }

    /**
     * No dismiss path in this class calls this, so the owner must call it to free the ImmersionBar
     * binding.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    public static Builder Builder(Context mContext) {
        return new Builder(mContext);
    }

    private void initView() {
        tv_ticket_changes1=findViewById(R.id.tv_ticket_changes1);
        tv_ticket_changes2=findViewById(R.id.tv_ticket_changes2);
        tv_ticket_changes3=findViewById(R.id.tv_ticket_changes3);
        tv_ticket_changes4=findViewById(R.id.tv_ticket_changes4);
        btn_cancel=findViewById(R.id.btn_cancel);
        btn_sure=findViewById(R.id.btn_sure);
        rl_root=findViewById(R.id.rl_root);
        // Rows two to four are hidden whatever the data, so only the first row is ever visible.
        tv_ticket_changes2.setVisibility(View.GONE);
        tv_ticket_changes3.setVisibility(View.GONE);
        tv_ticket_changes4.setVisibility(View.GONE);
        // With a null bean the first row keeps whatever text the layout defines.
        if (mDataBean!=null){
            tv_ticket_changes1.setText(Html.fromHtml(mDataBean.getText()));
        }
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Closes the dialog without notifying the listener. Back-key and outside-touch
              // cancels also send no callback, so a listener sees neither onSure nor onCancel in
              // those cases.
              dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog is dismissed before the callback, so a listener that opens another
               // dialog does so after this one has started closing.
               dismiss();
                if (mOnSelectLisener!=null){
                    mOnSelectLisener.onCancel();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSelectLisener!=null){
                    mOnSelectLisener.onSure();
                }
            }
        });
    }

    public void show() {
        // Show without focus so the system bars are not revealed, then apply immersive mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // A window that is not focusable gets no key events, so clearing the flag after showing
        // brings back focus and the back-key cancel.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    private void fullScreenImmersive(View view) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, so older devices skip this and
        // keep their normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the navigation bar and lays content out behind the system bars; sticky mode
            // lets a swipe show the bars briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }
    /**
     * Fields left unset stay null, which the dialog accepts: no bean keeps the layout's default
     * text and no listener sends no callbacks.
     */
    public static class Builder {
        private Context mContext;
        private TicketChangeMoneyBean.DataBean dataBean;
        private OnSelectLisener onSelectLisener;
        private Builder(Context mContext) {
            this.mContext=mContext;
        }

        public Builder setDataBean(TicketChangeMoneyBean.DataBean dataBean) {
            this.dataBean=dataBean;
            return this;
        }


        public Builder setOnSelectLisener(OnSelectLisener onSelectLisener) {
            this.onSelectLisener=onSelectLisener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current fields, so one builder can produce
         * several dialogs.
         */
        public TicketChangesMoneyNoticePopDialog build(){
            return new TicketChangesMoneyNoticePopDialog(mContext,dataBean,onSelectLisener);
        }
    }
}
