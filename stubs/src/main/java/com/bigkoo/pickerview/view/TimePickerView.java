// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): year / month / day
// wheels (1900 to 2100, starting at today) under a "取消 / 确定" bar; 确定 hands the chosen Date (with
// the time of day the picker was built at) to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView implements View.OnClickListener {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Calendar initial = Calendar.getInstance();
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;

    public TimePickerView(PickerOptions options) {
        super(options);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xffffffff);
        panel.addView(newTitleBar(this));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        year = addWheel(row);
        month = addWheel(row);
        day = addWheel(row);
        panel.addView(row);
        contentContainer.addView(panel);

        List<String> years = new ArrayList<>();
        for (int y = START_YEAR; y <= END_YEAR; y++) {
            years.add(y + "年");
        }
        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        year.setItems(years);
        month.setItems(months);
        year.setCurrentItem(initial.get(Calendar.YEAR) - START_YEAR);
        month.setCurrentItem(initial.get(Calendar.MONTH));
        refreshDays();
        day.setCurrentItem(initial.get(Calendar.DAY_OF_MONTH) - 1);
        OnItemSelectedListener monthChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshDays();
            }
        };
        year.setOnItemSelectedListener(monthChanged);
        month.setOnItemSelectedListener(monthChanged);
    }

    private WheelView addWheel(LinearLayout row) {
        WheelView wheel = new WheelView(context);
        wheel.setTextColorCenter(mPickerOptions.textColorCenter);
        wheel.setDividerColor(mPickerOptions.dividerColor);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** The day wheel lists the days of the chosen month (keeping the chosen day where it exists). */
    private void refreshDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            days.add(d + "日");
        }
        int keep = day.getCurrentItem();
        day.setItems(days);
        day.setCurrentItem(keep);
    }

    /** Hands the chosen date to the OnTimeSelectListener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        Calendar chosen = (Calendar) initial.clone();
        chosen.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
        mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), clickView);
    }

    @Override
    public void onClick(View v) {
        if (TAG_SUBMIT.equals(v.getTag())) {
            clickView = v;
            returnData();
        }
        dismiss();
    }
}
