/*
 * Shows a full-screen picker with one wheel of text options and passes the option at the wheel's
 * position to a callback when confirmed. The constructor copies the builder's list into the
 * dialog's own options list, initView configures and fills the wheel, and the wheel's listener
 * keeps selectedTimeIndex current so the confirm button can look up the string. Cancel, confirm
 * and taps on the root all dismiss. onDiss releases the ImmersionBar state set in onCreate.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.newversion.WheelView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class SelectHHMMDialog extends Dialog {
    private Context context;
    private OnTiemListener mOnTiemListener;

    /**
     * options is initialized at its declaration, which runs before this body, so clear() and
     * addAll() work on a fresh list. A null options argument makes addAll throw
     * NullPointerException, so setOptionsList has to be called before build().
     */
    private SelectHHMMDialog(@NonNull Context context, List<String> options, OnTiemListener onTiemListener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.options.clear();
        this.options.addAll(options);
        this.mOnTiemListener = onTiemListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_hhmm_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The window fills the screen with a transparent background, so rl_root covers everything
        // around the picker and dismisses on tap.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Requires the context to be an Activity because of the cast; pairs with onDiss.
        ImmersionBar.with((Activity) context, this).init();
        getWindow().setWindowAnimations(R.style.DialogAnimations);
        initView();
    }

    public void onDiss() {
        ImmersionBar.destroy((Activity) context, this);
    }

    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    private RelativeLayout rl_root;
    private TextView tv_cancel_dialog;
    private TextView tv_sure_dialog;

    protected int textSize = 16;
    protected int textColorNormal = 0XFF999999;
    protected int textColorFocus = 0XFF000000;
    private WheelView timeView; 

    private boolean lineVisible = true;

    private int lineColor = 0XFFE5E5E5;

    private int offset = 2;

    /**
     * The dialog's own copy, so later changes to the builder's list do not reach an open picker.
     */
    protected ArrayList<String> options = new ArrayList<>();

    /**
     * Index into options of the wheel's current item. It starts at 0 and only the wheel listener
     * updates it.
     */
    private int selectedTimeIndex = 0;

    private void initView() {
        rl_root = findViewById(R.id.rl_root);
        tv_cancel_dialog = findViewById(R.id.tv_cancel_dialog);
        tv_sure_dialog = findViewById(R.id.tv_sure_dialog);
        timeView = findViewById(R.id.timeView);
        timeView.setTextSize(textSize);
        timeView.setTextColor(textColorNormal, textColorFocus);
        timeView.setLineVisible(lineVisible);
        timeView.setLineColor(lineColor);
        timeView.setOffset(offset);
        timeView.setTextPaddingType("3");
        // On first creation the index is still 0, so the one-argument setItems runs; the
        // two-argument form passes a stored index.
        if (selectedTimeIndex == 0) {
            timeView.setItems(options);
        } else {
            timeView.setItems(options, selectedTimeIndex);
        }

        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Only records the index; nothing goes to the callback until the confirm button is
        // pressed.
        timeView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                Log.e("选择的日期", "" + selectedIndex);
                Log.e("选择的日期2", item);
                selectedTimeIndex = selectedIndex;
            }
        });

        tv_sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the string at the last index the wheel reported. With options
                // ["08:00","08:30"] and index 1, the callback gets "08:30". An empty list makes
                // get(0) throw IndexOutOfBoundsException.
                if (mOnTiemListener != null) {
                    mOnTiemListener.onDateTimePicked(options.get(selectedTimeIndex));
                }
                dismiss();
            }
        });
        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Keep the window unfocusable while showing so the immersive flags are applied before focus
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // Clearing the flag once the system UI flags are set lets the window take focus and key
        // events again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The KITKAT gate is there because IMMERSIVE_STICKY exists from API 19; older versions keep
     * the default system bars.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Holds the list reference only until build(), after which the dialog works on its own copy.
     */
    public static class Builder {
        private Context mContext;
        protected ArrayList<String> options;
        private OnTiemListener onTiemListener;

        private Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Accepts an ArrayList, while the dialog's constructor takes any List.
         */
        public Builder setOptionsList(ArrayList<String> options) {
            this.options = options;
            return this;
        }

        public Builder setOnSelectLisener(OnTiemListener onTiemListener) {
            this.onTiemListener = onTiemListener;
            return this;
        }

        public SelectHHMMDialog build() {
            return new SelectHHMMDialog(mContext, options, onTiemListener);
        }
    }

    public interface OnTiemListener {
        void onDateTimePicked(String selectedTime);
    }
}
