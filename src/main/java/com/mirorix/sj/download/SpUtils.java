/*
 * Reads and writes the SDK's string and long values in one private preferences file. Each
 * getInstance call builds a fresh wrapper over the same file, so a value written through one
 * wrapper is seen through every other. Both put methods commit synchronously before returning.
 */
package com.mirorix.sj.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept in the app's private SharedPreferences file "sj_sdk". Android keeps one
 * SharedPreferences object per file and process, so each instance is a thin view on it and holds
 * no Context beyond the call.
 */
public class SpUtils {

    private static final String SP_NAME = "sj_sdk";

    private final SharedPreferences mSp;

    private SpUtils(Context context) {
        // The application context is used so that the file lookup does not depend on which
        // Activity or Service was passed in.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    /**
     * Written at once (commit), since the caller may end the process right after.
     */
    public void putString(String key, String value) {
        mSp.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // Committed at once, like putString. Reading a key stored under another type through
        // getLong throws ClassCastException.
        mSp.edit().putLong(key, value).commit();
    }
}
