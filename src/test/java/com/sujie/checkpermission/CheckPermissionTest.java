/*
 * Drives SJSDK.init through a runtime permission check on a Robolectric activity that has storage
 * granted and phone state denied. The test walks the flow in order. First comes the request with
 * code 1, then a denial that shows the hint dialog and leaves no base info. The positive button
 * then asks again, and finally a grant lets the SDK build its base info from the signed package.
 */
package com.sujie.checkpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mirorix.sj.SJTestSupport;
import com.mirorix.sj.platform.SJSDK;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static String md5(byte[] data) throws Exception {
        // This gives the MD5 as 32 hex digits, with zero padding because BigInteger drops leading
        // zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void deniedPermissionShowsTheHintAndGrantingItFillsTheBaseInfo() throws Exception {
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Only phone state is denied, so both the request and the hint must name just that one
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(PHONE);
        // The package is signed before the SDK is created, because the expected cert below is
        // built from the package signature.
        SJTestSupport.signPackage();
        SJSDK sdk = SJTestSupport.freshSDK();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.init(activity, 1, "game-key", "game-private-key", new SJTestSupport.Listener());
        // With a permission missing, init does not report success and instead requests the
        // permission with code 1.
        assertFalse(CheckPermission.isSuc());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{PHONE}, asked.requestedPermissions);

        // The result is fed back through the SDK as the activity would deliver it, and a denial
        // leaves the base info null.
        sdk.onRequestPermissionResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals(app.getString(app.getResources().getIdentifier("sj_alertTitle", "string", app.getPackageName())),
                shadowOf(hint).getTitle().toString());
        assertTrue(shadowOf(hint).getMessage().toString().contains(PHONE));
        assertNull(sdk.getSJBaseInfo());

        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts work to the main looper, which must run before the second request
        // becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(new String[]{PHONE}, again.requestedPermissions);

        // The permission is granted in the shadow application as well as in the reported result,
        // so every check sees it as granted.
        shadowOf(app).grantPermissions(PHONE);
        sdk.onRequestPermissionResult(1, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Base info: the cert is md5(app key + md5(package signature)), the app key from the config.
        String cert = md5(("f2b6c1d8e4a94c7b" + md5(new android.content.pm.Signature(SJTestSupport.SIGNATURE_HEX).toByteArray())).getBytes("UTF-8"));
        assertEquals(cert, sdk.getSJBaseInfo().getAppCert());
        assertEquals("com.mirorix.mhxl", sdk.getSJBaseInfo().getAppPackageName());
    }
}
