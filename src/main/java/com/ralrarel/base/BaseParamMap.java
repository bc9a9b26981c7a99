/*
 * Builds a string-keyed request parameter map. It starts with the current time in milliseconds
 * under "timestamp", and adds the stored "user_id" from SpUtils when that value is non-empty.
 */
package com.ralrarel.base;

import android.text.TextUtils;

import com.ralrarel.utils.SpUtils;

import java.util.HashMap;

public class BaseParamMap extends HashMap<String, String> {
    public BaseParamMap() {
        super();
        put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (SpUtils.getInstance().contains("user_id")) {
            String object = (String) SpUtils.getInstance().get("user_id", "");
            if (!TextUtils.isEmpty(object)) {
                put("user_id", object + "");
            }
        }
    }

}
