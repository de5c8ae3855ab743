/*
 * Handles WeChat client callbacks through the ShareSDK WechatHandlerActivity base. An app-message
 * request brings this app to the front via its own launch intent. An app-extension message shows
 * its extInfo as a short Toast. Null messages are ignored in both cases.
 */
package com.dormefen.liulongyutian.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * weChat callback Activity
 * <p/>
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message
     * <p/>
     * 在微信客户端中的聊天页面有“应用消息”，可以展示本微信应用的摘要消息，用户点击后可以启动本微信应用
     *
     * @param msg 微信请求的数据
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // Builds the launch intent from this app's own package name, so the launcher entry
            // activity opens.
            Intent iLaunchMyself =
                    getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    /**
     * 处理微信向第三方应用发起的消息
     * <p/>
     * 消息为应用扩展消息时，以Toast显示其extInfo
     *
     * @param msg 微信发送过来的消息
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extension objects carry extInfo, so any other media type does nothing.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
