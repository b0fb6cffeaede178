/*
 * Stand-in for the WeChat open SDK (old package layout), written for this project from the share
 * screen's calls: it answers from what this device really has installed and hands a message to
 * the installed app by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WXAPIFactory {

    /** The package of the WeChat app, and the meta-data key in which it states its API level. */
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String KEY_SUPPORT_API = "wechat_support_api";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, while the real SDK uses it to check the installed app's
     * signing certificate.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mAppId = appId;

            private ApplicationInfo installed() {
                try {
                    return context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            // Only the id is stored and the install checked; the real SDK also registers the id
            // with the app.
            public boolean registerApp(String id) {
                mAppId = id;
                return installed() != null;
            }

            public boolean isWXAppInstalled() {
                return installed() != null;
            }

            public int getWXAppSupportAPI() {
                ApplicationInfo info = installed();
                return info == null || info.metaData == null ? 0 : info.metaData.getInt(KEY_SUPPORT_API);
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                if (installed() == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .putExtra("app_id", mAppId).putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene).putExtra("title", req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("thumb", req.message.thumbData)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                req.message.mediaObject.fill(intent);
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
