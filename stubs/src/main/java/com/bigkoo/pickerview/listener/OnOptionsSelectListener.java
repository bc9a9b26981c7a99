// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnOptionsSelectListener).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Called with the chosen index of each wheel (0 for an unused wheel) when returnData() runs. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
