// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener).
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    /** Called whenever a wheel of the options picker comes to rest on another item. */
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
