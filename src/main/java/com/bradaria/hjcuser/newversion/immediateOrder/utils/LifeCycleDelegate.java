/*
 * Lifecycle callbacks that a host activity forwards to a component owning a MapView.
 */
package com.bradaria.hjcuser.newversion.immediateOrder.utils;

import android.os.Bundle;

public interface LifeCycleDelegate {

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

    void onDestroy();

}
