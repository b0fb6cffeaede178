/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public void fill(Intent intent) {
        intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, webpageUrl);
    }
}
