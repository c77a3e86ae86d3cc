// Stand-in for the QQ SDK (com.tencent.tauth): only the members the app calls.
// QQ counts as installed when the package manager holds com.tencent.mobileqq; a share goes to it as an ACTION_SEND
// intent carrying the share parameters, and the listener hears completion, or an error when QQ or the image is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    public static final String PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ not installed"));
            return;
        }
        String path = params.getString("imageLocalUrl");
        if (path == null || !new File(path).isFile()) {
            listener.onError(new UiError(-6, "no image at " + path));
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*")
                    .putExtras(params).putExtra("appId", appId));
            listener.onComplete("{\"ret\":0}");
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, String.valueOf(e.getMessage())));
        }
    }
}
