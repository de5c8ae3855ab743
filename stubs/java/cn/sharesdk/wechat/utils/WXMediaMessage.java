// Stand-in for the WeChat SDK message that ShareSDK's handler passes on (see WechatHandlerActivity for how it is
// made): mediaObject is what the message carries (a WXAppExtendObject for an app-extend message).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public Object mediaObject;
}
