/* Stand-in for the print/products SDK: its entry fragment shows the configured app id, market and user token. */
package com.lofter.in.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LofterInSDK {
    private static final LofterInSDK INSTANCE = new LofterInSDK();
    private Config config;

    public static LofterInSDK getInstance() {
        return INSTANCE;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Fragment createEntryFragment() {
        return new EntryFragment();
    }

    public static class EntryFragment extends Fragment {
        private TextView text;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            return text;
        }

        @Override
        public void onResume() {
            super.onResume();
            Config c = INSTANCE.config;
            text.setText(c == null ? "印品商城\n未配置" : "印品商城\n应用ID: " + c.appId + "\n渠道: " + c.market
                    + "\n用户令牌: " + (TextUtils.isEmpty(c.userToken) ? "未设置" : c.userToken));
        }
    }
}
