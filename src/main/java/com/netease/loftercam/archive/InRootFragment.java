/*
 * Shows one of two fragments in R.id.in_root_view, chosen again on every resume. An AdFragment
 * appears when the user is not logged in or the token is close to expiry. Otherwise the LofterIn
 * SDK entry fragment appears, set up with the user's token. Fragments are found by tag and created
 * only when absent; an existing product fragment has the token config applied again before it is
 * shown.
 */
package com.netease.loftercam.archive;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lofter.in.sdk.Config;
import com.lofter.in.sdk.LofterInSDK;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.api.account.AccountManager;
import com.netease.loftercam.share.ToastUtils;
import com.netease.ttsbk.activity.R;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InRootFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InRootFragment extends Fragment {

    // app id registered with LofterIn
    private static final int LOFTERIN_APP_ID = 0;
    private static final String LOFTERIN_MARKET_NAME = "loftcam";

    public static InRootFragment newInstance() {
        InRootFragment fragment = new InRootFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_in_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    public void updateContent() {
        // Checked on every resume, so logging in or out switches the content the next time this
        // fragment is shown. A token within 30 minutes of expiry keeps the ad.
        String fragmentTag = isLoggedIn() && isTokenValid() ? "tag_in_product_fragment" : "tag_in_ad_fragment";
        showFragment(fragmentTag);
    }

    /**
     * Uses the FragmentManager this fragment belongs to for both the lookup and the transactions.
     * A new fragment replaces the contents of in_root_view, while an existing one is only shown;
     * ft is committed only when a fragment is created.
     */
    private void showFragment(String fragmentTag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = createFragment(fragmentTag);
            ft.replace(R.id.in_root_view, fragment, fragmentTag);
            ft.commit();
        } else {
            if (fragmentTag.equals("tag_in_product_fragment")) {
                applyLoginConfig();
            }
            getFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    private Fragment createFragment(String fragmentTag) {
        Fragment fragment = null;
        if (fragmentTag.equals("tag_in_ad_fragment")) {
            fragment = AdFragment.newInstance();
        } else if (fragmentTag.equals("tag_in_product_fragment")) {
            // The config is set before the SDK entry fragment is created.
            applyLoginConfig();
            fragment = LofterInSDK.getInstance().createEntryFragment();
        }
        return fragment;
    }

    /**
     * If the token has less than 30 minutes left, the SDK config is not updated and a toast is
     * shown instead.
     */
    private void applyLoginConfig() {
        if (isTokenValid()) {
            LofterInSDK.getInstance().setConfig(Config.newConfig()
                    .setAppId(LOFTERIN_APP_ID)
                    .setUserToken(AccountHolder.getInstance().getToken())
                    .setMarket(LOFTERIN_MARKET_NAME));
        } else {
            ToastUtils.show(getActivity(), "token过期,请重新登录");
        }
    }

    private boolean isTokenValid() {
        Date now = new Date();
        // Valid while the current time in milliseconds is below the expiry time minus 1,800,000.
        // Example: with an expiry at 10:00, the token counts as valid only before 9:30.
        return now.getTime() < AccountHolder.getInstance().getTokenExpireTime() - 30 * 60 * 1000;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Calls loadAccount before reading the login state from AccountHolder.
     */
    private boolean isLoggedIn() {
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.loadAccount();
        return AccountHolder.getInstance().isLoggedIn();
    }
    
}
