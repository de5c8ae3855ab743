// Stand-in for ShareSDK's WeChat handler activity: WeChat starts the app's wxapi.WXEntryActivity, which turns
// the request into a WXMediaMessage and hands it to the overridable handlers, then finishes.
// Intent format of this stand-in (string extras):
//   "wx_req"      "get"  -> onGetMessageFromWXReq (WeChat asks for an app message, e.g. the user tapped it)
//                 "show" -> onShowMessageFromWXReq (WeChat hands the app a message to show)
//                 anything else or absent: no handler is called
//   "wx_ext_info" an app-extend message: mediaObject is a WXAppExtendObject with this extInfo
//   "wx_text"     a text message: mediaObject is the text itself
//   neither of the last two: the handler gets no message (null)
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRequest(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleRequest(intent);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }

    private void handleRequest(Intent intent) {
        String req = intent == null ? null : intent.getStringExtra("wx_req");
        if (req == null) {
            return;
        }
        WXMediaMessage msg = null;
        if (intent.hasExtra("wx_ext_info")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra("wx_ext_info");
            msg = new WXMediaMessage();
            msg.mediaObject = obj;
        } else if (intent.hasExtra("wx_text")) {
            msg = new WXMediaMessage();
            msg.mediaObject = intent.getStringExtra("wx_text");
        }
        if ("get".equals(req)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(req)) {
            onShowMessageFromWXReq(msg);
        }
    }
}
