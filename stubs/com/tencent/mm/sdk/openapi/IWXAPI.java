/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** @return the API level the installed app supports, 0 when it is not installed */
    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
