/*
 * Settings screen contract: the presenter checks for updates, supplies the version name and
 * applies the font, while the view shows or hides loading.
 */
package com.netease.loftercam.activity.settings;

import android.content.Context;
import android.widget.TextView;

public interface SettingContract {
    interface Presenter {
        void checkUpdate(Context context);

        String getVersionName(Context context);

        void applyFont(Context context, TextView[] views);
    }

    interface View2 {
        void showLoading();

        void hideLoading();

        void setPresenter(Presenter presenter);
    }
}
