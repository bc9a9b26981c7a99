/*
 * Builds a modal dialog whose content layout is chosen from a LayoutStyle in the constructor,
 * which then looks up the title, message and two button views by fixed ids. Each button first
 * calls its optional listener and then dismisses the dialog. The chainable setters store text in
 * fields and push it to the views, and the getters expose the views so callers can restyle them.
 * show() sets the window width from the screen width according to the type the style picked, and
 * applies the gravity given at construction. Back presses and outside touches are turned off, so
 * the dialog closes only through its buttons or through code calling dismiss().
 */
package com.bradaria.hjcuser.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaria.hjcuser.R;

public class IAlertDialog extends Dialog {

    /**
     * Width class set in the constructor and read in show(): 0 gives 4/5 of the screen width, 1
     * gives 9/10, 2 gives the full width, and 3 gives the full width minus 80 pixels.
     */
    private int type = 0;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView closeButton;

    /**
     * These text fields mirror what the setters write to the views.
     */
    private String title;
    private String positiveMsg;
    private String negativeMsg;
    private String message;

    /**
     * Passed to Window.setGravity in show(), so it takes android.view.Gravity flags.
     */
    private int gravity ;
    private DialogInterface.OnClickListener positiveOnClickListener;
    private DialogInterface.OnClickListener negativeOnClickListener;

    /**
     * Each constant selects exactly one layout in the constructor switch, and some constants also
     * change the width class.
     */
    public enum LayoutStyle {
        /**
         * 白底彩色标题
         */
        THEME_WHITE_TITLE,
        /**
         * 白底彩色标题  ，UI 改动
         */
        NEW_THEME_WHITE_TITLE,
        /**
         * 白底彩色标题(一个按钮)
         */
        THEME_WHITE_TITLE_SINGLEBUTTON,
        /**
         * 安全退出面板
         */
        EXIT_PANEL,
        /**
         * 清理缓存
         */
        CLEAR_CACHE,
        /**
         * 评价订单
         */
        EVALUATE_ORDER,
        /**
         * 投诉订单
         */
        TOUSU_ORDER,
        /**
         * 报警电话
         */
        MAIN_CALL_POLICE,
        /**
         * 分享选择
         */
        SHARE_CHOOSE,
        /**
         * 修改座位
         */
        SEAT_ALERT,
        SEAT_ALERT_ERROR,
        /**
         * 确认取消确认
         */
        CANCEL_ORDER_ALERT,
        /*
         * 更新提示
         */
        UPDATE_STRONG,
        ORDER_TUIPIAO_PANEL,

        /**
         * 更新时下载弹框
         */
        DOWNLOAD_PANLE,

        /**
         * 宝贝保单
         */
        BaoXian_PANEL,

        Call_PANEL ,

        CHANGEHEAD
    }

    /**
     * Uses the plain white-title layout with the default width of 4/5 of the screen.
     */
    public IAlertDialog(Context context, int gravity) {
        this(context, LayoutStyle.THEME_WHITE_TITLE , gravity);
    }

    public IAlertDialog(Context context, LayoutStyle style, int gravity) {
        super(context, R.style.loading_dialog);
        this.gravity = gravity;
        // Window features must be requested before content is added, so this call has to come
        // before any setContentView in the switch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (style) {
            case THEME_WHITE_TITLE:
                setContentView(R.layout.dialog_white_bg_title);
                break;
            case NEW_THEME_WHITE_TITLE:
                setContentView(R.layout.dialog_white_bg_title5);
                break;
            case THEME_WHITE_TITLE_SINGLEBUTTON:
                setContentView(R.layout.dialog_white_bg_title1);
                break;
            case EXIT_PANEL:
                //安全退出页面面板
                type = 3;
                setContentView(R.layout.dialog_exit);
                break;
            case CLEAR_CACHE:
                //清理缓存
                setContentView(R.layout.dialog_clearcache);
                break;
            case EVALUATE_ORDER:
                //评价订单页面
                type = 1;
                setContentView(R.layout.dialog_evaluate_order);
                break;
            case TOUSU_ORDER:
                //投诉订单页面
                type = 1;
                setContentView(R.layout.dialog_tousu_order);
                break;

            case MAIN_CALL_POLICE:
                //主页面报警
                type = 2 ;
                setContentView(R.layout.dialog_main_police );
                break;
            case SHARE_CHOOSE:
                //分享
                type = 2 ;
                setContentView(R.layout.dialog_share_panel_bottom);
                break;

            case SEAT_ALERT:
                setContentView(R.layout.dialog_seat_alert);
                break;
            case SEAT_ALERT_ERROR:
                setContentView(R.layout.dialog_seat_error_alert);
                break;
            case UPDATE_STRONG:
                setContentView(R.layout.dialog_update_strong);
                break;
            case CANCEL_ORDER_ALERT:
                setContentView(R.layout.dialog_cancel_order);
                break;
            case DOWNLOAD_PANLE:
                setContentView(R.layout.dialog_download);
                break;
            case CHANGEHEAD:
                type =2 ;
                setContentView(R.layout.dialog_changehead_bg_title1);
                break;
            case ORDER_TUIPIAO_PANEL:
                setContentView(R.layout.dialog_tuipiao_list);
                break;

            case BaoXian_PANEL:
                setContentView(R.layout.dialog_baoxian);
                break ;

            case Call_PANEL:
                type = 2 ;
                setContentView(R.layout.dialog_call);
                break ;
            // Every current constant has its own case, so only a style added later without a case
            // falls through to the white-title layout.
            default:
                setContentView(R.layout.dialog_white_bg_title);
                break;
        }

        // Every layout above must contain views with these four ids, because the
        // setOnClickListener and setText calls below dereference them directly.
        messageView = (TextView) findViewById(R.id.tv_tips_dialog_tips);
        titleView = (TextView) findViewById(R.id.tv_tips_dialog_title);
        positiveButton = (TextView) findViewById(R.id.tv_tips_dialog_confirm);
        negativeButton = (TextView) findViewById(R.id.tv_tips_dialog_cancel);

        // The listener is read at click time, so it may be set after show(). It receives the
        // clicked view's id as the which argument, and the dialog is dismissed whether or not a
        // listener is set.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveOnClickListener != null)
                    positiveOnClickListener.onClick(IAlertDialog.this, v.getId());
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeOnClickListener != null)
                    negativeOnClickListener.onClick(IAlertDialog.this, v.getId());
                dismiss();
            }
        });
        // Together with setCancelable(false), this blocks closing the dialog by tapping outside it
        // or pressing back.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The text fields are still null here, so the defaults are always shown at construction:
        // the promot string, an empty message, cancel and confirm. Later setter calls replace
        // them.
        titleView.setText(title == null ? getContext().getString(R.string.promot) : title);
        messageView.setText(message == null ? "" : message);
        negativeButton.setText(negativeMsg == null ? getContext().getString(R.string.cancel) : negativeMsg);
        positiveButton.setText(positiveMsg == null ? getContext().getString(R.string.confirm) : positiveMsg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null title hides the title view instead of clearing it. A later non-null title sets the
     * text but does not make a hidden view visible again.
     */
    public IAlertDialog setTitle(String title) {
        this.title = title;
        if (titleView!=null && title != null)
            titleView.setText(title);
        if (title == null && titleView != null)
            titleView.setVisibility(View.GONE);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    /**
     * super.show() runs first so the window exists before its attributes are read and changed.
     */
    @Override
    public void show() {
        super.show();
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer arithmetic multiplies before dividing. On a 1080 px wide screen, type 0 gives
        // 864 px and type 1 gives 972 px.
        if (type == 1){
            params.width =  (metrics.widthPixels *9/10 );
        }else if (type == 2){
            params.width = metrics.widthPixels  ;
        }else if (type == 3){
            params.width = metrics.widthPixels - 80 ;
        }else{
            params.width =  (metrics.widthPixels *4/5);
        }

        getWindow().setGravity(gravity);
        getWindow().setAttributes(params);
    }


    /**
     * A null value is stored but leaves the current button text unchanged.
     */
    public IAlertDialog setNegativeMsg(String negativeMsg) {
        this.negativeMsg = negativeMsg;
        if (negativeButton != null && negativeMsg != null) {
            negativeButton.setText(negativeMsg);
        }
        return this;
    }

    public IAlertDialog setPositiveMsg(String positiveMsg) {
        this.positiveMsg = positiveMsg;
        if (positiveButton != null && positiveMsg != null)
            positiveButton.setText(positiveMsg);
        return this;
    }
    /**
     * Newlines become <br> and the text is rendered with Html.fromHtml, so "a\nb" shows on two
     * lines and HTML tags are interpreted. The converted text replaces the stored message only
     * when the view exists.
     */
    public IAlertDialog setMessage(String message) {
        this.message = message;
        if (messageView != null && message != null) {
            this.message = message.replace("\n", "<br>");
            messageView.setText(Html.fromHtml(this.message));
        }
        return this;
    }


    /**
     * Sets the text as is, so any HTML tags appear literally.
     */
    public IAlertDialog setMessageOutofHtml(String message) {
        this.message = message;
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
        return this;
    }

    public IAlertDialog setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        this.positiveOnClickListener = listener;
        return this;
    }

    public IAlertDialog setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        this.negativeOnClickListener = listener;
        return this;
    }
}
