package com.bravivel.instabang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own small key/value store, e.g. whether the discovery screen was shown before.
 */
public class SharePref {
    SharedPreferences sPref;

    public SharePref(Context context) {
        sPref = context.getSharedPreferences("BraviVelPref", Context.MODE_PRIVATE);
    }

    public void addValue(String key, String value) {
        sPref.edit().putString(key, value).apply();
    }

    /**
     * null when the key was never stored.
     */
    public String getValue(String key) {
        return sPref.getString(key, null);
    }
}
