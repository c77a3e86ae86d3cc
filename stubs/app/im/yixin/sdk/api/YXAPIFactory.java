// Stand-in for the Yixin SDK (im.yixin.sdk.api): only the members the app calls.
// Yixin counts as installed when the package manager holds im.yixin; a request goes to it as an ACTION_SEND intent.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class YXAPIFactory {
    public static final String PACKAGE = "im.yixin";

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return isYXAppInstalled();
            }

            @Override
            public boolean isYXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(SendMessageToYX.Req req) {
                if (!isYXAppInstalled()) return false;
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", appId).putExtra("transaction", req.transaction).putExtra("scene", req.scene)
                        .putExtra("imageData", req.message.messageData.imageData)
                        .putExtra("thumbData", req.message.thumbData));
                return true;
            }
        };
    }
}
