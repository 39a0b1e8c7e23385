/*
 * Stand-in for the chat SDK's SendMessageToWX, which no registry serves: a message sent to a chat
 * (WXSceneSession) or to the timeline (WXSceneTimeline).
 */
package com.tencent.mm.sdk.openapi;

import cn.sharesdk.wechat.utils.WXMediaMessage;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
