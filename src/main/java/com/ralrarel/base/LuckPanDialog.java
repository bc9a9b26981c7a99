/*
 * Shows a full-screen, cancelable prize-wheel dialog, created only through Builder, which hands
 * the order id, draw id, wheel items and listener to the private constructor. Tapping the go
 * button while the wheel is idle, or the wheel's own start hook, calls the listener's onSure.
 * startLuckyPan then spins the wheel to the item whose number matches the result, and records the
 * prize text and type. When the wheel reports its result, a toast shows that text and a background
 * thread dismisses the dialog two seconds later. onDiss releases the immersion bar set up in
 * onCreate.
 */
package com.ralrarel.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.ralrarel.R;
import com.ralrarel.bean.LuckyPanItemBean;
import com.ralrarel.bean.LuckyPanResultBean;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.NoScrollLuckPanLayout;

import java.util.List;

public class LuckPanDialog extends Dialog {
    private NoScrollLuckPanLayout luckpan_layout;
    private OnSelectLisener mOnSelectLisener;
    private ImageView iv_close_dialog;
    private RelativeLayout rl_root;
    private LuckyPanResultBean mLuckyPanResultBean;
    private List<LuckyPanItemBean.ItemBean> mItemBeanList;
    private ImageView goBtn;
    /**
     * Set by startLuckyPan. "1" shows the prize text alone in the toast, while any other value
     * puts a congratulation before it.
     */
    private String mResultType="1";
    /**
     * Stays empty until startLuckyPan finds a matching item. While it is empty, onCheckResult
     * shows no toast and never starts the auto-dismiss.
     */
    private String mResultInfo="";
    private Context context;
    private String user_order_id;
    private String draw_id;
    /**
     * The item list is kept by reference, so later changes to the caller's list are seen by
     * startLuckyPan's scan.
     */
    private LuckPanDialog(@NonNull Context context, String user_order_id, String draw_id, List<LuckyPanItemBean.ItemBean> ItemBeanList, OnSelectLisener onSelectLisener) {
        super(context, R.style.MyUsualDialog2);
        this.context = context;
        this.user_order_id = user_order_id;
        this.draw_id = draw_id;
        mItemBeanList = ItemBeanList;
        mOnSelectLisener = onSelectLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lucky_pan);
        Window window = getWindow();
        // 背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = WindowManager.LayoutParams.MATCH_PARENT;
        int h = WindowManager.LayoutParams.MATCH_PARENT;
        // 大小
        window.setLayout(w, h);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Casts the context to Activity, so the dialog must be built with an Activity context or
        // this throws ClassCastException. onDiss makes the same cast.
        ImmersionBar.with((Activity) context, this).init();
        initView();
    }

    /**
     * Destroys the ImmersionBar bound in onCreate. dismiss does not call it, so it has to be
     * called separately.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private OnSelectLisener onSelectLisener;
        private List<LuckyPanItemBean.ItemBean> itemBeanList;
        private String user_order_id;
        private String draw_id;
        private Context mContext;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setItemBeanList(List<LuckyPanItemBean.ItemBean> itemBeanList) {
            this.itemBeanList = itemBeanList;
            return this;
        }

        public Builder setUser_order_id(String user_order_id) {
            this.user_order_id = user_order_id;
            return this;
        }
        public Builder setDrawId(String draw_id) {
            this.draw_id = draw_id;
            return this;
        }

        public Builder setOnSelectLisener(OnSelectLisener onSelectLisener) {
            this.onSelectLisener = onSelectLisener;
            return this;
        }

        /**
         * Fields that were never set arrive as null. startLuckyPan iterates the item list, so
         * setItemBeanList must be called before the dialog is used.
         */
        public LuckPanDialog build() {
            return new LuckPanDialog(mContext, user_order_id, draw_id, itemBeanList, onSelectLisener);
        }
    }

    /**
     * Fired when the user asks for a spin. The dialog does not pick a result itself; it only spins
     * once startLuckyPan supplies one.
     */
    public interface OnSelectLisener {
        void onSure();
    }

    /**
     * Runs from onCreate after setContentView, so every findViewById here can resolve against the
     * inflated layout.
     */
    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        iv_close_dialog = (ImageView) findViewById(R.id.iv_close_dialog);
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        luckpan_layout = (NoScrollLuckPanLayout) findViewById(R.id.luckpan_layout);
        goBtn = (ImageView) findViewById(R.id.go);
        luckpan_layout.setItemBeanList(mItemBeanList);
        luckpan_layout.setOnLuckyPanListener(new NoScrollLuckPanLayout.OnLuckyPanListener() {
            @Override
            public void onStartClick() {
                // Forwards to the same onSure as the go button, but without the isRunning check
                // that the button applies.
                if (mOnSelectLisener != null)
                    mOnSelectLisener.onSure();
            }

            @Override
            public void onCheckResult() {
                // Called by the wheel after its spin ends. An empty mResultInfo means no result
                // was recorded, so the dialog stays open.
                if (!TextUtils.isEmpty(mResultInfo)) {
                    if ("1".equals(mResultType)) {
                        ToastUtils.showToast(mResultInfo);
                    } else {
                        ToastUtils.showToast("恭喜您,抽中了：" + mResultInfo);
                    }
                    // Sleeps 2000 ms on its own thread so the UI thread is not blocked. It then
                    // dismisses only if the dialog is still showing, for example if the user has
                    // not already closed it.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                                if (isShowing()) {
                                    dismiss();
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

            }
        });
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a spin are ignored, so onSure fires at most once per spin from this
                // button.
                if (!luckpan_layout.isRunning()) {
                    if (mOnSelectLisener != null)
                        mOnSelectLisener.onSure();
                }
            }
        });
    }

    /**
     * Scans the items for the first one whose getNo equals the result's getNo. For example, with
     * items numbered "3", "5", "7" and a result of "5", it spins to index 1. A null result, no
     * match, or a call made before onCreate (when luckpan_layout is still null) leaves the wheel
     * and the stored prize text unchanged. Each item needs a non-null number, because equals is
     * called on it.
     */
    public void startLuckyPan(LuckyPanResultBean luckyPanResultBean) {
        mLuckyPanResultBean = luckyPanResultBean;
        if (null != mLuckyPanResultBean) {
            for (int i = 0; i < mItemBeanList.size(); i++) {
                if (mItemBeanList.get(i).getNo().equals(mLuckyPanResultBean.getNo())) {
                    if (null != luckpan_layout) {
                        luckpan_layout.startAnimation(i);
                        mResultInfo = mLuckyPanResultBean.getName();
                        // For example, "5.00" gives "2", "0" or "-1" gives "1", and null or "abc"
                        // fails to parse and gives "1".
                        try {
                            // A money value above zero marks a prize as type "2". If the value
                            // cannot be parsed, the type falls back to "1".
                            if (Float.parseFloat(luckyPanResultBean.getMoney())>0){
                                mResultType = "2";
                            }else {
                                mResultType = "1";
                            }
                        } catch (Exception e) {
                            mResultType = "1";
                        }
                    }
                    // Stops at the first match, so when item numbers repeat, the wheel always
                    // lands on the earliest one.
                    break;
                }
            }
        }


    }

    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 需要在 window add 后生效
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // 不能在 show 之前调用
        // 不能focus，让window显示出来后再获取焦点,避免状态栏瞬间的出现和消失
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * 全屏沉浸式
     */
    private void fullScreenImmersive(View view) {
        // The immersive flags are applied only on API 19 and above. Older versions show the dialog
        // with normal system bars.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }
}
