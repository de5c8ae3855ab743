/*
 * Exercises SJVerify's three signed requests and its response parser against StandInServer, which
 * is started once per class and reset before each test. Each signed test first succeeds with the
 * configured key. It then changes the key on one side only, either the SDK's SJ_APPKEY or the
 * server's app key, and expects a refusal. A signing mismatch therefore shows up as an
 * unsuccessful token or as state 0.
 */
package com.mirorix.sj.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirorix.sj.platform.SJSDK;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SJVerifyTest {

    /**
     * This is the channel login result passed to auth, and its uid is expected back as the token's
     * SDK user ID.
     */
    private static final String LOGIN_RESULT = "{\"uid\":\"player007\",\"token\":\"c7\"}";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    @Test
    public void authGetsASignedTokenAndAWrongKeyGetsNone() {
        UToken token = SJVerify.auth(LOGIN_RESULT);
        assertTrue(token.isSuc());
        assertEquals("player007", token.getSdkUserID());
        // The server records each request's parameters, and the first getToken request must carry
        // sdkVersionCode 100.
        assertEquals("100", StandInServer.requests("/user/getToken").get(0).get("sdkVersionCode"));

        // Only the client's key changes here, so the request is signed with a key the server does
        // not hold and auth returns an unsuccessful token.
        SJSDK.getInstance().getSDKParams().put("SJ_APPKEY", "0123456789abcdef");
        assertFalse(SJVerify.auth(LOGIN_RESULT).isSuc());
    }

    @Test
    public void simplePayIsSignedWithTheAppKey() throws Exception {
        JSONObject ok = new JSONObject(SJVerify.authSimplePay("order-1", "6"));
        assertEquals(1, ok.getInt("state"));
        assertEquals("order-1", ok.getJSONObject("data").getString("order_id"));
        assertEquals("6", ok.getJSONObject("data").getString("money"));

        StandInServer.setAppKey("0123456789abcdef");
        assertEquals(0, new JSONObject(SJVerify.authSimplePay("order-2", "6")).getInt("state"));
    }

    @Test
    public void simpleLoginIsSignedWithTheAppKey() throws Exception {
        JSONObject ok = new JSONObject(SJVerify.authSimpleLogin("alice", "pw1"));
        assertEquals(1, ok.getInt("state"));
        assertEquals("alice", ok.getJSONObject("data").getString("username"));
        Map<String, String> sent = StandInServer.requests("/v1_0/platform/login").get(0);
        // The login request carries the logic channel as ptype and the app ID as appid.
        assertEquals("sj_official", sent.get("ptype"));
        assertEquals("128894", sent.get("appid"));

        StandInServer.setAppKey("0123456789abcdef");
        assertEquals(0, new JSONObject(SJVerify.authSimpleLogin("alice", "pw1")).getInt("state"));
    }

    @Test
    public void authRespDataAcceptsOnlyACompleteStateOneAnswer() {
        // Only state 1 with userID, sdkUserID, token and extension all present gives a successful
        // token. A state 0 answer, null input, or a data object holding userID alone all give an
        // unsuccessful one instead of throwing.
        UToken token = SJVerify.authRespData(
                "{\"state\":1,\"data\":{\"userID\":\"9\",\"sdkUserID\":\"p9\",\"token\":\"tk\",\"extension\":\"e\"}}");
        assertTrue(token.isSuc());
        assertEquals("9", token.getUserID());
        assertEquals("tk", token.getToken());
        assertFalse(SJVerify.authRespData("{\"state\":0,\"msg\":\"sign error\"}").isSuc());
        assertFalse(SJVerify.authRespData(null).isSuc());
        assertFalse(SJVerify.authRespData("{\"state\":1,\"data\":{\"userID\":\"9\"}}").isSuc());
    }
}
