/*
 * Stand-in for the chat SDK's WXAppExtendObject, which no registry serves: app data (extInfo) that
 * the chat app hands back to this app.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
