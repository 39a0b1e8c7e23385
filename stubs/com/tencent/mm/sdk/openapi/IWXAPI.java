/*
 * Stand-in for the chat SDK's IWXAPI, which no registry serves: the link to the chat app, another
 * program.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
