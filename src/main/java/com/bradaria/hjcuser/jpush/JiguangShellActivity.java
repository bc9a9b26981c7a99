/*
 * An empty Activity subclass that adds no behavior beyond Activity's defaults.
 */
package com.bradaria.hjcuser.jpush;

import android.app.Activity;

public class JiguangShellActivity extends Activity {
}
