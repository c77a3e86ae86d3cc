/*
 * Presenter for the settings screen that reads the app version from PackageManager, applies fonts
 * through DisplayUtils and runs the update check. checkUpdate shows the view's loading dialog,
 * asks UpdateChecker about the server URL taken from resources, and in the callback either opens
 * an update dialog or shows a toast before hiding the loading dialog. Confirming the update
 * installs straight away on Wi-Fi; on any other connection a second dialog asks first.
 */
package com.netease.loftercam.activity.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loftercam.entity.UpdateInfo;
import com.netease.loftercam.update.UpdateChecker;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.loftercam.utils.UpdateInstaller;
import com.netease.loftercam.widget.UpdateDialog;
import com.netease.loftercam.widget.WifiDialog;
import com.netease.ttsbk.activity.R;

public class SettingPresenter implements SettingContract.Presenter {
    private SettingContract.View2 view;

    /**
     * Registers itself on the view right away, so constructing the presenter is enough to wire the
     * two together.
     */
    public SettingPresenter(SettingContract.View2 view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void checkUpdate(final Context context) {
        this.view.showLoading();
        UpdateChecker checker = new UpdateChecker(context);
        checker.check(context.getResources().getString(R.string.serverurl), new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateInfo(UpdateInfo info) {
                showUpdateDialog(context, info);
                // Hidden after the dialog or toast is shown, so the loading indicator stays up
                // until the result is visible.
                view.hideLoading();
            }
        });
    }

    public void showUpdateDialog(final Context context, final UpdateInfo info) {
        // A null info and an info without a new version both end in the "latest version installed"
        // toast.
        if (info != null && info.hasNewVersion()) {
            final UpdateDialog dialog = new UpdateDialog(context);
            dialog.show();
            dialog.setMessage(info.getDescription());
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The update dialog is closed before the network check, so at most one dialog
                    // is on screen at a time.
                    dialog.dismiss();
                    if (!NetworkUtils.isWifiConnected(context)) {
                        final WifiDialog wifiDialog = new WifiDialog(context);
                        wifiDialog.show();
                        wifiDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                            }
                        });
                        wifiDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wifiDialog.dismiss();
                                // Both the Wi-Fi and the confirmed non-Wi-Fi paths install from
                                // the same info.getDownloadUrl().
                                UpdateInstaller.install(context, info.getDownloadUrl());
                            }
                        });
                    } else {
                        UpdateInstaller.install(context, info.getDownloadUrl());
                    }
                }
            });
        } else {
            Toast.makeText(context, "您已安装最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getVersionName(Context context) {
        // Stays null if the package lookup throws NameNotFoundException; callers receive null
        // instead of an exception.
        String versionName = null;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void applyFont(Context context, TextView[] views) {
        // Only forwards to DisplayUtils, with no font logic of its own.
        DisplayUtils.applyFont(context, views);
    }
}
