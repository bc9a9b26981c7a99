// Stand-in for FlycoTabLayout (com.flyco.tablayout.listener.CustomTabEntity): one tab's title and icons
// (0 for no icon).
package com.flyco.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
