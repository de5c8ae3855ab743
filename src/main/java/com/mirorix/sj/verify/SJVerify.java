/*
 * Builds signed HTTP requests to the SDK's auth, simple-login and simple-pay endpoints from values
 * held by SJSDK, and turns auth responses into UToken objects. Each request puts its fields in a
 * map, computes a lowercase MD5 sign over a fixed string that ends with the app key, adds it as
 * "sign", then sends the map. auth uses GET and parseAuthResult; authReqData uses POST and
 * authRespData. The simple login and pay calls clear the shared isSup flag and return the raw
 * response text. Exceptions are caught, giving a no-argument UToken or an empty string instead.
 */
package com.mirorix.sj.verify;

import android.text.TextUtils;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.EncryptUtils;
import com.mirorix.sj.utils.SDKTools;
import com.mirorix.sj.utils.SJHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//接口使用说明：
//authReqData（提交auth请求，传入所需的参数）
//parseAuthResult（通过jsonObject解析返回参数）

public class SJVerify {
	/**
	 * Shared static flag read only by authReqData; it starts true and is set false by
	 * authSimpleLogin and authSimplePay, never back to true.
	 */
	private static boolean isSup =true;
	/**
	 * The signed string joins labels and values without separators and appends the app key: for
	 * app ID 5, channel "p1" and code "abc" it is "appID=5channelID=p1extension=abc" followed by
	 * the key. sdkVersionCode is sent but not signed. Any exception, including network or parse
	 * failures, gives a no-argument UToken.
	 */
	public static UToken auth(String auth_code) {
		UToken uToken = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", ""+SJSDK.getInstance().getAppID());
			params.put("channelID", ""+SJSDK.getInstance().getPChannel());
			params.put("extension", auth_code);
			params.put("sdkVersionCode", SJSDK.getInstance().getSDKVersionCode());
			StringBuilder md5str = new StringBuilder();
			md5str.append("appID=").append(""+SJSDK.getInstance().getAppID())
					.append("channelID=").append(SJSDK.getInstance().getPChannel())
					.append("extension=").append(auth_code)
					.append(SJSDK.getInstance().getAppKey());
			String sign = EncryptUtils.md5(md5str.toString().getBytes("UTF-8")).toLowerCase();
			params.put("sign", sign);
			Log.i("SJSDK", "authResult==========================================2");
			String resp = SJHttpUtils.httpGet(SJSDK.getInstance().getAuthURL(), params);
			Log.i("SJSDK", "authResult==========================================3");
			Log.d("SJSDK", "The sign is1111 " + sign + " The auth result is " + resp);
			uToken = parseAuthResult(resp);
		} catch (Exception e) {
			e.printStackTrace();
			uToken = new UToken();
		}
		
		return uToken;
	}

	/**
	 * Signs "pchannel=<channel>extension=<code>" followed by the bare app ID and the app key, so
	 * with channel "p1", code "abc" and app ID 5 the string starts "pchannel=p1extension=abc5". ip
	 * and version are sent but not signed.
	 */
	public static UToken authReqData(String auth_code) {
		UToken uToken = null;
		try {
			
			Map<String, String> params = new HashMap<String, String>();
			if (isSup) {
				
				params.put("appid", ""+SJSDK.getInstance().getAppID());
			} else {
				
				params.put("appid", ""+SJSDK.getInstance().getAppID());
			}
			params.put("pchannel", SJSDK.getInstance().getPChannel());
			params.put("extension", auth_code);
			params.put("ip",SJSDK.getInstance().getNetIP());
			params.put("version",SJSDK.getInstance().getVersion());
			StringBuilder md5str = new StringBuilder();
			if (isSup) {
				md5str.append("pchannel=").append(SJSDK.getInstance().getPChannel())
				.append("extension=").append(auth_code)
				.append(SJSDK.getInstance().getAppID())
				.append(SJSDK.getInstance().getAppKey());
			} else {
				md5str.append("pchannel=").append(SJSDK.getInstance().getPChannel())
				.append("extension=").append(auth_code)
				.append(SJSDK.getInstance().getAppID())
				.append(SJSDK.getInstance().getAppKey());
			}
			String sign = EncryptUtils.md5(md5str.toString().getBytes("UTF-8")).toLowerCase();
			params.put("sign", sign);
			
			// 插入变量
			SDKTools.insertVariableToMap(SJSDK.getInstance().getSJBaseInfo(), params);  // 动态插值

			Log.d("SJSDK", "params:" + params.toString());
			Log.i("SJSDK", "authResult==========================================0");
			String resp = SJHttpUtils.httpPost(SJSDK.getInstance().getAuthURL(), params);
			Log.i("SJSDK", "authResult==========================================1");
			Log.d("SJSDK", "The sign is222 " + sign + " The auth result is " + resp);
			uToken = authRespData(resp);
		} catch (Exception e) {
			e.printStackTrace();
			uToken = new UToken();
		}
		
		return uToken;
	}
	//解析返回的json，返回的格式为
	// {	"state":1,"data":{
	//		"userID":"...",
	//		"sdkUserID":"...",
	//		"token":"...",
	//		"extension":"..."
	//		}
	// }
	public static UToken authRespData(String resp) {
		// The username fields are passed as "", unlike in parseAuthResult. A state other than 1,
		// malformed JSON, or a missing userID, sdkUserID, token or extension (getString throws)
		// each give a no-argument UToken.
		UToken uToken = null;
		if (resp == null ||TextUtils.isEmpty(resp)) {	
					
			uToken = new UToken();
		} else {	
			try {
				Log.i("SJSDK", "JSONObject==========================================0");
				JSONObject jsonObject = new JSONObject(resp);
				int state = jsonObject.getInt("state");
				Log.i("SJSDK", "JSONObject==========================================1");
				if (state == 1) {
					Log.i("SJSDK", "JSONObject==========================================2");
					JSONObject jsonData = jsonObject.getJSONObject("data");

					Log.i("SJSDK", "jsonData====1=========="+jsonData);

					Log.i("SJSDK", "usid========1======"+jsonData.getString("userID"));
					
					uToken = new UToken( jsonData.getString("userID"), jsonData.getString("sdkUserID"), "", "", jsonData.getString("token"),jsonData.getString("extension"));	
					
				} else {
					Log.d("SJSDK", "auth failed. the state is " + state);
					uToken = new UToken();
				}
			} catch (JSONException e) {
				Log.i("SJSDK", "JSONObject==========================================5");
				e.printStackTrace();
				uToken = new UToken();

			}
		}
		return uToken;
	}
	//简易登录请求
	public static String authSimpleLogin(String username, String password) {
		// Keys are sorted lexicographically and joined as key=value#, with the final '#' cut
		// before the app key is appended, giving
		// "appid=5#password=pw#ptype=p1#userip=ip#username=u" plus the key. "userip" sorts before
		// "username" because 'i' precedes 'n'. Returns "" if anything throws.
		String resp = "";
		// Clearing isSup here holds for every later authReqData call, which then takes its else
		// branches.
		isSup = false;
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", ""+SJSDK.getInstance().getAppID());
			params.put("username", username);
			params.put("password", password);
			params.put("ptype", SJSDK.getInstance().getPChannel());
			params.put("userip", SJSDK.getInstance().getNetIP());
	
			StringBuilder md5str = new StringBuilder();
	
			List<String> keys = new ArrayList<String>(params.keySet());
	
			// 对key键值按字典升序排序
			Collections.sort(keys);
	
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				// A null value, such as a null username, is signed as empty text while the null
				// itself stays in params.
				String value = (params.get(key) == null ? ""
						: params.get(key));
				md5str.append(key + "=" + value + "#");
			}
			// Removes the trailing '#'; five fields were put, so the builder is never empty here.
			String md5str1 = md5str.substring(0, md5str.length() - 1);
			md5str1 += SJSDK.getInstance().getAppKey();
			String sign = EncryptUtils.md5(md5str1.getBytes("UTF-8")).toLowerCase();
	
			// The sign is added after hashing, so it is not part of its own input.
			params.put("sign", sign);
			
			resp = SJHttpUtils.httpPost(SJSDK.getInstance().getSimpleLoginURL(), params);
			Log.i("SJSDK", "authResult=" + resp);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return resp;
		
	}
	//简易支付请求
	public static String authSimplePay(String orderid, String price) {
		
		// Signs the same way as authSimpleLogin; the sorted key order is appid, money, order_id,
		// ptype, thirdorderid, e.g. "appid=5#money=6#order_id=o1#ptype=p1#thirdorderid=42" plus
		// the app key.
		String resp = "";
		isSup = false;
		Random random = new Random();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", ""+SJSDK.getInstance().getAppID());
			params.put("order_id", orderid);
			// A fresh Random int on each call, possibly negative such as "-17", and it is part of
			// the signed string.
			params.put("thirdorderid", ""+random.nextInt());
			params.put("ptype", SJSDK.getInstance().getPChannel());
			params.put("money", price);
	
			StringBuilder md5str = new StringBuilder();
	
			// 获得所有参数
			List<String> keys = new ArrayList<String>(params.keySet());
	
			// 对key键值按字典升序排序
			Collections.sort(keys);
	
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				String value = (params.get(key) == null ? ""
						: params.get(key));
				md5str.append(key + "=" + value + "#");
			}
			String md5str1 = md5str.substring(0, md5str.length() - 1);
			md5str1 += SJSDK.getInstance().getAppKey();
			String sign = EncryptUtils.md5(md5str1.getBytes("UTF-8"))
					.toLowerCase();
	
			params.put("sign", sign);
	
			Log.d("SJSDK", "params:" + params.toString());
			
			resp = SJHttpUtils.httpPost(SJSDK.getInstance().getSimplePayURL(), params);
			Log.i("SJSDK", "authResult=" + resp);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return resp;
	
	}

	/**
	 * Works like authRespData but also requires username and sdkUserName in data; if either is
	 * missing, JSONException is thrown and a no-argument UToken is returned. Only JSONException is
	 * caught here; other exceptions reach the catch in auth.
	 */
	private static UToken parseAuthResult(String resp){
		UToken uToken = null;	
		if (resp == null ||TextUtils.isEmpty(resp)) {
			
			uToken = new UToken();
		} else {
			try {
				Log.i("SJSDK", "JSONObject==========================================3");
				JSONObject jsonObject = new JSONObject(resp);
				int state = jsonObject.getInt("state");
				if (state == 1) {
					Log.i("SJSDK", "JSONObject==========================================4");	
					JSONObject jsonData = jsonObject.getJSONObject("data");
					Log.i("SJSDK", "jsonData=============="+jsonData);
					Log.i("SJSDK", "usid=============="+jsonData.getString("userID"));
					uToken = new UToken( jsonData.getString("userID"), jsonData.getString("sdkUserID"), jsonData.getString("username"), jsonData.getString("sdkUserName"), jsonData.getString("token"),jsonData.getString("extension"));	
					
				} else {
					Log.d("SJSDK", "auth failed. the state is " + state);
					uToken = new UToken();
				}
			} catch (JSONException e) {
				Log.i("SJSDK", "JSONObject==========================================6");	
				e.printStackTrace();
				uToken = new UToken();

			}
		}
		return uToken;
	}
}
