/*
 * Robolectric tests for the login flow of the home screen's print tab. setUp resets the local app
 * server and the login API, registers one known account, reloads the account store, clears the SDK
 * config, grants storage permission and opens the print tab. pressAd stores the login dialog in
 * popup only if it is showing, submit fills both fields and presses login, and shop() reads the
 * shop fragment's text, which is null until that fragment exists. Steps that finish off the main
 * thread are awaited with FilterStoreFragmentTest.waitFor.
 */
package com.netease.loftercam.archive;

import static com.netease.loftercam.activity.FilterStoreFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lofter.in.sdk.LofterInSDK;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.PasswordResetActivity;
import com.netease.loftercam.activity.ProfileActivity;
import com.netease.loftercam.activity.RegisterActivity;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.store.AccountStore;
import com.netease.loftercam.host.AppServer;
import com.netease.loftercam.widget.LoginPopupWindow;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.ttsbk.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The home screen's print tab: its ad opens the login pop-up, and a login opens the shop. */
@RunWith(RobolectricTestRunner.class)
public class PrintTabLoginTest {
    private NELoginAPIFactory urs;
    private MainActivity home;
    private LoginPopupWindow popup;

    @Before
    public void setUp() {
        AppServer.start().reset();
        urs = NELoginAPIFactory.getInstance();
        urs.reset();
        urs.addAccount("amy@example.com", "pw123");
        // Reloaded after the login API reset and the new account, so the store starts from that
        // state.
        AccountStore.getInstance().reload();
        LofterInSDK.getInstance().setConfig(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPrintTab();
    }

    private void openPrintTab() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rl_in_printer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressAd() {
        home.findViewById(R.id.btn_press).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Null when the press opened no dialog or the dialog is not showing; any later use of
        // popup then throws.
        popup = latest instanceof LoginPopupWindow && latest.isShowing() ? (LoginPopupWindow) latest : null;
    }

    private void submit(String account, String password) {
        ((TextView) popup.findViewById(R.id.layout_account).findViewById(R.id.et_text_input)).setText(account);
        ((TextView) popup.findViewById(R.id.layout_password).findViewById(R.id.et_text_input)).setText(password);
        popup.findViewById(R.id.iv_popup_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shop() {
        Fragment entry = home.getSupportFragmentManager().findFragmentByTag("tag_in_product_fragment");
        // The shop fragment's root view is a TextView whose text lists the app ID, channel and
        // user token.
        return entry == null ? null : ((TextView) entry.getView()).getText().toString();
    }

    @Test
    public void adLoginOpensTheShopWithTheToken() throws Exception {
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tag_in_ad_fragment") instanceof AdFragment);
        pressAd();
        // The home window is dimmed to alpha 0.4 while the pop-up shows, and set back to 1 once
        // the login has opened the shop.
        assertEquals(0.4f, home.getWindow().getAttributes().alpha, 0);
        submit("amy@example.com", "pw123");
        waitFor(() -> shop() != null);
        assertEquals("印品商城\n应用ID: 0\n渠道: loftcam\n用户令牌: " + AccountHolder.getInstance().getToken(), shop());
        assertTrue(!popup.isShowing() && AccountHolder.getInstance().isLoggedIn());
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void unknownAccountIsToldAndThePopupStays() {
        pressAd();
        submit("bob@example.com", "pw123");
        // A failed login shows a toast, keeps the pop-up open and opens no shop.
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        assertNull(shop());
    }

    @Test
    public void tokenWithinThirtyMinutesOfExpiryIsRefused() throws Exception {
        // A 29-minute token lifetime is under the 30-minute margin, so the token is refused.
        urs.setTokenLifetime(29 * 60 * 1000L);
        pressAd();
        submit("amy@example.com", "pw123");
        waitFor(() -> "token过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shop());
        openPrintTab();
        // Opening the tab again still shows no shop, so the refused login was not kept.
        assertNull(shop());
    }

    @Test
    public void firstThirdPartyLoginRegistersAndOpensTheShopThenTheNextIsMarked() throws Exception {
        // Registers a third-party user with the login API for the wechat button.
        urs.addOauthUser("weixin", "wx42", "小明", "1", "");
        pressAd();
        popup.findViewById(R.id.iv_popup_qq_login).performClick();
        // The QQ button only reports that the app is not installed.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.iv_popup_wechat_login).performClick();
        waitFor(() -> shop() != null);
        assertFalse(popup.isShowing());
        assertTrue(shop().endsWith("用户令牌: " + urs.getToken()));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Signing out from the profile page, then reopening the tab, brings back the logged-out
        // state with the pop-up.
        profile.findViewById(R.id.tv_sign_out).performClick();
        waitFor(() -> profile.isFinishing());
        openPrintTab();
        pressAd();
        // The marker next to the last used login method shows for wechat and stays hidden for QQ.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_wechat_last).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.iv_qq_last).getVisibility());
        popup.findViewById(R.id.iv_popup_wechat_login).performClick();
        waitFor(() -> shop() != null);
        assertFalse(popup.isShowing());
        assertTrue(shop().endsWith("用户令牌: " + urs.getToken()));
    }

    @Test
    public void popupOpensRegisterAndPasswordResetPages() {
        pressAd();
        popup.findViewById(R.id.tv_popup_register).performClick();
        Intent register = shadowOf(home).getNextStartedActivity();
        // The register link starts RegisterActivity, whose web view loads the mobile registration
        // page.
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        assertEquals("https://reg.account.example/reg/mobile/index.do",
                shadowOf((WebView) page.findViewById(R.id.wv_register)).getLastLoadedUrl());

        popup.findViewById(R.id.tv_forget_password).performClick();
        Intent reset = shadowOf(home).getNextStartedActivity();
        // The forgotten-password link starts PasswordResetActivity with its own title and page.
        PasswordResetActivity resetPage = Robolectric.buildActivity(PasswordResetActivity.class, reset).setup().get();
        assertEquals("找回密码", ((TextView) resetPage.findViewById(R.id.tv_base_title_name)).getText().toString());
        assertEquals("https://reg.account.example/getpasswd/mobile/index.do",
                shadowOf((WebView) resetPage.findViewById(R.id.web_163_mail)).getLastLoadedUrl());
    }
}
