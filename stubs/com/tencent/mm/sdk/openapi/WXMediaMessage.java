/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXMediaMessage {

    /** What a message carries. */
    public interface IMediaObject {
        /** Puts the object into the intent that carries the message. */
        void fill(Intent intent);
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
