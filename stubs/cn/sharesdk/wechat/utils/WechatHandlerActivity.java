/*
 * Stand-in for the share SDK's WechatHandlerActivity, which no registry serves: the chat app starts
 * it with a message in the intent's extras; one that carries app data is shown, any other asks for
 * a message.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        WXMediaMessage message = WXMediaMessage.fromBundle(extras == null ? new Bundle() : extras);
        if (message.mediaObject != null) {
            onShowMessageFromWXReq(message);
        } else {
            onGetMessageFromWXReq(message);
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
