/*
 * Stand-in for the chat SDK's WXMediaMessage, which no registry serves: a message between this app
 * and the chat app, carried in an intent's extras.
 */
package cn.sharesdk.wechat.utils;

import android.os.Bundle;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        bundle.putByteArray("wx_thumb", thumbData);
        if (mediaObject instanceof WXAppExtendObject) {
            bundle.putString("wx_ext_info", ((WXAppExtendObject) mediaObject).extInfo);
        }
        return bundle;
    }

    public static WXMediaMessage fromBundle(Bundle bundle) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = bundle.getString("wx_title");
        message.description = bundle.getString("wx_description");
        message.thumbData = bundle.getByteArray("wx_thumb");
        if (bundle.containsKey("wx_ext_info")) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = bundle.getString("wx_ext_info");
            message.mediaObject = object;
        }
        return message;
    }
}
