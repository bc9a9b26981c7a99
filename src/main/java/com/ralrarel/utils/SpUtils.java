package com.ralrarel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings in SharedPreferences. The Application calls init(Context) in onCreate; getInstance()
 * then works from anywhere.
 */
public class SpUtils {
    private static final String FILE_NAME = "sp_data";
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static SpUtils instance;

    private final SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        SpUtils.context = context.getApplicationContext();
        instance = null;
    }

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException("SpUtils.init(Context) has not been called");
            }
            instance = new SpUtils(context);
        }
        return instance;
    }

    /** Stores the value by its type: String, Integer, Boolean, Float, Long; anything else as its text. */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the default's type and returns the default when the key is missing. A
     * default that is not one of the stored types (e.g. String.class) returns whatever is stored, or null.
     */
    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getAll().get(key);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
