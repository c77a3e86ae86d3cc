// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the app calls.
// WeChat counts as installed when the package manager holds com.tencent.mm; a request goes to it as an ACTION_SEND intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!isWXAppInstalled()) return false;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", appId).putExtra("transaction", req.transaction).putExtra("scene", req.scene)
                        .putExtra("imagePath", req.message.mediaObject.imagePath)
                        .putExtra("thumbData", req.message.thumbData);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
