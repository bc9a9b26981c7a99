// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.CustomListener).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Called once with the view holding the layout given to setLayoutRes, so its buttons can be wired. */
    void customLayout(View v);
}
