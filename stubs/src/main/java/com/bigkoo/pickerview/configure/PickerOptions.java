// Stand-in for Android-PickerView (com.bigkoo.pickerview.configure.PickerOptions): the settings the
// builders collect and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;
    /** 0: the picker's own layout. */
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    /** When the first wheel moves, the linked wheels go back to their first item. */
    public boolean isRestoreItem;
    public int textColorCenter = 0xff2a2a2a;
    public int dividerColor = 0xffd5d5d5;
}
