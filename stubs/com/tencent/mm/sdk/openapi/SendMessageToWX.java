/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        /** Share to the friends' timeline. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
