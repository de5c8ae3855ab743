/*
 * Checks a list of runtime permissions against the activity and asks the system for those not yet
 * granted, always under request code 1, so the answer arrives through the activity's
 * permission-result callback. The outcome of the last check is kept in one static flag that isSuc
 * reads. That flag is true only when nothing had to be requested, and the later answer never
 * updates it. showHintDialog lists the denied permissions under a localized message and requests
 * them again when the user presses its only button.
 */
package com.sujie.checkpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mirorix.sj.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：请求未授予的权限（请求码1，结果由Activity的onRequestPermissionsResult交给SJSDK）
 */
public class CheckPermission {

    public static final int REQUEST_CODE = 1;

    /**
     * Shared by all activities and overwritten by each checkPermissions call.
     */
    private static boolean allGranted = false;

    /**
     * Requests every permission of the list that is not granted yet; isSuc() then tells whether
     * all of them already were.
     */
    public static void checkPermissions(Activity activity, String[] permissions) {
        List<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // An empty list counts as all granted, and then no request is made.
        allGranted = needed.isEmpty();
        if (!allGranted) {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[needed.size()]), REQUEST_CODE);
        }
    }

    public static boolean isSuc() {
        return allGranted;
    }

    /**
     * Tells the user which permissions the game still needs; the button asks for them again.
     */
    public static void showHintDialog(final Activity activity, final List<String> deniedPermissions) {
        StringBuilder message = new StringBuilder(activity.getString(ResourceHelper.getStringId(activity, "sj_alertContext")));
        for (String permission : deniedPermissions) {
            message.append("\n").append(permission);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceHelper.getStringId(activity, "sj_alertTitle"));
        builder.setMessage(message.toString());
        // The dialog cannot be cancelled, so it closes only through its button, which requests the
        // permissions again.
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceHelper.getStringId(activity, "sj_enter"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity,
                        deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE);
            }
        });
        builder.create().show();
    }

}
