/*
 * Shows a full-screen, transparent dialog listing passenger counts 1 through 6 and reports the
 * tapped count to an OnSelectConsumerNumListener. The dialog is made through Builder(context),
 * then setOnSelectConsumerNumListener and build, and shown with show. onCreate sets up the window
 * and ImmersionBar and wires a RecyclerView whose adapter uses mConsumerNumList directly. A tap on
 * a row calls the listener, if any, and dismisses, while tapping the root or Cancel just
 * dismisses. onDiss must be called separately to release ImmersionBar.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseConsumerNumDialog extends Dialog {
    /**
     * Filled by an instance initializer in an anonymous ArrayList subclass. The adapter receives
     * this same list, so row position p shows and reports the value at index p; changing it before
     * onCreate changes the choices.
     */
    public ArrayList<Integer> mConsumerNumList = new ArrayList<Integer>() {
        {
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
        }
    };

    private Context context;
    private OnSelectConsumerNumListener listener;

    /**
     * Private, so instances come only from the Builder.
     */
    private ChooseConsumerNumDialog(@NonNull Context context, OnSelectConsumerNumListener listener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_consumer_num);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The context must be an Activity, or the cast throws ClassCastException.
        ImmersionBar.with((Activity) context, this).init();

        initView();
    }

    /**
     * Not called on dismiss here; the caller must invoke it to undo the ImmersionBar binding.
     */
    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    /**
     * Shown without focus, made immersive, then given focus back, so the system bars stay hidden
     * as it appears.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
    }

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

        // This id comes from the com.ralrarel library's R class, so dialog_choose_consumer_num
        // must contain a view with that id or this lookup returns null.
        RecyclerView recyclerView = findViewById(com.ralrarel.R.id.recyclerView);
        ConsumerNumAdapter consumerNumAdapter = new ConsumerNumAdapter(mConsumerNumList);
        consumerNumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no listener the tap only dismisses. Otherwise the Integer at the tapped
                // position is unboxed to int, so tapping position 2 reports 3.
                if (null != listener) {
                    listener.onSelect(mConsumerNumList.get(position));
                }
                dismiss();
            }
        });
        // A vertical LinearLayoutManager stacks the six rows in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(consumerNumAdapter);

        TextView tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * An inner class that binds each Integer to a row from adapter_consumer_num.
     */
    public class ConsumerNumAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {


        public ConsumerNumAdapter(@Nullable List<Integer> data) {
            super(R.layout.adapter_consumer_num, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            // Concatenating with an empty string turns the Integer into its decimal text, for
            // example 4 into "4".
            helper.setText(R.id.tvNumber,""+item);
        }
    }


    /**
     * 内部类Builder
     */
    public static class Builder {
        private Context mContext;
        private OnSelectConsumerNumListener listener;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setOnSelectConsumerNumListener(OnSelectConsumerNumListener listener) {
            this.listener = listener;
            return this;
        }


        public ChooseConsumerNumDialog build() {
            ChooseConsumerNumDialog dialog = new ChooseConsumerNumDialog(mContext, listener);
            return dialog;
        }
    }


    /**
     * Receives the chosen count, always one of the values in mConsumerNumList.
     */
    public interface OnSelectConsumerNumListener {
        void onSelect(int num);
    }
}
