/*
 * Static bridge between the native game engine and the Android host activity. Most methods forward
 * a request to the shared MainActivity in act and turn its answer into an int or String the native
 * side can read, while the native declarations are implemented in the loaded native library. Calls
 * are gated either by act being non-null or by isSdkInit: SDK-gated calls return 0 (or -1 for the
 * platform type) until setSdkInited runs, and a login requested before then is held in login_msg
 * and replayed. downloadServerList fetches the server list on a background thread and reports
 * progress through _serverListStatus, which callers poll via serverListStatus. A nested trust
 * manager passes certificate checks to the platform default.
 */
package nine.sky.wzol;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class WzolJni {

	/**
	 * Volatile because the download thread writes it while another thread polls it through
	 * serverListStatus, so the poller sees the latest value.
	 */
	public static volatile int _serverListStatus = 0;// 0是开始下载 1 下载成功 2 下载失败
	/**
	 * Shared activity that the forwarding methods go through; nothing in this class assigns it,
	 * and where a null check exists the call becomes a no-op or returns 0 while it is unset.
	 */
	static MainActivity act = null;
	/**
	 * Set to true only by setSdkInited and never reset here, so SDK-gated methods stay disabled
	 * until that call.
	 */
	static boolean isSdkInit = false;
	/**
	 * Remembers a login request made before SDK init so setSdkInited can replay it once.
	 */
	private static boolean login_msg = false;
	public static String TAG = "WzolJni";
	public static boolean isShowSdkLoginUI = false; // 是否显示登录注册界面
	public static boolean isShowSdkSwitchUI = false; // 是否显示切换界面
	public static String key="VcUA7V2zBp8Hk1L0UetUlVOzDcVeuATgB7wIrAqyU6kE71i6UswB/grpBv5U7gLeVbRcvlrIBeIAsQvBVesD81W6AMhdwAb3B+RSwFHhVO1TuQ3pXr8EnwfICL8KvFOKBOdYhFLMAZwK5gaMVJkC4lW0XKJavQXrAL4L8FWcA8RVvQDcXb4GigeBUtRRnlSkU7gNsl6/BJ8HuQjLCsFTrgTlWJ5SuwHqCuYGnVQlAm5VaFwvWmkFJQBuC2NVPgNpVWoAfV1oBjQHN1JuUSVUOFNjDWVebwQhB2IIbgpjUzsE71j8UsoBtwroBuRUmQLEVctclFrQBfkAagtnVTADYlVnAGZdaAZhBzhSYFE8VDNTYQ1sXm8ENg==";

	public static MainActivity getAct() {
		return act;
	}
 /**
   * 功    能：清除所有通知。 
   * 参    数：无
   * 返回值：无
   */
  public static void clearAllNotificationMessage(){
      KTPushManager.getInstance().clearAllNotification();
  }
  
  /**
   * 功    能：通过推送管理器，推送一个本地通知消息。  
   * @param 参 数：title 通知标题,content 通知内容,notifyId 通知id,date 设置时间，extra 额外数据
   * @返回值：void
   * @throws ParseException 
   */
  public static void pushNotificationMessage(String title,String content,int notifyId,String date,String extra) throws ParseException{
	  // Argument order differs from this method's parameters: the push manager takes the date
	  // first and the title fourth.
	  KTPushManager.getInstance().pushLocalNotification(date, content, notifyId, title, extra);
  }
  
  public static void setPushTag(String tag) {
	  // Each call passes a one-element set holding just this tag.
	  Set<String> set =new HashSet<String>();
	    set.add(tag);
	  KTPushManager.getInstance().setTags(set);
  }
  
  
	public static void restartGameApp() {
		Log.v(TAG, "---------restartGameApp()  begin");
		if (act != null) {
			act.restartApp();
		}
		Log.v(TAG, "---------restartGameApp()  end");
	}

	public static void gotoROMSpaceingSetting() {
		if (act != null) {
			act.gotoROMSpaceingSetting();
		}
	}

	/**
	 * Returns 0 when act is unset, which the caller cannot tell apart from a real reading of 0.
	 */
	public static int getUseMemorySizeValue() {
		if (act != null) {
			return act.getUseMemorySizeValue();
		} else {
			return 0;
		}
	}

	public static int getSystemAvaialbeMemorySizeValue() {
		if (act != null) {
			return act.getSystemAvaialbeMemorySizeValue();
		} else {
			return 0;
		}
	}

	public static void gotoWIFISetting() {
		if (act != null) {
			act.gotoWIFISetting();
		}
	}

	/**
	 * 返回键交给SDK
	 */
	public static int doSdkBackKeyEvent() {
		// Always returns 0, whether or not the event was forwarded.
		if (act != null) {
			act.doSdkBackKeyEvent();
		}
		return 0;
	}

	/**
	 * 查询是否有返回键事件
	 */
	public static int haveBackKeyEvent() {
		if (act != null) {
			return act.haveBackKeyEvent();
		}
		return 0;
	}

	/**
	 * 交给游戏处理
	 */
	public static int backKeyPressed() {
		if (act != null) {
			act.sendBackKeyMsg();
		}
		return 0;
	}

	/**
	 * 交给游戏处理
	 */
	public static int continueKeyPressed() {
		if (act != null) {
			act.sendContinueKeyMsg();
		}
		return 0;
	}

	// 0是开始下载 1 下载成功 2 下载失败
	public static int downloadServerList() {
		// Same path the download thread writes to, so the delete below removes exactly the file
		// that will be replaced.
		String str = Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml";

		// The status goes back to 0 and any earlier serverlist.xml is deleted before the thread
		// starts, so an old result or list is never read as the new one.
		_serverListStatus = 0;
		File tmp = new File(str);
		if (tmp.exists()) {
			tmp.delete();
		}
		// The download runs off the calling thread, so this method returns before any network work
		// happens.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 12: 服务器列表下载地址
					URL url = new URL(act.getResString(12));
					Log.i(TAG, act.getResString(12));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
					// getContentLength gives -1 when the server sends no length, and that value is
					// printed below.
					int length = conn.getContentLength();// 获取文件大小
					System.out.print("---------------- ");
					InputStream is = conn.getInputStream();// 获取输入流
                    System.out.println(length);
                        // Only a length of exactly 0 counts as failure: with -1 (length unknown)
                        // the body is still copied and the status becomes 1, while 0 sets status 2
                        // without reading.
                        if(length != 0){
						String str = Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml";
						File file = new File(str);
						FileOutputStream fileOutputStream = new FileOutputStream(file);// 输出到文件
						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at end of stream, which ends the loop; a 0-byte read
						// writes nothing and continues.
						while ((len = is.read(buffer)) >= 0) {
							fileOutputStream.write(buffer, 0, len);
						}
						fileOutputStream.close();
						is.close();
						_serverListStatus = 1;
					}else{
						_serverListStatus = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					_serverListStatus = 2;
				}

			}
		}).start();
		// Always 0; the real outcome is only available later through serverListStatus.
		return 0;
	}

	// 0是开始下载 1 下载成功 2 下载失败
	public static int serverListStatus() {
		return _serverListStatus;
	}

	public static int isCGEnd() {
		// The act null check comes first, so isCGEnd is never called on a missing activity.
		if (act != null && act.isCGEnd()) {
			return 1;
		} else {
			return 0;
		}
	}

	public static void CGVideoBegin() {
		if (act != null) {
			act.CGVideoBegin();
		}
	}

	public static native boolean getIsRegisterReyun();

	public static native void sendHadSDK(int platform);

	public static native void setSDKCode(String code);

	public static void mdsSetUserInfo(String user_id,String user_job,String user_Level,String ext_key) {
		Log.i(TAG, "user_id"+user_id+ "user_job"+user_job+ "user_Level"+user_Level+ "ext_key"+ext_key);
	}

	public static void mdsSendSoVersion() {
	}
	// 玩家登录和角色信息上报
	public static int loginGameInfo(int type, String roleId, String roleName, int roleLevel, int serverId,
			String serverName, String roleCountName, int roleCreateTime, String reservedData,int areaId) {
		Log.i("SDK","wzoljni type:"+type+" roleId:"+roleId+" roleLevel:"+roleLevel+" roleName:"+roleName+" zoneId:"+serverId+" zoneName:"+
				serverName+" zoneNum:"+roleCountName+"areaID:"+areaId+" areaName:"+reservedData);
		int countPoint = 0;
		// Until the SDK is initialized nothing is submitted and the method returns 0.
		if (isSdkInit) {
			countPoint = act.GameSubmitExtraData(type, roleId, roleName, roleLevel, serverId, serverName, roleCountName, roleCreateTime, reservedData,areaId);
		}
		return countPoint;
	}

	public static int createRoleInfo(long roleId, String roleName, int levels, int zoneId, String zoneName, String zoneCount,
			int roleType, String combatPower) {
		int countPoint = 0;
		if (isSdkInit) {
			// Fixed type 2 is sent; the numeric roleId becomes a String, roleType fills the
			// role-create-time slot, combatPower the reserved-data slot, and the area id is 0. For
			// example roleId 1001 is submitted as "1001".
			countPoint = act.GameSubmitExtraData(2, String.valueOf(roleId), roleName, levels, zoneId, zoneName, zoneCount, roleType,
					combatPower, 0);
		}
		return countPoint;
	}

	public static void pay(int id, float value) {
		// Dropped silently before SDK init; no callback tells the caller the payment was not
		// started.
		if (isSdkInit) {
			act.gamePayMsg(id, value);
		}
	}

	public static native int getPayType(int payId);

	public static native String getPayItemName(int payId);

	public static native String getPayName(int payId);

	public static native String getPayDesc(int payId);

	public static native int getPayCount(int payId);

	public static native void removeTXPlatformView();

	public static void postPaySuccessLog(float amount) {
	    if (act != null) {
            act.postPaySuccessLog(amount);
        }
	}

	public static void switchAccount() {
		if (isSdkInit == true) {
			act.switchAccountMsg();
		}
	}

	public static int chooseChargeBySdk() {
		boolean isHave = false;
		// The SDK answer is mapped to 1 or 0, and 0 is also returned before init.
		if (isSdkInit == true) {
			isHave = act.chooseChargeBySdk();
		}
		if (isHave) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int isCharge() {
		boolean isHaveCharge = false;
		if (isSdkInit == true) {
			isHaveCharge = act.isCharge();
		}
		if (isHaveCharge) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int isLoginSDK() {
		if (act != null) {
			return act.getLoginState();
		} else {
			return 0;
		}
	}

	public static void logoutGameSDK() {
		if(act != null){
			act.logoutGameSDK(false);
		}
	}

	public static void call(int funcId, String value) {
		if (act != null) {
			// funcId selects the action inside the activity; this method only passes it through.
			act.processCall(funcId, value);
		}
	}
	
	public static String callWithReturn(int funcId, String value) {
		if (act != null) {
			return act.callWithReturn(funcId, value);
		}
		// An empty string, not null, is returned when act is unset.
		return "";
	}

	public static void copy_soFile(String src) {
		// Only IOException is caught here; act must already be set.
		try {
			System.out.println("------------ JNI copy_soFile begin");
			act.copySo(src);
			System.out.println("------------ JNI copy_soFile end");
		} catch (IOException e) {
			System.out.println("------------ JNI copy_soFile Exception");
			e.printStackTrace();
		}
	}

	public static void init_Uld_Sdk() {
	}

	public static int isCheckVersionOK() {
		// Always reports the version as OK.
		return 1;
	}

	public static void RoleInfo(String player_id, int player_level, String player_nickname, int zoneId, int zoneCount, String zoneName) {
		if (isSdkInit) {
			act.RoleInfoMsg(player_id, player_level, player_nickname, zoneId, zoneCount, zoneName);
		}
	}

	public static String getDeviceId() {
		// Requires act to be set; the id comes from the system TelephonyManager.
		final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}


	public static int getPlatformType() {
		if (isSdkInit) {
			// -1 marks the not-yet-initialized case, distinct from any platform type the activity
			// returns.
			return act.getPlatformType();
		} else {
			return -1;
		}
	}

	/**
	 * 播放影片结束
	 */
	public static native void cgEndCallback();

	public static int hasSwitchAccount() {
		// The && short-circuits, so the activity is asked only after init, and uninitialized reads
		// as 0.
		if (isSdkInit && act.isHaveSwitchAccount()) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int hasBBS() {
		if (isSdkInit && act.isHaveBBS()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public static void openBBS() {
		if (isSdkInit) {
			act.openBBS();
		}
	}

	public static void sendLevelChangeTime(String timeStr) {
		// Requires act to be set; unlike most forwarders there is no null check here.
		act.setLevelChangeTime(timeStr);
	}

	public static void sendCreateRoleTime(String timeStr) {
		act.setRoleCreateTime(timeStr);
	}

	public static native void loginCallback(int isLog, String userId, String token);

	public static void loginAcount() {
		// Login goes to the activity immediately if the SDK is ready; otherwise the request is
		// only flagged for setSdkInited.
		Log.i("SDK","login account is init"+isSdkInit);
		if (isSdkInit == true) {
			act.loginMsg();
		} else {
			login_msg = true;
		}
	}

	public static void sendToReYunData(int detailType, int informationType, int moneyProportion) {
		if (act != null) {

			act.sendToReYunData(detailType, informationType, moneyProportion);
		}
	}

	public static void loginJNIQQ() {
		// Requires act to be set; there is no null check.
		act.loginJNIQQ();
	}

	public static void loginJNIWeiXin() {
		act.loginJNIWeiXin();
	}

	public static void sendToShare(int shareType, String name,String content, String imagePath) {
		if (act != null) {
			act.sendActToShare(shareType, name, content, imagePath);
		}
	}

	public static native void sendToShareSuccess(int result);

	public static native String getPublicKey();

	public static native String getLocalPlayerID();

	// 获得玩家的userId
	public static native String getUseridFromGame();

	public static native String getLocalPlayerName();

	public static native int getLocalPlayerLevel();

	public static native int getGuildID();

	public static native String getGuildName();
	
	public static native void loginSDKSuc(String token);

	public static native void loginSDKSucTX(String token,String partParam,int payPlatform);

	public static native void openServerList2();

	public static native void takeEffectTencentButton(int payPlatform);

	public static native void gotoSelectServer();// 回调说选区

	public static native void openServerList();

	public static native void switchAccountLogin();

	public static native String getCGName();

	// 回调说游戏暂停
	public static native void doGamePause();

	// 回调说游戏停止
	public static native void doGameStop();

	// 回调游戏自行退出
	public static native void doGameSelfExit();

	// 是否可以跳过影片
	public static native boolean readyToSkipCG();

	/**
	 * 显示主界面电量
	 * 
	 * @param voltage
	 */
	public static native void setShowMainUiBatteryPer(int voltage);

	/**
	 * 显示主界面WiFi信息
	 */
	public static native void setShowMainUiWifiPer(int level,int temperature);	 

	public static int getChargeValue(int id) {
		int value = 0;
		// Returns 0 for any id until the SDK is initialized.
		if (isSdkInit == true) {
			value = act.getChargeValue(id);
		}
		return value;
	}

	public static void setSdkInited() {
		// The flag must be set before the replay so the nested loginAcount takes the initialized
		// branch instead of flagging login_msg again.
		isSdkInit = true;
		if (login_msg) { // 如果有登录消息滞后，在初始化以后通知
			login_msg = false;
			WzolJni.loginAcount();
		}
	}

	public static native void setSDKInitSuccess();

	public static native void doSDKInitFailed();

	public static native int getCountOfYuanbao();

	public static native int getAccountID();

	public static native int getVIPLevel();

	public static native int getServerId();

	public static native int getZoneId();

	public static int isShowKTSdkLoginUI() {
		// Converts the flag to 1 or 0 for the native caller; the same holds for
		// isShowKTSdkSwitchUI.
		return isShowSdkLoginUI ? 1 : 0;
	}

	public static int isShowKTSdkSwitchUI() {
		return isShowSdkSwitchUI ? 1 : 0;
	}

	public static native void sendToLoginServer(String user_id, String pwd);
	
	/**
	 * 使用系统默认的信任库校验证书
	 */
	public static class TrustAllManager implements X509TrustManager {

        /**
         * Builds a new factory on every call and initializes it with a null KeyStore, which loads
         * the platform's default trust store. The first X509TrustManager found is returned; if
         * none exists or the factory fails, a CertificateException is thrown, so the check rejects
         * the chain instead of passing it.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // The client check goes entirely to the default manager, which throws
            // CertificateException on rejection.
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Server chains are accepted only if the platform default manager accepts them.
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
