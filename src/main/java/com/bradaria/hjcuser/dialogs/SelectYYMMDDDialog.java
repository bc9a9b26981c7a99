/*
 * Shows a full-window dialog with three WheelView columns for year, month and day, and hands the
 * confirmed date to a listener. The static Builder method returns a Builder that stores the
 * context and listener, and build passes both to the private constructor. onCreate sets up the
 * window and calls initView, which fills the wheels and wires the buttons. A change on the year or
 * month wheel rebuilds the day wheel through updateDays, which reads firstYear and both wheels'
 * selected indices. show wraps the base show with immersive system UI flags.
 */
package com.bradaria.hjcuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import java.util.Calendar;
import java.util.List;

/**
 * Bottom date picker with year, month and day wheels. It opens on today; the years offered are
 * this year and the next. Confirm reports the date with a 1-based month.
 */
public class SelectYYMMDDDialog extends Dialog {
    /**
     * Number of years offered, starting at the current year: index 0 is this year and index 1 the
     * next.
     */
    private static final int YEAR_COUNT = 2;

    private Context context;
    private OnYearMonthDayPickListener mOnYearMonthDayPickListener;

    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;
    /**
     * Read once in initView. Wheel index i means year firstYear + i, both in updateDays and on
     * confirm.
     */
    private int firstYear;

    public interface OnYearMonthDayPickListener {
        /**
         * month is 1 to 12.
         */
        void onDateTimePicked(int year, int month, int day);
    }

    /**
     * The listener may be null; the confirm handler checks it before calling.
     */
    private SelectYYMMDDDialog(@NonNull Context context, OnYearMonthDayPickListener listener) {
        super(context, R.style.MyUsualDialog);
        this.context = context;
        this.mOnYearMonthDayPickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_yymmdd_pop);
        // A transparent window background means only the layout draws. With the match-parent size
        // set next, rl_root fills the screen, so taps that reach it run its dismiss handler.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The cast requires an Activity context.
        ImmersionBar.with((Activity) context, this).init();
        getWindow().setWindowAnimations(R.style.DialogAnimations);
        initView();
    }

    public void onDiss() {
        // Releases the ImmersionBar that onCreate set up for this dialog. dismiss is not
        // overridden here, so this runs only when a caller invokes it. It casts context to
        // Activity, like onCreate.
        ImmersionBar.destroy((Activity) context, this);
    }

    /**
     * The Builder constructor is private, so callers write
     * Builder(context).setOnSelectLisener(...).build().
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    private void initView() {
        RelativeLayout rl_root = findViewById(R.id.rl_root);
        TextView tv_cancel_dialog = findViewById(R.id.tv_cancel_dialog);
        TextView tv_sure_dialog = findViewById(R.id.tv_sure_dialog);
        yearView = findViewById(R.id.yearView);
        monthView = findViewById(R.id.monthView);
        dayView = findViewById(R.id.dayView);
        setUpWheel(yearView);
        setUpWheel(monthView);
        setUpWheel(dayView);

        Calendar today = Calendar.getInstance();
        firstYear = today.get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        for (int i = 0; i < YEAR_COUNT; i++) {
            years.add((firstYear + i) + "年");
        }
        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        // The initial selection is today. The year is index 0. The month index comes from
        // Calendar.MONTH, which is already 0-based like the wheel. The day index is day-of-month
        // minus 1. updateDays must run after the year and month wheels are filled because it reads
        // their indices.
        yearView.setItems(years, 0);
        monthView.setItems(months, today.get(Calendar.MONTH));
        updateDays(today.get(Calendar.DAY_OF_MONTH) - 1);

        // The number of days follows the chosen year and month; the chosen day is kept where the
        // new month has it, otherwise the month's last day is taken.
        WheelView.OnWheelViewListener monthChange = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // Passes the current day index so the day survives the rebuild. For example, day
                // 31 (index 30) moved to a 28-day February gives min(30, 27) = 27, which is day
                // 28.
                updateDays(dayView.getSeletedIndex());
            }
        };
        // The listener is attached only after the initial setItems calls, so filling the wheels
        // does not trigger it.
        yearView.setOnWheelViewListener(monthChange);
        monthView.setOnWheelViewListener(monthChange);

        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnYearMonthDayPickListener != null) {
                    // Indices are turned into values here. Year index 1 with month index 0 and day
                    // index 4 reports firstYear + 1, month 1, day 5.
                    mOnYearMonthDayPickListener.onDateTimePicked(firstYear + yearView.getSeletedIndex(),
                            monthView.getSeletedIndex() + 1, dayView.getSeletedIndex() + 1);
                }
                dismiss();
            }
        });
    }

    private void setUpWheel(WheelView wheelView) {
        wheelView.setTextSize(16);
        wheelView.setTextColor(0XFF999999, 0XFF000000);
        wheelView.setLineVisible(true);
        wheelView.setLineColor(0XFFE5E5E5);
        wheelView.setOffset(2);
    }

    private void updateDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        month.clear();
        // Calendar months are 0-based, so the month wheel index is passed unchanged. clear resets
        // every field, so only the year, the month and day 1 define the date.
        month.set(firstYear + yearView.getSeletedIndex(), monthView.getSeletedIndex(), 1);
        // getActualMaximum gives the month's real length, for example 28 or 29 for February
        // depending on the chosen year.
        int dayCount = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= dayCount; d++) {
            days.add(d + "日");
        }
        // Clamping keeps the index inside the new list. setItems then reports to the day wheel's
        // listener with isUserScroll false, but none is set on it here.
        dayView.setItems(days, Math.min(dayIndex, dayCount - 1));
    }

    @Override
    public void show() {
        // Keep the window unfocusable while showing so the immersive flags are applied before focus
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // Removing the flag once the dialog is shown lets it take key focus again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19 (KitKat), so older devices skip these
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Collects the context and listener. build works with no listener set, giving a dialog whose
     * confirm button only dismisses.
     */
    public static class Builder {
        private Context mContext;
        private OnYearMonthDayPickListener onYearMonthDayPickListener;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setOnSelectLisener(OnYearMonthDayPickListener onYearMonthDayPickListener) {
            this.onYearMonthDayPickListener = onYearMonthDayPickListener;
            return this;
        }

        public SelectYYMMDDDialog build() {
            return new SelectYYMMDDDialog(mContext, onYearMonthDayPickListener);
        }
    }
}
