/*
 * Shows a full-screen list of recommended trips, each row with departure time, start and end
 * place, duration and a selection mark, and hands the chosen entry to a callback when the next
 * button is pressed. The caller's list is stored by reference and shared with the adapter, and the
 * dialog writes selection flags straight into its beans. initView preselects the first entry, an
 * item tap makes that entry the only selected one, and the next button reports the first selected
 * entry. Instances come from Builder(context) and use the same immersive full-screen setup as the
 * sibling dialogs; onDiss releases the ImmersionBar state.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.RecommandTicketBean;
import com.bradaria.hjcuser.bean.RecommandTicketBean.RecommandTicketDetailBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class RecommendTrainNumberDialog extends Dialog {
    /**
     * Must be an Activity, because onCreate and onDiss cast it for ImmersionBar.
     */
    private Context context;
    private OnNextStepLisener mOnNextStepLisener;
    /**
     * The same list object given to the builder, not a copy, so the selection flags set here are
     * visible to the caller and to the adapter.
     */
    private List<RecommandTicketDetailBean> mRecommandList;
    private RecommandTrainNumberAdapter mRecommandTrainNumberAdapter;

    private RecommendTrainNumberDialog(@NonNull Context context, List<RecommandTicketDetailBean> recommandList, OnNextStepLisener onNextStepLisener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.mOnNextStepLisener = onNextStepLisener;
        this.mRecommandList = recommandList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popview_recommand_trainnumber_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // -1 is MATCH_PARENT; with the transparent background, the root view covers the screen and
        // catches taps around the content.
        getWindow().setLayout(-1, -1);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        ImmersionBar.with((Activity) context, this).init();
        initView();
    }

    @Override
    public void show() {
        // Keep the window unfocusable while showing so the immersive flags are applied before focus
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // Restores focus after the immersive flags are applied, so the window gets key events such
        // as Back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Hides the navigation bar and lays out behind the system bars. The KITKAT gate matches
     * IMMERSIVE_STICKY, which exists from API 19.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private RecyclerView rv_list_recommand;
    private View mHeaderView;
    LinearLayout ll_content;
    RelativeLayout rl_root;
    private Button btn_next;


    private void initView() {
        ll_content = findViewById(R.id.ll_content);
        btn_next = findViewById(R.id.btn_next);
        // Reports only the first entry whose isSelected() is true, then dismisses. If the listener
        // or list is null, or nothing is selected, the tap does nothing and the dialog stays open.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnNextStepLisener != null && mRecommandList != null) {
                    for (int i = 0; i < mRecommandList.size(); i++) {
                        if (mRecommandList.get(i).isSelected()) {
                            mOnNextStepLisener.onNext(mRecommandList.get(i));
                            dismiss();
                            break;
                        }
                    }
                }
            }
        });
        rl_root = findViewById(R.id.rl_root);
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rv_list_recommand = findViewById(R.id.rv_list_recommand);
        // Preselects the first entry so the next button has something to report even if the user
        // taps nothing; a null or empty list leaves nothing selected. Flags already set on other
        // entries are not cleared here, so the lowest selected index still wins.
        if (mRecommandList != null && mRecommandList.size() > 0) {
            mRecommandList.get(0).setSelected(true);
        }
        mRecommandTrainNumberAdapter = new RecommandTrainNumberAdapter(R.layout.item_dialog_recommand_trainnumber, mRecommandList);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.header_dialog_recommand_trainnumber, null);
        mRecommandTrainNumberAdapter.addHeaderView(mHeaderView);
        mRecommandTrainNumberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Keeps a single selection: every entry is reset except the one whose index equals
                // position, then the whole list redraws so each row's mark matches its flag. With
                // 3 entries and position 1, the flags become false, true, false.
                if (mRecommandList != null) {
                    for (int i = 0; i < mRecommandList.size(); i++) {
                        if (i == position) {
                            mRecommandList.get(i).setSelected(true);
                        } else {
                            mRecommandList.get(i).setSelected(false);
                        }
                    }
                    mRecommandTrainNumberAdapter.notifyDataSetChanged();
                }
            }
        });

        // More than 3 entries keep the list's height from the layout and show a scrollbar that
        // never fades; 3 or fewer switch to WRAP_CONTENT, so the list is only as tall as its rows.
        // For example, 5 entries scroll, while 2 entries fit exactly.
        if (mRecommandList != null && mRecommandList.size() > 3) {
            rv_list_recommand.setLayoutManager(new LinearLayoutManager(context));
            rv_list_recommand.setVerticalScrollBarEnabled(true);
            rv_list_recommand.setScrollbarFadingEnabled(false);
        } else {
            rv_list_recommand.setVerticalScrollBarEnabled(false);
            rv_list_recommand.setLayoutManager(new LinearLayoutManager(context));
            // The cast requires the list's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rv_list_recommand.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rv_list_recommand.setLayoutParams(params);
        }

        rv_list_recommand.setAdapter(mRecommandTrainNumberAdapter);

    }

    /**
     * Releases the ImmersionBar state registered in onCreate. dismiss() does not call it, so the
     * owner must.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    public static Builder Builder(Context context) {
        return new RecommendTrainNumberDialog.Builder(context);
    }

    /**
     * build() passes the stored list itself, so selection changes the dialog makes are shared with
     * the caller.
     */
    public static class Builder {
        private Context mContext;
        private OnNextStepLisener onNextStepLisener;
        private List<RecommandTicketDetailBean> mRecommandList;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setRecommandList(List<RecommandTicketDetailBean> recommandList) {
            this.mRecommandList = recommandList;
            return this;
        }

        public Builder setOnNextStepLisener(OnNextStepLisener onNextStepLisener) {
            this.onNextStepLisener = onNextStepLisener;
            return this;
        }

        public RecommendTrainNumberDialog build() {
            return new RecommendTrainNumberDialog(mContext, mRecommandList, onNextStepLisener);
        }
    }

    public interface OnNextStepLisener {
        void onNext(RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean);
    }

    /**
     * Inner class, so each adapter is bound to its dialog instance. convert fills one row and
     * picks the chosen or normal icon from item.isSelected(), so after notifyDataSetChanged the
     * marks follow the flags set by the click handlers.
     */
    public class RecommandTrainNumberAdapter extends BaseQuickAdapter<RecommandTicketBean.RecommandTicketDetailBean, BaseViewHolder> {
        public RecommandTrainNumberAdapter(int layoutResId, @Nullable List<RecommandTicketBean.RecommandTicketDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommandTicketBean.RecommandTicketDetailBean item) {
            // The time follows a fixed label, and the duration gets a minute suffix; a value of 45
            // reads 45分钟.
            helper.setText(R.id.tv_start_time, "发车时间：" + item.getStart_time());
            helper.setText(R.id.tv_start_adress, item.getStart());
            helper.setText(R.id.tv_end_adress, item.getEnd());
            helper.setText(R.id.tv_total_time, item.getLong_time() + "分钟");
            if (item.isSelected()) {
                helper.setImageResource(R.id.iv_select, R.drawable.ic_choice);
            } else {
                helper.setImageResource(R.id.iv_select, R.drawable.ic_normal);
            }
        }
    }
}
