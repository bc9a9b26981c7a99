// Stand-in for Android-PickerView's wheel (com.contrarywind.listener.OnItemSelectedListener): told the
// index a WheelView came to rest on after the user moved it.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
