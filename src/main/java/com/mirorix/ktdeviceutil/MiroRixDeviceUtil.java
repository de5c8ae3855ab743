/*
 * Returns a device id: ANDROID_ID when the system supplies a non-empty one. Otherwise it returns a
 * random UUID generated on first need and stored in the private preferences file mirorix_device,
 * so later calls get the same value until the app's data is cleared.
 */
package com.mirorix.ktdeviceutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class MiroRixDeviceUtil {

    private static final String PREFS_NAME = "mirorix_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID; when the device has none, a random UUID made once and kept in the
     * app's SharedPreferences.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory value is already updated
            // for the next getString.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

}
