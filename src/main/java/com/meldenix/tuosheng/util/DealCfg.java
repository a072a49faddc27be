/*
 * Wraps the app's private preferences file "MyPrefsFile" as a store of string and int values by
 * key. The constructor opens the file only when it is given a Context, and isRight() reports
 * whether that worked. The getters and setters need isRight() to be true, because they use the
 * preferences object directly. Writes are committed with apply().
 */
package com.meldenix.tuosheng.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件处理
 *
 */

public class DealCfg {
    private SharedPreferences mProperties = null;

    public DealCfg(Context cc) {
        String PREFS_NAME = "MyPrefsFile";
        if (cc != null) {
            mProperties = cc.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public boolean isRight() {
        return mProperties != null;
    }

    public String getValue(String key) {
        return mProperties.getString(key, "");
    }

    public int getIntValue(String key) {
        return mProperties.getInt(key, 0);
    }

    /**
     * A null value removes the key, and a null key writes nothing.
     */
    public void setValue(String key, String value) {
        SharedPreferences.Editor editor = mProperties.edit();
        if (key != null && value != null) {
            editor.putString(key, value);
            editor.apply();
        } else if (key != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    public void setIntValue(String key, int value) {
        if (key != null) {
            SharedPreferences.Editor editor = mProperties.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

}
