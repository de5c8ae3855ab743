/*
 * Routes integer request codes to handlers: process dispatches log and event codes with no result,
 * while callWithReturn answers query codes 100 to 106 with a string taken from MainActivity.
 * Parameters travel as tab-separated key=value text, read field by field with parse and parseInt
 * or all at once with dataToMap. A code not matched in either switch does nothing, and
 * callWithReturn then returns an empty string.
 */
package com.belvora.cn;

import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProcessCall{
	public static final int ONCRASH = 10000;
	
	public static final int WHAT_INITIALIZE = 1;
	public static final int WHAT_DESTROY = 2;
	public static final int WHAT_LOGIN = 3;
	public static final int WHAT_LOGINAREA = 4;
	public static final int WHAT_LOGOUT = 5;
	public static final int WHAT_PAY = 6;
	public static final int WHAT_GETTICKET = 7;
	public static final int WHAT_PAUSE = 8;
	public static final int WHAT_RESUME = 9;
	public static final int WHAT_SHOWFLOATICON = 10;
	public static final int WHAT_GETAREACONFIG = 11;
	public static final int WHAT_GETPRODUCTCONFIG = 12;
	public static final int WHAT_DOEXTEND = 13;
	public static final int WHAT_SETMARKETCODE = 14;
	public static final int WHAT_SWITCHACCOUNT = 15;
	public static final int WHAT_GETCHANNELCODE = 16;
	public static final int WHAT_SUBMITROLEINFO = 17;
	public static final int GET_THIRD_ID = 100;
	public static final int GET_PACKAGEURL = 101;
	public static final int GET_VERSIONFILEURL = 102;
	public static final int GET_APP_VER = 103;
	public static final int GET_DEFAULT_RES_VER = 104;
	public static final int GET_UPDATE_CHECK_URL = 105;
	public static final int GET_UPDATE_ZIP_URL = 106;
	
	public static final int LOG_BEGIN = 50;//进入游戏，选服
	public static final int LOG_LOGIN = 51;//登录
	public static final int LOG_LOGOUT = 52;//退出
	public static final int LOG_LEVELUP = 53;//升级
	public static final int LOG_AGE = 54;//年龄
	public static final int LOG_GENDER = 55;//性别
	public static final int LOG_RECHARGE = 56;//游戏中充值
	public static final int LOG_TASKBEGIN = 57;//任务开始
	public static final int LOG_TASKEND = 58;//任务结束
	public static final int LOG_MONEYLOST = 59;//支出
	public static final int LOG_MONEYGAIN = 60;//收益
	public static final int LOG_ITEMPURCHASE = 61;//购买物品
	public static final int LOG_ITEMCONSUME = 62;//消耗物品
	public static final int LOG_ITEMGET = 63;//增加物品
	public static final int LOG_GAMELUNCH = 64;//启动游戏
	public static final int LOG_CGSTART = 65;//开场动画开始
	public static final int LOG_CREATEUI = 66;//捏脸
	public static final int LOG_GAMESTART = 67;//游戏开始
	public static final int LOG_GAMELODING = 68;//首次加载
	public static final int LOG_FLASHSTART = 69;//闪屏开始
	public static final int LOG_FLASHSKIP = 70;//闪屏跳过
	public static final int LOG_FLASHEND = 71;//闪屏结束，开始寻址
	public static final int LOG_WELCOMEND = 72;//欢迎界面结束
	/**
	 * Shares the value 50 with LOG_BEGIN, so process sends a LOG_BEGIN code to logcreate as well.
	 */
	public static final int LOG_CREATE = 50;//创建角色
	
	 /**
	  * Each tab-separated field is trimmed and split at its first '=', so "a=b=c" gives key "a"
	  * and value "b=c", and "a = b" gives key "a " and value " b". Blank fields, fields without
	  * '=' and fields starting with '=' (empty key) are skipped. A repeated key keeps its last
	  * value, unlike parse, which returns the first.
	  */
	 public static HashMap<String, String> dataToMap(String data)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			String[] pairs = data.split("\t");
			for (int x = 0; x < pairs.length; ++x)
			{
				if ((null == pairs[x]) || (0 == pairs[x].trim().length()))
				{
					continue;
				}
				
				int idx = pairs[x].trim().indexOf("=");
				if (idx <= 0)
				{
					continue;
				}
				
				String key = pairs[x].trim().substring(0, idx);
				String value = pairs[x].trim().substring(idx + 1);
				map.put(key, value);
			}
			
			return map;
		}
	 
	 /**
	  * Reverses dataToMap by writing key=value fields each followed by a tab, so the result ends
	  * with a tab, is "" for an empty map, and lists fields in the map's iteration order.
	  */
	 private  static String mapToData(Map<String, String> map)
		{
			String data = "";
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> pair = iterator.next();
				data += pair.getKey() + "=" + pair.getValue(); 
				data += "\t";
			}
			
			return data;
		}
	 
	 public static void onCrash(MainActivity mainActivity) {
		}
	 private void logcreate(String data) {
	    	String RoleId =parse(data,"accountId");
	    	String RoleName =parse(data,"serverId");
		}
	 private void loglogin(String data) {
	    	String RoleId =parse(data,"accountId");
	    	String RoleName =parse(data,"serverId");
	    }
	 private void loglogout(String data) {
	    	
	    }
	 private void loglevelup(String data) {
	    	String RoleId =parse(data,"accountId");
	    	int level = parseInt(data,"level");
	    }
	    private void logLoginSdk(String data){
	    	String SDKID=parse(data,"sdkid");
	    }
	/**
	 * Padding both key and data with tabs makes the key match only at the start of a field: for
	 * data "xb=1\tb=2" and key "b", the search for "\tb=" skips "xb=1" and returns "2". The value
	 * is returned untrimmed, the first occurrence wins, and a missing key or an empty value both
	 * give "".
	 */
	public static   String parse(String data, String key) {
			key = "\t" + key + "=";
			data = "\t" + data + "\t";
	    	int beginIndex = data.indexOf(key);
	    	if (beginIndex < 0) {
	    		return "";
	    	}
	    	beginIndex += key.length();
	    	int endIndex = data.indexOf("\t", beginIndex);
	    	if (endIndex < 0) {
	    		return "";
	    	}
	    	return data.substring(beginIndex, endIndex);
		}
		
		/**
		 * A missing or empty value maps to 0; any other text goes to Integer.parseInt, which
		 * throws NumberFormatException for input such as "5a", " 5" or a number beyond int range.
		 */
		public static  int parseInt(String data, String key) {
			String v = parse(data, key);
			if (v.equals("")) {
				return 0;
			} else {
				return Integer.parseInt(v);
			}
		}
		
	     private void logevent(String data) {
	    	 
		}
	    private void submitRoleInfo(String data){
	    	String roleId=parse(data,"roleId");
	    	String roleName=parse(data,"roleName");
	    	String roleLevel=parse(data,"roleLevel");
	    	String zoneId =parse(data,"zoneId");
	    	String zoneName =parse(data,"zoneName");
	    	String type =parse(data,"type");
	    	int roleCTime=parseInt(data,"roleCTime");
	    	int roleLevelMTime=parseInt(data,"roleLevelMTime");
	    	
	    }
	    /**
	     * A code not listed falls through the switch with no effect, and mainActivity is used only
	     * for ONCRASH. Event codes pass a fixed event name to logevent rather than the parameter.
	     */
	    public void process(int what, String parameter,final MainActivity mainActivity) {
			switch (what) {
			case LOG_CREATE: {
				logcreate(parameter);	
			}break;
			case LOG_LOGIN: {
				loglogin(parameter);
			}break;
			case LOG_LOGOUT: {
				loglogout(parameter);
			}break;
			case LOG_LEVELUP: {
				loglevelup(parameter);
			}break;
			
			case LOG_GAMELUNCH: {		
				logevent("start");
			}break;

			case LOG_CGSTART: {
				logevent("cgStart");	
			}break;

			case LOG_GAMESTART: {
				logevent("gameStart");
			}break;

			case LOG_GAMELODING: {
				logevent("loding1");
			}break;

			case LOG_FLASHSTART: {
				logevent("flashStart");
			}break;

			case LOG_FLASHSKIP: {
				logevent("skip");
			}break;

			case LOG_FLASHEND: {
				logevent("loding2");
			}break;

			case LOG_WELCOMEND: {
				logevent("endWelcome");
			}break;

			case LOG_CREATEUI: {
				logevent("setRole");
			}break;
			case ONCRASH: {
				onCrash(mainActivity);
			}break;
			case WHAT_SUBMITROLEINFO:{
				submitRoleInfo(parameter);
			}break;
			}
		}
	    /**
	     * returnValue starts as "", which is what an unmatched code returns.
	     */
	    public String callWithReturn(int what, String parameter,final MainActivity mainActivity) {
			String returnValue = "";
			switch (what) {
			case GET_THIRD_ID: 
				returnValue = mainActivity.getChannelId();
				break;
			case GET_PACKAGEURL: {
				returnValue = mainActivity.getJsonData("kt_package_url");
			} break;
			
			case GET_VERSIONFILEURL: {
				returnValue = mainActivity.getJsonData("kt_versionfile_url");
			} break;
			
			case GET_APP_VER: {
				// The package info is looked up with flags 0; a failure is printed and swallowed,
				// so the caller gets "" for GET_APP_VER.
				try {
					PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
					returnValue = pi.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} break;
			
			case GET_DEFAULT_RES_VER: {
				returnValue = mainActivity.getJsonData("kt_default_res_ver");
			} break;
			
			case GET_UPDATE_CHECK_URL: {
				returnValue = mainActivity.getJsonData("kt_update_check_url");
			} break;
			
			case GET_UPDATE_ZIP_URL: {
				returnValue = mainActivity.getJsonData("kt_update_zip_url");
			} break;
			}
			return returnValue;
		}
}
