/*
 * Holds static app identity constants and mutable global state (platform type, logout flag, order
 * id and amount) that the app shares across classes.
 */
package com.belvora.cn;

public class GPlusSDKConfigure {
	public static final int APPId = 0;
	public static final String APPKEY = "YOUR_APP_KEY";
	public static final int thirdType_haojie=1006;
	public static final int thirdType_Other=1;
	public static int platformType = thirdType_Other;
	
	public static final String haojie = "gaea";
	
	
	public static boolean isLogoutSuccess = false;
	public static String orderId = "test";
	public static int orderMoney = 0;
}
