// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): up to three wheels
// of options, either linked (setPicker: the second list is chosen by the first wheel's index, the
// third by the first two) or independent (setNPicker). With no custom layout it shows its own
// "取消 / 确定" bar above the wheels; with setLayoutRes the layout's WheelViews, in layout order, are
// the wheels. returnData() hands the wheels' indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {

    private final WheelView wv1;
    private final WheelView wv2;
    private final WheelView wv3;

    private boolean linkage;
    private List<? extends List<T>> linked2;
    private List<? extends List<? extends List<T>>> linked3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        List<WheelView> wheels = new ArrayList<>();
        if (options.layoutRes == 0) {
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundColor(0xffffffff);
            panel.addView(newTitleBar(this));
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                WheelView wheel = new WheelView(context);
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                wheels.add(wheel);
            }
            panel.addView(row);
            contentContainer.addView(panel);
        } else {
            LayoutInflater.from(context).inflate(options.layoutRes, contentContainer);
            if (options.customListener != null) {
                options.customListener.customLayout(contentContainer);
            }
            // The wheels of a custom layout are found by type in layout order here, and any
            // missing ones are replaced by WheelViews that are never shown. Android-PickerView
            // instead looks its wheels up by the library's own view ids, so a custom layout must
            // use those ids.
            collectWheels(contentContainer, wheels);
            while (wheels.size() < 3) {
                wheels.add(new WheelView(context));
            }
        }
        wv1 = wheels.get(0);
        wv2 = wheels.get(1);
        wv3 = wheels.get(2);
        for (WheelView wheel : new WheelView[]{wv1, wv2, wv3}) {
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setDividerColor(options.dividerColor);
        }
        wv1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    refreshSecond(mPickerOptions.isRestoreItem ? 0 : wv2.getCurrentItem());
                    refreshThird(mPickerOptions.isRestoreItem ? 0 : wv3.getCurrentItem());
                }
                selectionChanged();
            }
        });
        wv2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    refreshThird(mPickerOptions.isRestoreItem ? 0 : wv3.getCurrentItem());
                }
                selectionChanged();
            }
        });
        wv3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectionChanged();
            }
        });
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), out);
            }
        }
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private void refreshSecond(int select) {
        if (linked2 == null) {
            return;
        }
        wv2.setItems(at(linked2, wv1.getCurrentItem()));
        wv2.setCurrentItem(select);
    }

    private void refreshThird(int select) {
        if (linked3 == null) {
            return;
        }
        wv3.setItems(at(at(linked3, wv1.getCurrentItem()), wv2.getCurrentItem()));
        wv3.setCurrentItem(select);
    }

    private void selectionChanged() {
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(
                    wv1.getCurrentItem(), wv2.getCurrentItem(), wv3.getCurrentItem());
        }
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /** Linked wheels: options2Items.get(i) are the choices under the first wheel's item i, and so on. */
    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        linkage = true;
        linked2 = options2Items;
        linked3 = options3Items;
        wv1.setItems(options1Items);
        wv1.setCurrentItem(0);
        wv2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wv3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        refreshSecond(0);
        refreshThird(0);
    }

    /** Independent wheels; a null list hides its wheel. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linkage = false;
        linked2 = null;
        linked3 = null;
        wv1.setItems(options1Items);
        wv2.setItems(options2Items);
        wv3.setItems(options3Items);
        wv1.setCurrentItem(0);
        wv2.setCurrentItem(0);
        wv3.setCurrentItem(0);
        wv2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wv3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wv1.setCurrentItem(option1);
        if (linkage) {
            refreshSecond(option2);
            refreshThird(option3);
        }
        wv2.setCurrentItem(option2);
        wv3.setCurrentItem(option3);
    }

    /** Hands the wheels' current indexes to the OnOptionsSelectListener. */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wv1.getCurrentItem(), wv2.getCurrentItem(), wv3.getCurrentItem(), clickView);
        }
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
