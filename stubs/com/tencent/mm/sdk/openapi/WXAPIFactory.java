/*
 * Stand-in for the chat SDK's WXAPIFactory, which no registry serves: its IWXAPI hands a message to
 * the chat app (package com.tencent.mm) as an intent; without that app nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    public static final String CHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(CHAT_PACKAGE)
                        .putExtras(req.message.toBundle())
                        .putExtra("wx_app_id", registeredAppId)
                        .putExtra("wx_transaction", req.transaction)
                        .putExtra("wx_scene", req.scene)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
