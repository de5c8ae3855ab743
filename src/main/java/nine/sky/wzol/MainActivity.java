/*
 * Connects the native game to Android. onCreate publishes the instance in WzolJni.act, and WzolJni
 * forwards the game's calls to the public methods here. Most of those methods pass straight to
 * overridable hooks that return neutral defaults (0, "", -1, true or nothing). The CG plays in
 * MyVideoActivity, started for a result; onActivityResult turns that result into doCGVideoEnd,
 * which sets the cgEnd flag that isCGEnd polls and then calls back into WzolJni. Configuration is
 * parsed from the assets once and cached, and the login state is a flag that the game reads back
 * as 0 or 1.
 */
package nine.sky.wzol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The game shell's activity: the Java side that WzolJni forwards the game's calls to. A channel
 * activity extends it and overrides the SDK members; the defaults here serve a build without one.
 */
public class MainActivity extends Cocos2dxActivity {

	private static final String TAG = "MainActivity";
	/**
	 * The request code for the CG activity; a result with any other code goes only to the
	 * superclass.
	 */
	private static final int CG_REQUEST = 100;

	/**
	 * Stays null until a getJsonData call parses the file. A failed load never assigns it, so the
	 * next call tries again.
	 */
	private JSONObject config = null;
	private boolean loginState = false;
	/**
	 * Set false when a CG starts and true when its result comes back; isCGEnd returns it.
	 */
	private boolean cgEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity created last replaces any earlier one as WzolJni's target.
		WzolJni.act = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The CG activity runs in its own process and ends it when it closes, so its result is
		// the only sign here that the video is over.
		if (requestCode == CG_REQUEST) {
			doCGVideoEnd();
		}
	}

	/**
	 * Reads a key of assets/config.json; a missing key or file gives "".
	 */
	public String getJsonData(String key) {
		if (config == null) {
			try {
				InputStream is = getAssets().open("config.json");
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				config = new JSONObject(new String(buffer, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		// optString with a default gives "" for a missing key and turns a non-string value into
		// text; for example, a number value 3 comes back as "3".
		return config.optString(key, "");
	}

	/**
	 * The code travels in msg.obj; the handlers switch on it.
	 */
	protected void sendMsg(Handler handler, int code) {
		sendMsg(handler, code, null);
	}

	/**
	 * The code is boxed to an Integer in obj rather than put in what, so handlers must compare
	 * msg.obj by value. A null bundle leaves the message without data.
	 */
	protected void sendMsg(Handler handler, int code, Bundle bundle) {
		Message msg = handler.obtainMessage();
		msg.obj = code;
		if (bundle != null) {
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}

	public void setLoginState(boolean state) {
		loginState = state;
	}

	public int getLoginState() {
		return loginState ? 1 : 0;
	}

	// ---- members a channel activity overrides

	protected void onGameExit() {
		finish();
	}

	protected int doSdkBackKeyEvent() {
		return 0;
	}

	protected int haveBackKeyEvent() {
		return 0;
	}

	public String getChannelId() {
		return "";
	}

	public int getPlatformType() {
		return 0;
	}

	public int getResId(int resType) {
		return -1;
	}

	public String getResString(int resType) {
		return "";
	}

	protected String getSdkPath() {
		return "";
	}

	protected String getServerListPath() {
		return "";
	}

	protected String getStatisticsServer() {
		return "";
	}

	public int GameSubmitExtraData(int type, String roleId, String roleName, int roleLevel, int serverId, String serverName, String serverNum, int userId, String areaName, int areaId) {
		return 0;
	}

	public void setRoleCreateTime(String setRoleCreateTime) {
	}

	public void setLevelChangeTime(String setLevelChangeTime) {
	}

	public void restartApp() {
	}

	public void switchAccountMsg() {
	}

	public void loginMsg() {
	}

	public void onLoginOut() {
	}

	public void onSwitchAccount() {
	}

	protected void pay(int shop_index, float value) {
	}

	public void loginOutSDK() {
	}

	public void processCall(int iCmd, String param) {
	}

	public String callWithReturn(int iCmd, String param) {
		return "";
	}

	// ---- the game's calls through WzolJni

	public void gamePayMsg(int id, float value) {
		// A channel activity receives the game's payment only by overriding pay.
		pay(id, value);
	}

	public void logoutGameSDK(boolean show) {
		loginOutSDK();
	}

	public void sendBackKeyMsg() {
		// runOnUiThread makes doSdkBackKeyEvent always run on the UI thread, whichever thread
		// calls this; its int result is discarded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSdkBackKeyEvent();
			}
		});
	}

	public void sendContinueKeyMsg() {
	}

	public void CGVideoBegin() {
		// Cleared before the activity starts, so isCGEnd reads false until this CG's result
		// arrives.
		cgEnd = false;
		startActivityForResult(new Intent(this, MyVideoActivity.class), CG_REQUEST);
	}

	public boolean isCGEnd() {
		return cgEnd;
	}

	public void doCGVideoEnd() {
		// The flag is set before the callback, so anything the callback reaches that asks isCGEnd
		// already sees true.
		cgEnd = true;
		WzolJni.cgEndCallback();
	}

	public void gotoWIFISetting() {
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public void gotoROMSpaceingSetting() {
		startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
	}

	/**
	 * The native heap this process uses, in MB: where the engine and the game keep their memory.
	 */
	public int getUseMemorySizeValue() {
		// The long division truncates before the cast: 1572864 bytes (1.5 MB) reads as 1.
		return (int) (Debug.getNativeHeapAllocatedSize() / (1024 * 1024));
	}

	/**
	 * The system's available memory in MB.
	 */
	public int getSystemAvaialbeMemorySizeValue() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// availMem is a long in bytes, and dividing first keeps the result within int range; for
		// example, 3221225472 bytes gives 3072.
		return (int) (info.availMem / (1024 * 1024));
	}

	public void postPaySuccessLog(final float amount) {
		// Server and channel are read on the calling thread and captured as finals. The request
		// runs on a new thread, so the caller never waits on the network.
		final String server = getStatisticsServer();
		final String channel = getChannelId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					OutputStream os = conn.getOutputStream();
					// A form body: the amount as Java prints a float and the channel URL-encoded
					// in UTF-8. For example, 6.0 and "a b" give amount=6.0&channel=a+b.
					os.write(("amount=" + amount + "&channel=" + URLEncoder.encode(channel, "UTF-8")).getBytes("UTF-8"));
					os.close();
					// getResponseCode waits for the answer for at most the 5 s read timeout; any
					// failure only prints a stack trace.
					Log.i(TAG, "postPaySuccessLog " + amount + " -> " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public boolean chooseChargeBySdk() {
		return true;
	}

	public boolean isCharge() {
		return true;
	}

	public int getChargeValue(int id) {
		return 0;
	}

	public void RoleInfoMsg(String player_id, int player_level, String player_nickname, int zoneId, int zoneCount, String zoneName) {
		Log.i(TAG, "RoleInfo " + player_id + " " + player_level + " " + player_nickname + " " + zoneId + " " + zoneCount + " " + zoneName);
	}

	public boolean isHaveSwitchAccount() {
		return true;
	}

	public boolean isHaveBBS() {
		return false;
	}

	public void openBBS() {
	}

	public void sendToReYunData(int detailType, int informationType, int moneyProportion) {
		Log.i(TAG, "ReYun " + detailType + " " + informationType + " " + moneyProportion);
	}

	public void loginJNIQQ() {
		loginMsg();
	}

	public void loginJNIWeiXin() {
		loginMsg();
	}

	public void sendActToShare(int shareType, String name, String content, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.exists()) {
			// Shared through the app's file provider: a file:// Uri may not leave the app.
			intent.setType("image/*");
			// The authority is the package name plus .SjUpdateProvider, the same one the update
			// install Uri uses, and FileProvider needs it to match a provider declared in the
			// manifest.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".SjUpdateProvider", image));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		startActivity(Intent.createChooser(intent, name));
	}

	/**
	 * Copies the file at src into this app's private files, under its own name.
	 */
	public void copySo(String src) throws IOException {
		File from = new File(src);
		InputStream in = new FileInputStream(from);
		// Only the source's last path segment is kept, so an existing file of that name in
		// getFilesDir is overwritten.
		OutputStream out = new FileOutputStream(new File(getFilesDir(), from.getName()));
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
	}
}
