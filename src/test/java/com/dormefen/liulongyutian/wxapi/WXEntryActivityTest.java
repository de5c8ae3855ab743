/*
 * Robolectric tests that start WXEntryActivity with a crafted intent. A "get" request with ext
 * info opens the launcher activity and finishes, while one without ext info starts nothing. A
 * "show" request toasts its ext info and ignores any other extra.
 */
package com.dormefen.liulongyutian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** Opens the screen as WeChat would, with the stand-in's intent extras (req, then key/value pairs). */
    private static WXEntryActivity fromWeChat(String req, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("wx_req", req);
        // Extras are read in pairs, key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void appMessageLaunchesTheAppThroughItsLauncherIntent() {
        assertNull(shadowOf(fromWeChat("get")).getNextStartedActivity());

        WXEntryActivity activity = fromWeChat("get", "wx_ext_info", "invite=7");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only the started component's class name is checked; the test does not assert that the
        // ext info is carried on the launch intent.
        assertEquals("com.belvora.cn.MainActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appExtendMessageShowsItsExtInfoOthersAreIgnored() {
        fromWeChat("show");
        fromWeChat("show", "wx_text", "hello");
        assertEquals(0, ShadowToast.shownToastCount());

        fromWeChat("show", "wx_ext_info", "room=42");
        assertEquals("room=42", ShadowToast.getTextOfLatestToast());
    }
}
