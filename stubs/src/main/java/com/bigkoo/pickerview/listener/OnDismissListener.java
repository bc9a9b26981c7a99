// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnDismissListener).
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    /** A dismiss callback; {@code o} is the thing that was dismissed. */
    void onDismiss(Object o);
}
