/*
 * Wraps the JPush SDK in a lazily created singleton that keeps the Context given to init, and
 * every other method passes that Context to JPushInterface, so init must run first. Tag and alias
 * requests share one callback. On result code 6002 with a network present, the callback posts a
 * delayed message to the Handler, which resends the same request with the same callback, so a
 * retry follows each timeout. Local notifications are scheduled from a parsed date string and take
 * their IDs from a static counter.
 */
package nine.sky.wzol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pelvolor.wzol_lib.R;

public class KTPushManager {
	
	public enum KTPushStatisticsType{
		KTONPAUS,
		KTONRESUME
	}
	
	private KTPushManager(){
		
	}
		
	 //用来标识请求种类的flag
	private static final int MSG_SET_ALIAS = 1001;  
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Shared across calls: each pushLocalNotification takes the current value and then increments
	 * it, so IDs run 1000, 1001, 1002 for the life of the process.
	 */
	private static long notificationId = 1000;
	
	private static volatile KTPushManager instance = null;
	private Context context = null;
	
	private final String TAG = "KTPushManager";
	
	/**
	 * Double-checked locking: volatile on instance ensures a thread that sees it non-null also
	 * sees the constructed object, and the lock stops two threads from both creating one.
	 */
	public static KTPushManager getInstance() {
		if (instance == null) {
			synchronized (KTPushManager.class) {
				if (instance == null) {
					instance = new KTPushManager();
				}
			}
		}
		return instance;
	}
	
	public void init(Context context,boolean isDebug){
		this.context = context;
		JPushInterface.init(context);
		JPushInterface.setDebugMode(isDebug);
		// The SDK keeps only the five most recent notifications shown.
		JPushInterface.setLatestNotificationNumber(context, 5);
	}
	
	/**
     * 验证Tag Alias只能是数字,英文字母,汉字,_和-
     */
    public static boolean isValidTagAndAlias(String TagAliasName){
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(TagAliasName);
        return m.matches();
    }
	
	public void switchPushState(boolean flag){
		if (flag) {
			JPushInterface.resumePush(context);
		}else {
			JPushInterface.stopPush(context);
		}
	}
	
	public void setPushTime(int startHour,int endHour){
		// Only start greater than end is rejected, and it is just logged, so nothing is set; equal
		// hours pass. For example, (22, 6) logs an error rather than spanning midnight.
		if (startHour>endHour) {
			Log.e(TAG, "Time type is error!");
		}else {
			Set<Integer> days = new HashSet<Integer>();
			// Adds days 0 to 6, so the window applies on every day of the week.
			for (int i = 0; i < 7; i++) {
				days.add(i);
			}
			JPushInterface.setPushTime(context, days, startHour, endHour);
		}
	}
	
	public void setSilenceTime(int startHour,int startMinite,int endHour,int endMinute){
		JPushInterface.setSilenceTime(context, startHour,startMinite,endHour,endMinute);
	}
	
	public void setTags(Set<String> tags){
		JPushInterface.setTags(context, tags, callback);
	}
	
	public void setAlias(String alias){
		JPushInterface.setAlias(context, alias, callback);
	}
	
	public void pushStatistics(KTPushStatisticsType flag){
		switch (flag) {
			case KTONPAUS:{
				JPushInterface.onPause(context);
				break;
			}
			case KTONRESUME:{
				JPushInterface.onResume(context);
				break;
			}
			default:
				break;
		}
	}
	
	public void pushLocalNotification(String firedate,String alertBody,int alertBadge,String alertAction,String notificationKey) throws ParseException{
		// The string is parsed in the device's default time zone, and a malformed string throws
		// ParseException to the caller before anything is scheduled.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date pushDate = df.parse(firedate);
		Log.i(TAG, "LocalDate:"+new Date(System.currentTimeMillis()).toString()+" pushDate:"+pushDate.toString()+" SystemCurrentTime:"+System.currentTimeMillis());
		JPushLocalNotification localNotification = new JPushLocalNotification();
		localNotification.setBuilderId(0);
		localNotification.setContent(alertBody);
		// Falls back to an empty title when init has not stored a Context.
		localNotification.setTitle(context != null ? context.getString(R.string.app_name) : "");
		localNotification.setNotificationId(notificationId++);
		// getTime gives epoch milliseconds, the form the SDK's broadcast time takes.
		localNotification.setBroadcastTime(pushDate.getTime());
		JPushInterface.addLocalNotification(context, localNotification);
		
		Log.i(TAG, "firedate:"+firedate+" alertBody:"+alertBody+" badge:"+alertBadge+" alertAction:"+alertAction+" notificationKey:"+notificationKey+" pushDateUTCTime:"+pushDate.getTime());
	}
	
	public void clearAllNotification(){
		Log.i(TAG, "clearAllNotification-----------");
		JPushInterface.clearAllNotifications(context);
		JPushInterface.clearLocalNotifications(context);
	}
	
	// 各种请求返回状态的处理
	private TagAliasCallback callback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs = null;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// Uses the stored Context, so this branch needs init to have run.
				if(isConnected(context.getApplicationContext())){
					// When an alias is present only the alias is retried, and tags are retried
					// only when there is no alias.
					if(alias != null){
						// 1000*60 = 60000 ms, the 60-second wait the log message states.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS,alias), 1000*60);
					}else if(tags.size()>0){		
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000*60);
					}
				}else {
					logs = "No network";
					Log.i(TAG, logs);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created without a Looper argument, this Handler binds to the Looper of the thread that first
	 * calls getInstance; on a thread without a Looper, construction throws.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:{
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAlias(context, (String) msg.obj, callback);
				break;
			}
			case MSG_SET_TAGS:{
				Log.d(TAG, "Set tags in handler.");
				Set<String> tags = (Set<String>) msg.obj;
				JPushInterface.setTags(context, tags, callback);
				break;
			}
			default:{
				Log.i(TAG, "Unhandled msg - " + msg.what);
				break;
			}
			}
		};
	};
	
	/**
	 * Returns false when there is no active network, where getActiveNetworkInfo returns null.
	 */
	public static boolean isConnected(Context context) { 
		ConnectivityManager conn = (ConnectivityManager) context 
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
}
