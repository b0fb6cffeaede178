/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private String mImagePath;

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public void fill(Intent intent) {
        intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
    }
}
