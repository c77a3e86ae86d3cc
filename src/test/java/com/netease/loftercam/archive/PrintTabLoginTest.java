package com.netease.loftercam.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lofter.in.sdk.LofterInSDK;
import com.netease.loftercam.activity.PasswordResetActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The print tab (InRootFragment) in a host of the test's own that, like the home screen, opens the login pop-up from the ad. */
@RunWith(RobolectricTestRunner.class)
public class PrintTabLoginTest {

    public static class Host extends FragmentActivity implements AdFragment.OnAdClickListener {
        LoginPopupWindow popup;
        String loginResult;
        InRootFragment tab;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            tab = InRootFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(root.getId(), tab).commitNow();
        }

        @Override
        public void onAdClicked() {
            popup = new LoginPopupWindow(this, android.R.style.Theme);
            popup.show();
            popup.setListener(new LoginPopupWindow.LoginResultListener() {
                @Override
                public void onLoginResult(String user) {
                    loginResult = user;
                    popup.cancel();
                }
            });
        }
    }

    private AppServer server;
    private NELoginAPIFactory urs;
    private Host host;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        urs = NELoginAPIFactory.getInstance();
        urs.reset();
        urs.addAccount("amy@example.com", "pw123");
        AccountStore.getInstance().reload();
        LofterInSDK.getInstance().setConfig(null);
        host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void openPopup() {
        host.findViewById(R.id.btn_press).performClick();
        assertTrue(host.popup.isShowing());
    }

    private void submit(String account, String password) {
        ((TextView) host.popup.findViewById(R.id.layout_account).findViewById(R.id.et_text_input)).setText(account);
        ((TextView) host.popup.findViewById(R.id.layout_password).findViewById(R.id.et_text_input)).setText(password);
        host.popup.findViewById(R.id.iv_popup_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String entryText() {
        Fragment entry = host.getSupportFragmentManager().findFragmentByTag("tag_in_product_fragment");
        return ((TextView) entry.getView()).getText().toString();
    }

    private void loginThroughPopup() throws InterruptedException {
        openPopup();
        submit("amy@example.com", "pw123");
        waitFor(() -> host.loginResult != null);
    }

    @Test
    public void loggedOutTabShowsAdThenPopupLoginShowsTheShopWithTheToken() throws Exception {
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("tag_in_ad_fragment") instanceof AdFragment);
        loginThroughPopup();
        assertEquals("amy@example.com", host.loginResult);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!host.popup.isShowing() && AccountHolder.getInstance().isLoggedIn());
        assertTrue(server.requests().contains("GET http://api.photo-app.example/user/info?token=" + urs.getToken()));

        host.tab.updateContent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("印品商城\n应用ID: 0\n渠道: loftcam\n用户令牌: 已设置", entryText());
    }

    @Test
    public void popupTipsForEmptyFieldBadEmailWrongPasswordAndUnknownAccount() {
        openPopup();
        submit("amy@example.com", "");
        assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
        submit("amy", "pw123");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        submit("amy@example.com", "pw12");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submit("bob@example.com", "pw123");
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.popup.isShowing());
        assertNull(host.loginResult);
    }

    @Test
    public void thirdPartyLoginRegistersFirstThenMarksTheChannelAndReportsTheUser() throws Exception {
        urs.addOauthUser("weixin", "wx42", "小明", "1", "");
        openPopup();
        host.popup.findViewById(R.id.iv_popup_qq_login).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        host.popup.findViewById(R.id.iv_popup_wechat_login).performClick();
        waitFor(() -> AccountHolder.getInstance().isLoggedIn()
                && server.requests().contains("GET http://api.photo-app.example/user/info?token=" + urs.getToken()));
        assertNull(host.loginResult);
        host.popup.cancel();

        openPopup();
        assertEquals(View.VISIBLE, host.popup.findViewById(R.id.iv_wechat_last).getVisibility());
        assertEquals(View.INVISIBLE, host.popup.findViewById(R.id.iv_qq_last).getVisibility());
        host.popup.findViewById(R.id.iv_popup_wechat_login).performClick();
        waitFor(() -> host.loginResult != null);
        assertEquals("weixin:wx42", host.loginResult);
    }

    @Test
    public void tokenWithinThirtyMinutesOfExpiryIsRefused() throws Exception {
        urs.setTokenLifetime(29 * 60 * 1000L);
        loginThroughPopup();
        host.tab.updateContent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token过期,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("印品商城\n未配置", entryText());
    }

    @Test
    public void popupOpensRegisterAndPasswordResetPages() {
        openPopup();
        host.popup.findViewById(R.id.tv_popup_register).performClick();
        Intent register = shadowOf(host).getNextStartedActivity();
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        assertEquals("https://reg.account.example/reg/mobile/index.do",
                shadowOf((WebView) page.findViewById(R.id.wv_register)).getLastLoadedUrl());

        host.popup.findViewById(R.id.tv_forget_password).performClick();
        Intent reset = shadowOf(host).getNextStartedActivity();
        PasswordResetActivity resetPage = Robolectric.buildActivity(PasswordResetActivity.class, reset).setup().get();
        assertEquals("找回密码", ((TextView) resetPage.findViewById(R.id.tv_base_title_name)).getText().toString());
        assertEquals("https://reg.account.example/getpasswd/mobile/index.do",
                shadowOf((WebView) resetPage.findViewById(R.id.web_163_mail)).getLastLoadedUrl());
    }
}
