package com.mirorix.sj.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mirorix.sj.SJTestSupport;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.channel.ChannelPayPlugin;
import standin.channel.ChannelUserPlugin;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SJPluginsTest {

    private Activity activity;
    private SJTestSupport.Recorder recorder;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        ChannelPayPlugin.setPaid(false);
        SJSDK sdk = SJTestSupport.freshSDK();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setContext(activity);
        recorder = new SJTestSupport.Recorder();
        sdk.setSDKListener(recorder);
        SJUser.getInstance().init();
        SJPay.getInstance().init();
    }

    @Test
    public void loginIsAuthenticatedAtTheServer() throws Exception {
        assertTrue(recorder.await("init 1"));
        SJUser.getInstance().login();
        assertTrue(recorder.await("auth 6"));
        assertEquals("login 4", recorder.events.get(1));
        assertEquals("player001", recorder.token.getSdkUserID());
        assertEquals(recorder.token.getUserID(), SJSDK.getInstance().getSjUserID());
        Map<String, String> sent = StandInServer.requests("/user/getToken").get(0);
        assertEquals(recorder.loginResult, sent.get("extension"));
    }

    @Test
    public void wrongAppKeyGetsNoTokenAndAnEmptyChannelUserCancels() throws Exception {
        StandInServer.setAppKey("0123456789abcdef");
        SJUser.getInstance().login();
        assertTrue(recorder.await("auth 7"));
        assertNull(SJSDK.getInstance().getSjUserID());

        SJSDK.getInstance().getSDKParams().put("standin_channel_user", "");
        SJUser.getInstance().login();
        assertTrue(recorder.await("login 5"));
    }

    @Test
    public void payWaitsInADialogThatTheUnpaidAnswerCloses() throws Exception {
        SJPayParams params = new SJPayParams();
        params.setProductId("com.yxnd03");
        params.setPrice(6);
        SJPay.getInstance().pay(params);

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(ResourceHelper.getStringId(activity, "sj_payWaitingNotice")),
                shadowOf(dialog).getMessage().toString());
        assertSame(params, ChannelPayPlugin.lastParams());
        assertTrue(recorder.await("pay 11"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roleDataReachesTheUserPluginWhichHasNoExit() {
        SJUserExtraData data = new SJUserExtraData();
        data.setDataType(4);
        data.setRoleID("10001");
        SJUser.getInstance().submitExtraData(data);
        assertSame(data, ChannelUserPlugin.lastExtraData());
        assertTrue(SJUser.getInstance().isSupport("login"));
        assertFalse(SJUser.getInstance().isSupport("exit"));
    }
}
