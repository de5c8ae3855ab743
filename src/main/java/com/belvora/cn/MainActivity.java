/*
 * Connects the Cocos2d-x game to the SJSDK account and payment SDK. Each activity lifecycle event
 * is forwarded to SJSDK, and SDK callbacks become native WzolJni calls. Requests from the native
 * side arrive through GameSubmitExtraData, loginMsg, switchAccountMsg, pay and the back key, and
 * most are posted as integer codes to the main-thread handler. That handler runs login, account
 * switching, exit and role-data reporting. Server and role fields are shared state:
 * GameSubmitExtraData and pay fill them, and the handler reads them when it builds SJUserExtraData
 * and analytics events. Analytics starts only after SDK init reports code 1, and a successful auth
 * hands the user ID and token to the login server.
 */
package com.belvora.cn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirorix.ktanalytics.KTAnalysis;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.plugin.SJUser;
import com.mirorix.sj.utils.Base64;
import com.mirorix.sj.verify.UToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import nine.sky.wzol.KTPushManager;
import nine.sky.wzol.WzolJni;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class MainActivity extends nine.sky.wzol.MainActivity {
    /**
     * Message codes for the handler below. It switches on msg.obj as an Integer, so every code
     * here, 1 through 15, must stay distinct.
     */
    private static final int do_exit = 5;
    private static final int do_exit_gameself = 6;

    private static final int ACCOUNT_INFO = 7;
    private static final int CREATE_ROLE_INFO = 8;
    private static final int GET_GAMEINFO = 9;
    private static final int ROLE_LEVEL_INFO = 10;
    private static final int SWITCH_ACCOUNT		     = 11;
    private static final int GAME_EXIT_INFO	     = 12;
    private static final int GAME_SDK_LOGIN_OUT  = 13;
    private static final int GAME_SDK_LOG_INIT   = 14;
    private static final int SWITCH_ACCOUNT_LOGIN = 15;

    /**
     * Results of doCheckLoginFirst, sent from its worker thread back to the handler.
     */
    private static final int VERIFY_SUCCESS = 3;
    private static final int VERIFY_FAILED = 4;
    private static final int GAME_LOGIN = 2;
    private static final int GAME_LOGIN_FIRST = 1;

    /**
     * Passed to KTAnalysis.init when the handler gets GAME_SDK_LOG_INIT, which happens only after
     * SDK init succeeds.
     */
    public static final String alsAppID = "YOUR_ALS_APP_ID";
    public static final String alsChannel = "1";

    /**
     * Credentials passed to SJSDK.init in initKTSJSDK.
     */
    public static final int sjAppID         = 128894;
    public static final String sjAppKey = "YOUR_SJ_APP_KEY";
    public static final String sjAppPrivateKey = "YOUR_SJ_APP_PRIVATE_KEY";

    /**
     * Static, so it is shared by every instance of this activity. A successful auth sets it from
     * the token's user ID, and it is copied into GPlus_id for the push alias.
     */
    public static String sjAppUserID          = "";
    private String  GPlus_id                = "";
    /**
     * Server, area and role data for the current player. GameSubmitExtraData, pay and the two time
     * setters write these fields, and the handler copies them into each SJUserExtraData it
     * submits.
     */
    private int     gameAreaID              = 0;
    private String  gameAreaName            = "";
    private int     gameServerID            = 0;
    private String  gameServerName          = "";
    private String  gameServerNum           = "";
    private int     gameAccountID           = 0;
    private String  gameRoleCreateTime      = "";
    private String  gameRoleLevelChangeTime = "";
    private String  gameRoleID              = "";
    private String  gameRoleName            = "";
    private int     gameRoleLevel           = 0;
    private int		gameRoleHaveMoneyNums   = 0;

    /**
     * Sent as the ticket_id form field by doCheckLoginFirst and passed back as szCode on success.
     */
    private String ticket_id = "";
    private String struid = "";

    /**
     * Shop index and whole-number price saved by pay. Its main-thread runnable reads these fields
     * when it runs, not the original arguments.
     */
    private int 	m_pay_index =0;
	private int		m_pay_value=0;

    /**
     * Receives the cocos-side commands from callWithReturn and processCall.
     */
    private ProcessCall call=new ProcessCall();

    /**
     * Builds a per-launch order ID from a random UUID, the current time in milliseconds and two
     * characters of a rounded random number, then starts the push manager. Math.ceil yields a
     * double, so 57.0 prints as 57.0 and keeps 57, while 7.0 keeps "7.".
     */
    private void initJPush() {
        GPlusSDKConfigure.orderId = (UUID.randomUUID().toString() + "-" + String.valueOf(System.currentTimeMillis()) + "-" + String.valueOf(Math.ceil(Math.random() * 100)).substring(0, 2) + "-Android");
        Log.v("SDK", "PushSdkApi Initialize");
        KTPushManager.getInstance().init(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 会在onCreate之前调用attachBaseContext
        super.onCreate(savedInstanceState);
        // The native side is told an SDK is present first. initKTSJSDK then registers the listener
        // before onCreate is forwarded to SJSDK.
        WzolJni.sendHadSDK(1);
        initKTSJSDK();
        SJSDK.getInstance().onCreate(savedInstanceState);
        initJPush();
        Log.i("info", "..................onCreate.................1");
        // Copies the bundled server list into the writable folder again on every launch.
        writeFileToSDCard("serverlist.xml");
    }

    @Override
    public void attachBaseContext(Context context) {
        // Each lifecycle override below calls the superclass first and then forwards the same
        // event to SJSDK.
        super.attachBaseContext(context);
        SJSDK.getInstance().attachBaseContext(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        SJSDK.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SJSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJSDK.getInstance().onResume();
        // Resume and pause are also reported to the push manager's statistics.
        KTPushManager.getInstance().pushStatistics(KTPushManager.KTPushStatisticsType.KTONRESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJSDK.getInstance().onPause();
        KTPushManager.getInstance().pushStatistics(KTPushManager.KTPushStatisticsType.KTONPAUS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJSDK.getInstance().onDestroy();
        // The native game stop runs after the SDK has been torn down.
        WzolJni.doGameStop();
    }

    /**
     * Returns every login, server and role field, including the static sjAppUserID, to its
     * starting value.
     */
    private void onResetLoginInfo(){
        sjAppUserID = "";
        GPlus_id                = "";
        gameAreaID              = 0;
        gameAreaName            = "";
        gameServerID            = 0;
        gameServerName          = "";
        gameServerNum           = "";
        gameAccountID           = 0;
        gameRoleCreateTime      = "";
        gameRoleLevelChangeTime = "";
        gameRoleID              = "";
        gameRoleName            = "";
        gameRoleLevel           = 0;
        gameRoleHaveMoneyNums   = 0;
    }

    // 退出游戏确认对话框
    private void showExitGameDlg() {
        // The dialog can't be cancelled, so only its buttons close it. OK finishes this activity
        // and broadcasts kill_father_activity; Cancel just dismisses it and the game keeps
        // running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getJsonData("message"));
        builder.setMessage(getJsonData("exit_game_msg"));
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent("kill_father_activity");
                sendBroadcast(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    // 取消登录对话框
    private void showLoginCancelDlg() {
        // Shown when the SDK reports a cancelled login. OK calls loginSDK again; Cancel quits the
        // same way as the exit dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getJsonData("message"));
        builder.setMessage(getJsonData("cancel_login_msg"));
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginSDK();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent("kill_father_activity");
                sendBroadcast(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Copies an asset into the Cocos2d-x writable path. The asset is read with one read() call
     * into a buffer sized by available(). The target name is serverlist.xml whatever fileName is,
     * and it overwrites any earlier copy. An IOException is printed and otherwise ignored.
     */
    private void writeFileToSDCard(final String fileName) {
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml";
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer,0,size);
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onGameExit() {
        // Exit-time role data is posted first. Then the SDK runs its own exit flow if it supports
        // one; otherwise this activity's confirmation dialog is shown.
        Log.i("SDK", "on game exit");
        Bundle bundle = new Bundle();
        sendMsg(handler, GAME_EXIT_INFO, bundle);

        if(SJUser.getInstance().isSupport("exit")){
            SJUser.getInstance().exit();
        } else {
            showExitGameDlg();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SJSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJSDK.getInstance().onNewIntent(intent);

    }

    // 支持cocos 传string数据
    public String callWithReturn(int iCmd, String param){
        // Both entry points hand the command and this activity to ProcessCall; callWithReturn
        // passes its string result back to cocos.
        return call.callWithReturn(iCmd, param, this);
    }

    public void processCall(int iCmd, String param){
        // param must not be null, since it is logged with toString().
        Log.i("SDK", "processCall:" + iCmd + "param:" + param.toString());
        call.process(iCmd, param, this);
    }

    public void loginSDK(){

        // Login, account switch and logout always run through the SDK's main-thread runner,
        // whichever thread asked for them. Their outcomes come back through the listener
        // registered in initKTSJSDK.
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SJSDK", "loginSDK SJUser.login");
                SJUser.getInstance().login();
            }
        });

    }

    public void switchGameSDKAccount(){
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SJSDK", "switchGameSDKAccount SJUser.switchLogin");
                SJUser.getInstance().switchLogin();
            }
        });

    }

    public void openThirdSDKCenter(){
        // Does nothing when the SDK doesn't support an account center.
        if(SJUser.getInstance().isSupport("showAccountCenter")){
            SJUser.getInstance().showAccountCenter();
        }
    }

    public void loginOutSDK(){
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SJSDK", "loginOutSDK SJUser.logout");
                SJUser.getInstance().logout();
            }
        });

    }

    private void initKTSJSDK() {
        // Registers one listener for all SDK results. Each callback logs, moves to the UI thread
        // (onResult uses the SDK's main-thread runner) and acts only on particular result codes.
        // Any other code is logged and dropped.
        SJSDK.getInstance().init(this, sjAppID, sjAppKey, sjAppPrivateKey, new ISJSDKListener() {
            @Override
            public void onAuthResult(final int val, final UToken userToken) {
                Log.d("SJSDK","onAuthResult code:" + val + "||authResult:" + userToken);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Login succeeds only for code 6 with a non-null token whose string form
                        // is not empty and which reports success. The app ID is then set as the
                        // SDK code, and the user ID and token go to the login server. After that
                        // the server list opens, the user ID becomes the push alias and the login
                        // state is set.
                        if (val == 6 && userToken != null && !userToken.toString().equals("") && userToken.isSuc() ) {
                            String token = userToken.getToken();
                            WzolJni.setSDKCode(SJSDK.getInstance().getAppID() + "");
                            sjAppUserID = userToken.getUserID();
                            GPlus_id = sjAppUserID;
                            WzolJni.sendToLoginServer(sjAppUserID,token);
                            WzolJni.openServerList();
                            KTPushManager.getInstance().setAlias(GPlus_id);

                            setLoginState(true);
                            Log.i("SJSDK", "onAuthResult success");
                        }else if(val==7) {
                            Log.d("SJSDK", "onAuthResult failed");
                        }
                    }
                });

            }

            @Override
            public void onInitResult(final int val, String errMsg) {
                Log.d("SJSDK","onInitResult code:" + val + "||result:" + errMsg);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Code 1 means init succeeded. The logic channel goes to onInitLogChannel,
                        // which starts analytics through the handler, and the native side is
                        // marked as SDK-inited.
                        if (val == 1) {
                            String logicChannel = SJSDK.getInstance().getLogicChannel();
                            Log.e("SJSDK", "logicChannel =" + logicChannel);
                            onInitLogChannel(logicChannel);
                            WzolJni.setSdkInited();
                        }
                    }
                });
            }

            @Override
            public void onLoginResult(final int val , String pMsg) {
                Log.d("SJSDK","onLoginResult code:" + val + "||result:" + pMsg);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 用户取消登录
                        if (val == 5) {
                            showLoginCancelDlg();
                        }
                    }
                });
            }

            @Override
            public void onLogout(final int val) {
                Log.d("SJSDK","onLogout code:" + val);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Code 10 is an SDK-side logout. The handler calls onLoginOut, which
                        // clears the login state and sends the game back to server selection.
                        if (val == 10) {

                            Bundle bundle = new Bundle();
                            sendMsg(handler, GAME_SDK_LOGIN_OUT, bundle);
                        }
                    }
                });
            }

            @Override
            public void onPayResult(final int val , String pMsg) {
                Log.d("SJSDK","onPayResult code:" + val + "||result:" + pMsg);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onShare(final int val) {

            }
            @Override
            public void onResult(final int val, String message) {
                Log.d("SJSDK","onResult code:" + val + "||message:" + message);
                SJSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (val) {
                            case 1:
                                Log.d("SJSDK","onresult success");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount(final int val) {
                Log.d("SJSDK","onSwitchAccount code:" + val);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Code 8 from this overload switches accounts: the handler's
                        // SWITCH_ACCOUNT_LOGIN case calls onSwitchAccount().
                        if (val == 8) {
                            Bundle bundle = new Bundle();
                            sendMsg(handler, SWITCH_ACCOUNT_LOGIN, bundle);
                        }
                    }

                });
            }

            @Override
            public void onSwitchAccount(final int val , String pMsg) {
                Log.d("SJSDK","onSwitchAccount login code:" + val + "||message:" + pMsg);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The same code 8 from the overload with a message is treated as a logout
                        // instead, through GAME_SDK_LOGIN_OUT.
                        if (val == 8) {
                            Bundle bundle = new Bundle();
                            sendMsg(handler, GAME_SDK_LOGIN_OUT, bundle);
                        }
                    }

                });

            }
        });
    }

    /**
     * Posts GAME_SDK_LOG_INIT; the handler then initializes KTAnalysis with the fixed alsAppID and
     * alsChannel constants.
     */
    protected void onInitLogChannel(String pChannel) {
        Bundle bundle = new Bundle();
        bundle.putString("channle", pChannel);
        sendMsg(handler, GAME_SDK_LOG_INIT, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results go straight to the SDK; the superclass is not called here.
        SJSDK.getInstance().onRequestPermissionResult(requestCode,permissions, grantResults);
    }

    @Override
    protected int doSdkBackKeyEvent() {
        // The back key becomes do_exit, which the handler runs as onGameExit on the main thread.
        sendMsg(handler, do_exit);
        return 1;
    }

    @Override
    protected int haveBackKeyEvent() {
        return 1;
    }
    @Override
    public String getChannelId() {
        // The same SDK logic channel that onInitLogChannel receives after init.
        return SJSDK.getInstance().getLogicChannel();
    }


    @Override
    public int getPlatformType() {
        return 2;
    }

    @Override
    public int getResId(int resType) {
        // Looks up a resource ID by name: type 3 gives the download dialog layout, and types 4 and
        // 5 give the progress and text views. Any other type returns -1, and a name missing from
        // the package makes getIdentifier return 0.
        int resId = -1;
        switch (resType) {
            case 3:
                resId = getResources().getIdentifier("downloaddialog", "layout", getPackageName());
                break;
            case 4:
                resId = getResources().getIdentifier("updateProgress", "id", getPackageName());
                break;
            case 5:
                resId = getResources().getIdentifier("updateText", "id", getPackageName());
                break;

            default:
                break;
        }
        return resId;
    }

    @Override
    public String getResString(int resType) {
        // Maps a type to a key read by getJsonData. Types 0, 1, 2, 12 and 13 are handled, and any
        // other type returns an empty string. For example, getServerListPath asks for type 12 and
        // gets the serverListPath value.
        String str = "";
        switch (resType) {
            case 0:
                str = getJsonData("updateAddr");
                break;
            case 1:
                str = getJsonData("hacktip");
                break;
            case 2:
                str = getJsonData("gameHackPath");
                break;

            case 12:
                str = getJsonData("serverListPath");
                break;
            case 13:
                str = getJsonData("sdkServerPath");
                break;
        }
        return str;
    }

    @Override
    protected String getSdkPath() {
        // Reads the same sdkServerPath key as getResString(13). doCheckLoginFirst appends
        // Checkticket.php directly, so the value needs its own trailing separator.
        return getJsonData("sdkServerPath");
    }
    @Override
    protected String getServerListPath() {
        return getResString(12);
    }

    @Override
    protected String getStatisticsServer() {
        return getJsonData("StatisticsServer");
    };

    /**
     * The handler is created on the thread that builds the activity, so every message runs on the
     * main thread, including those from doCheckLoginFirst's worker thread. The code is read from
     * msg.obj and any extra data from msg.getData().
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch ((Integer) msg.obj) {
                case do_exit:
                    Log.i("SDK", "do_exit5");
                    onGameExit();
                    break;
                case do_exit_gameself:
                    WzolJni.doGameSelfExit();
                    break;
                case GAME_LOGIN_FIRST:
                    Log.i("SDK", "GAME_LOGIN_FIRST1");
                    // The check waits on the network, so it runs off the main thread; its
                    // VERIFY_* answer comes back through this handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doCheckLoginFirst();
                        }
                    }).start();
                    break;
                case GAME_LOGIN:
                    Log.i("SDK", "GAME_LOGIN2");
                    loginSDK();
                    break;
                case SWITCH_ACCOUNT_LOGIN:
                    Log.i("SDK", "SWITCH_ACCOUNT_LOGIN");
                    onSwitchAccount();
                    break;
                case VERIFY_SUCCESS:
                    Log.i("SDK", "VERIFY_SUCCESS3");
                    Bundle bundle = msg.getData();
                    // On success the game gets status 1 with the verified uid and the original
                    // ticket; failure gives status 0 and empty strings.
                    WzolJni.loginCallback(1,bundle.getString("uid"),bundle.getString("szCode"));
                    break;
                case VERIFY_FAILED:
                    Log.i("SDK", "VERIFY_FAILED4");
                    WzolJni.loginCallback(0,"","");
                    break;
                case ACCOUNT_INFO:
                case CREATE_ROLE_INFO:
                case ROLE_LEVEL_INFO:
                case GET_GAMEINFO:
                case GAME_EXIT_INFO:
                    // All role-data codes share this branch, and the code picks the SDK data type:
                    // ACCOUNT_INFO 1, CREATE_ROLE_INFO 2, GET_GAMEINFO 3, ROLE_LEVEL_INFO 4,
                    // GAME_EXIT_INFO 5. Only the first three also name an analytics event.
                    String userdataType = "";
                    SJUserExtraData data = new SJUserExtraData();
                    if((Integer) msg.obj == ACCOUNT_INFO){
                        data.setDataType(1);
                        userdataType = "login";
                    } else if((Integer) msg.obj == CREATE_ROLE_INFO){
                        data.setDataType(2);
                        userdataType = "create";
                    } else if((Integer) msg.obj == GET_GAMEINFO){
                        data.setDataType(3);
                        userdataType = "welcom_page";
                    } else if((Integer) msg.obj == ROLE_LEVEL_INFO){
                        data.setDataType(4);
                    } else if((Integer) msg.obj == GAME_EXIT_INFO) {
                        data.setDataType(5);
                    }

					// Currency, VIP level and guild name are read fresh from the game at send
					// time. The other fields come from the last GameSubmitExtraData or pay call.
					gameRoleHaveMoneyNums   = WzolJni.getCountOfYuanbao();
                    int roleVipLevel = WzolJni.getVIPLevel();
                    String guildName = WzolJni.getGuildName();

                    data.setServerID(gameServerID);
                    data.setServerName(gameServerName);
                    data.setZoneID(String.valueOf(gameAreaID));
                    data.setZoneName(gameAreaName);
                    data.setRoleID(gameRoleID);
                    data.setRoleName(gameRoleName);
                    data.setRoleLevel(String.valueOf(gameRoleLevel));
                    // The guild ID is included only for level-ups and exit.
                    if ((Integer) msg.obj == ROLE_LEVEL_INFO || (Integer) msg.obj == GAME_EXIT_INFO) {
                        data.setGuildID(String.valueOf(WzolJni.getGuildID()));
                    }
                    data.setMoneyNum(gameRoleHaveMoneyNums);
                    data.setRoleCreateTime(gameRoleCreateTime);
                    data.setRoleLevelUpTime(gameRoleLevelChangeTime);
                    data.setVip(String.valueOf(roleVipLevel));
                    data.setPartyName(guildName);

                    sendUserData( data);

                    Log.i("SDK", "[Data:"
                            + "||Vip: "+String.valueOf(roleVipLevel)
                            + "||GuildName: "+guildName
                            +"]");
                    // Example: a type-4 submission arrives as ROLE_LEVEL_INFO and is sent with
                    // data type 4 and a guild ID. userdataType stays empty, so no analytics event
                    // is logged.
                    if(!userdataType.equals("")){
                        KTAnalysis.getInstance().onEvent(userdataType, String.valueOf(gameAreaID), String.valueOf(gameServerID), gameRoleID, String.valueOf(gameAccountID));
                        Log.d("KTAnalysis.getInstance","onEvent ktLogType:"+userdataType+"||gameAreaID:"+String.valueOf(gameAreaID)+"||gameServerID:"+String.valueOf(gameServerID)+"||gameRoleID:"+gameRoleID+"||gameAccountID:"+String.valueOf(gameAccountID));
                    }
                    break;

                case GAME_SDK_LOGIN_OUT:
                    Log.i("SDK", " SDK LOGIN_OUT GOTO LOGIN " );
                    onLoginOut();
                    break;
                case GAME_SDK_LOG_INIT:
                    Log.d("KTAnalysis","alsAppID:"+alsAppID+" || channel:"+alsChannel);
                    KTAnalysis.getInstance().init(getContext(), alsAppID, alsChannel);
                    break;
                case SWITCH_ACCOUNT:
                    Log.i("SDK", "SWITCH_ACCOUNT");
                    switchGameSDKAccount();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public int GameSubmitExtraData(int type, String roleId, String roleName, int roleLevel, int serverId, String serverName, String serverNum, int userId, String areaName, int areaId)
    {
        // The fields are stored before posting because the handler reads them rather than message
        // contents. roleId is trimmed, so it must not be null. Role create and level-up times
        // appear only if setRoleCreateTime and setLevelChangeTime ran earlier.
        gameAreaID              = areaId;
        gameAreaName            = areaName;
        gameServerID            = serverId;
        gameServerName          = serverName;
        gameServerNum           = serverNum;
        gameAccountID           = userId;

        gameRoleName            = roleName;
        gameRoleLevel           = roleLevel;
		gameRoleHaveMoneyNums   = WzolJni.getCountOfYuanbao();
        gameRoleID = roleId.trim();

        Log.i("SDK", "GameSubmitExtraData:type:| "+ type + "| roleId:|" + gameRoleID + " |roleLevel:|" + gameRoleLevel + " |roleName:|" + gameRoleName
                + " |role money:|" + gameRoleHaveMoneyNums + " |serverId:|" + gameServerID + " |serverNum:" + gameServerNum + " |serverName:|" + gameServerName + " |areaID:|" + gameAreaID
                + " |areaName:|" + gameAreaName + " |setRoleCreateTime:|" + gameRoleCreateTime + " |setLevelChangeTime:|" + gameRoleLevelChangeTime);
        int msg_code = 0;
        // Types 1 to 5 map to codes 7, 8, 9, 10 and 12. Any other type leaves msg_code at 0, so
        // the fields are updated but nothing is reported; the method still returns 1.
        switch (type) {
            case 1: msg_code = ACCOUNT_INFO; break;
            case 2: msg_code = CREATE_ROLE_INFO; break;
            case 3: msg_code = GET_GAMEINFO; break;
            case 4: msg_code = ROLE_LEVEL_INFO; break;
            case 5: msg_code = GAME_EXIT_INFO; break;
            default: break;
        }
        if (msg_code!=0) {
            Bundle bundle = new Bundle();
            sendMsg(handler, msg_code, bundle);
        }
        return 1;
    }

    @Override
    public void setRoleCreateTime(String setRoleCreateTime) {
        gameRoleCreateTime = setRoleCreateTime;
        Log.i("SDK","setRoleCreateTime:| "+ gameRoleCreateTime );
    }

    @Override
    public void setLevelChangeTime(String setLevelChangeTime) {
        gameRoleLevelChangeTime = setLevelChangeTime ;
        Log.i("SDK","setLevelChangeTime:| "+ gameRoleLevelChangeTime );
    }

    @Override
    public void restartApp() {
        // Starts a fresh launch of this package with CLEAR_TOP, then ends the current process.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void doCGVideoEnd() {
        super.doCGVideoEnd();
    }

    @Override
    public void switchAccountMsg() {
        Log.v ("INFO", "-----------switchAccountMsg()");
        // The handler turns SWITCH_ACCOUNT into switchGameSDKAccount, which asks the SDK to switch
        // login.
        sendMsg(handler, SWITCH_ACCOUNT);
    }

    @Override
    public void loginMsg() {
        super.loginMsg();
        Log.i("SDK", "login msg");
        // Sets obj to the code directly, matching what the handler switches on; the handler then
        // calls loginSDK.
        Message msg = new Message();
        msg.obj = GAME_LOGIN;
        handler.sendMessage(msg);
    }

    protected void loginStatisticsInfo(){

    }

    //检查游戏登录是否是通过SDK登录的
    public void doCheckLoginFirst() {
        try {
            // This is a blocking HTTP call, run only from the worker thread started for
            // GAME_LOGIN_FIRST. The ticket is posted as a UTF-8 form to sdkServerPath plus
            // Checkticket.php, and the JSON reply must carry a uid string.
            String checkPath = getSdkPath() + "Checkticket.php";

            HttpPost request = new HttpPost(checkPath);
            Map<String, String> map = new HashMap<String, String>();
            map.put("ticket_id", ticket_id);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The map holds a single ticket_id entry, so this produces exactly one form pair.
            if (map != null && !map.isEmpty()) {
                Set<Entry<String, String>> set = map.entrySet();
                Iterator<Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> mapentry = iterator.next();
                    params.add(new BasicNameValuePair(mapentry.getKey(), mapentry.getValue()));
                }
            }
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(request);
            String strResult = EntityUtils.toString(response.getEntity());
            JSONObject jsonObj = new JSONObject(strResult);
            // getString throws when uid is absent, and the catch below reports that as failed
            // verification. Example: ticket abc answered with uid 12345 sends VERIFY_SUCCESS with
            // uid 12345 and szCode abc.
            String uid = jsonObj.getString("uid");
            // An empty uid, or one shorter than two characters, fails verification. A longer uid
            // is kept in struid and sent to the game with the ticket.
            if (uid.equals("") || uid.length() == 0)
            {
                sendMsg(handler, VERIFY_FAILED);
            }
            else
            {
                struid = uid;
                Log.i("SDK", uid);
                if (uid.equals("0") || uid.length() < 2)
                {
                    sendMsg(handler, VERIFY_FAILED);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("szCode", ticket_id);
                    sendMsg(handler, VERIFY_SUCCESS, bundle);
                }
            }
        } catch (Exception e) {
            // Any network, body or JSON error ends the same way as a rejected ticket.
            e.printStackTrace();
            sendMsg(handler, VERIFY_FAILED);
        }
    }

    public void sendUserData(SJUserExtraData extraDatas){
        // Every role-data report from the handler reaches the SDK through here.
        SJUser.getInstance().submitExtraData(extraDatas);
    }

    @Override
    public void onLoginOut() {
        // Both handlers clear the login state before sending the game on: to server selection
        // after a logout, or to account login after a switch.
        setLoginState(false);
        WzolJni.gotoSelectServer();
    }

    @Override
    public void onSwitchAccount() {
        setLoginState(false);
        WzolJni.switchAccountLogin();
    }

    @Override
    protected void pay(int shop_index, float value) {
        // 获取支付详细信息
        m_pay_index = shop_index;
        // The cast truncates the price to whole units, so 6.99 becomes 6. Zone and server are
        // refreshed here on the calling thread; the rest of the role data is gathered inside the
        // main-thread runnable.
        m_pay_value = (int) value;
        gameAreaID              = WzolJni.getZoneId();
        gameServerID            = WzolJni.getServerId();
        Log.i("SDK","pay: gameAreaID="+String.valueOf(gameAreaID)+"|gameServerID="+String.valueOf(gameServerID));
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Log.i("SDK","pay time1"+ (System.currentTimeMillis()));

                String pGood_Info = WzolJni.getPayItemName(m_pay_index);
                String playerID = WzolJni.getLocalPlayerID();
                int roleGuildID = WzolJni.getGuildID();
                gameRoleHaveMoneyNums   = WzolJni.getCountOfYuanbao();
                gameAccountID           = WzolJni.getAccountID();
                gameRoleName            = WzolJni.getLocalPlayerName();
                gameRoleLevel           = WzolJni.getLocalPlayerLevel();
                Log.i("SDK","[Role info| "
                        + "|] [RoleID| " + playerID
                        + "|] [RoleName| " + gameRoleName
                        + "|] [RoleGuildID| " + String.valueOf(roleGuildID)
                        + "|] [RoleAccountID| " + gameAccountID + "|]"
                );
                SJPayParams payParams = new SJPayParams();
                // The product ID is the prefix plus the shop index with no padding: index 5 gives
                // com.yxnd05 and index 12 gives com.yxnd012.
                payParams.setProductId("com.yxnd0"+String.valueOf(m_pay_index));
                payParams.setProductName(pGood_Info);
                payParams.setProductDesc(pGood_Info);//商品描述
                payParams.setPrice(m_pay_value);
                payParams.setRatio(10);

                payParams.setBuyNum(1);
                payParams.setCoinNum(gameRoleHaveMoneyNums);
                payParams.setZoneId(String.valueOf(gameAreaID));
                payParams.setServerId(String.valueOf(gameServerID));
                payParams.setServerName(gameServerName);
                payParams.setAccountId(String.valueOf(gameAccountID));
                payParams.setRoleId(playerID);
                payParams.setRoleName(gameRoleName);
                payParams.setRoleLevel(gameRoleLevel);
                payParams.setGuildID(String.valueOf(roleGuildID));

                // Joins zone, server, player ID, current channel and server name with underscores
                // and adds a trailing 1. The result is Base64-encoded from its default-charset
                // bytes. Zone 3, server 12, player 1001 and server name S1 give
                // 3_12_1001_<channel>_S1_1 before encoding.
                String extenStr = String.valueOf(gameAreaID) + "_" + String.valueOf(gameServerID)
                        + "_" + playerID + "_" + SJSDK.getInstance().getCurrChannel() + "_" + gameServerName +"_" + "1";
                String postStr = new String(Base64.encode(extenStr.getBytes()));
                payParams.setExtension(postStr);

                SJPay.getInstance().pay(payParams);

                Log.i("SDK","Pay info [RoleHaveMoneyNums|"+ gameRoleHaveMoneyNums+ "|] [m_pay_index|"+ m_pay_index+ "|] [m_pay_value|"+ m_pay_value
                        +"|] [extenStr|" + extenStr + "|] [postStr|" + postStr + "|]"
                );
            }
        });
    }

}
