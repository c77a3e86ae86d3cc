// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members the app calls.
// Weibo counts as installed when the package manager holds com.sina.weibo; a request goes to it as an ACTION_SEND
// intent, and without it the SDK tells the user so.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class WeiboShareSDK {
    public static final String PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!registerApp()) {
                    Toast.makeText(activity, "您还没有安装微博", Toast.LENGTH_SHORT).show();
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*")
                        .putExtra("appKey", appKey).putExtra("transaction", request.transaction)
                        .putExtra("text", request.multiMessage.textObject.text)
                        .putExtra("imageData", request.multiMessage.mediaObject.imageData);
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
