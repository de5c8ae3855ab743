/*
 * Stand-in for the SJ channel's sign-in service (the channel SDK's user side), loaded by
 * PluginFactory as the user plugin (type 1 in assets/sj_plugin_config.properties).
 *
 * Result codes it reports to SJSDK (the codes com.belvora.cn.MainActivity handles):
 *   onInitResult(1, ...)      the service is initialised (reported once it is created)
 *   onLoginResult(4, ext)     signed in; ext = {"uid":"<channel user>","token":"<new per login>"}
 *   onLoginResult(5, "")      the user cancelled the sign-in
 *   onLogout(10)              signed out
 *   onSwitchAccount(8)        the user asked to switch account; the game goes back to its login
 * The channel user is the developer setting "standin_channel_user"
 * (assets/sj_developer_config.properties); an empty value stands for a user who cancels.
 * The service has no exit dialog and no account center: isSupport says no to "exit" and
 * "showAccountCenter", so the app shows its own exit dialog.
 */
package standin.channel;

import android.app.Activity;
import android.util.Log;

import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.IUser;
import com.mirorix.sj.platform.SJSDK;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUserPlugin implements IUser {

    public static final int INIT_SUCCESS = 1;
    public static final int LOGIN_SUCCESS = 4;
    public static final int LOGIN_CANCEL = 5;
    public static final int SWITCH_ACCOUNT = 8;
    public static final int LOGOUT = 10;

    private static final String TAG = "ChannelUserPlugin";
    private static final List<String> SUPPORTED = Arrays.asList("login", "switchLogin", "logout", "submitExtraData");

    private static SJUserExtraData lastExtraData;

    // A channel SDK would show its screens on the activity; the stand-in has none.
    public ChannelUserPlugin(Activity activity) {
        // Like a channel SDK, the init result arrives after the caller's own start-up step.
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SJSDK.getInstance().onInitResult(INIT_SUCCESS, "init success");
            }
        });
    }

    /** The role data last submitted to the service (what the channel would have received). */
    public static SJUserExtraData lastExtraData() {
        return lastExtraData;
    }

    @Override
    public boolean isSupport(String method) {
        return SUPPORTED.contains(method);
    }

    @Override
    public void login() {
        // The signed-in user is a fixed developer setting read when login is called, not someone
        // who signs in on a channel screen; a blank or missing value always gives the cancel
        // result.
        final String user = SJSDK.getInstance().getSDKParams().getString("standin_channel_user");
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.trim().length() == 0) {
                    Log.i(TAG, "login cancelled by the user");
                    SJSDK.getInstance().onLoginResult(LOGIN_CANCEL, "");
                    return;
                }
                JSONObject ext = new JSONObject();
                try {
                    ext.put("uid", user.trim());
                    // The token is a random UUID with its dashes removed, made on the device
                    // rather than issued by a channel server; StandInServer's getToken never
                    // checks it and reads only the uid.
                    ext.put("token", UUID.randomUUID().toString().replace("-", ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Log.i(TAG, "login " + user.trim());
                SJSDK.getInstance().onLoginResult(LOGIN_SUCCESS, ext.toString());
            }
        });
    }

    @Override
    public void switchLogin() {
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SJSDK.getInstance().onSwitchAccount(SWITCH_ACCOUNT);
            }
        });
    }

    @Override
    public void logout() {
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SJSDK.getInstance().onLogout(LOGOUT);
            }
        });
    }

    @Override
    public void exit() {
        Log.i(TAG, "exit: not offered by the channel");
    }

    @Override
    public void showAccountCenter() {
        Log.i(TAG, "showAccountCenter: not offered by the channel");
    }

    @Override
    public void submitExtraData(SJUserExtraData extraData) {
        lastExtraData = extraData;
        Log.i(TAG, "submitExtraData type=" + extraData.getDataType() + " server=" + extraData.getServerID()
                + " role=" + extraData.getRoleID() + " name=" + extraData.getRoleName()
                + " level=" + extraData.getRoleLevel());
    }

}
