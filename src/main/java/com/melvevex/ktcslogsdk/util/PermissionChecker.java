/*
 * Single check of whether the calling process or the app itself holds INTERNET, true only when the
 * result equals PERMISSION_GRANTED.
 */
package com.melvevex.ktcslogsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * Whether the app may use the network.
     */
    public static boolean hasPermission(Activity activity) {
        return activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }
}
