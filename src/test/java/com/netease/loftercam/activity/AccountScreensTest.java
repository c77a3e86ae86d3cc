/*
 * Drives the login, profile, settings and quick-login screens end to end under Robolectric,
 * against the local AppServer and the urs login instance, both reset before each test. Helpers
 * submit the login form, wait for the next started activity and check its class, and then build
 * that activity from the intent, so each test follows the app's own navigation. Assertions cover
 * toasts, on-screen text, AccountHolder's login state and what the server recorded. waitFor,
 * shared with FilterStoreFragmentTest, covers results that arrive asynchronously.
 */
package com.netease.loftercam.activity;

import static com.netease.loftercam.activity.FilterStoreFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.netease.loftercam.activity.login.LoginActivity;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.store.AccountStore;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loftercam.activity.settings.SettingActivity;
import com.netease.loftercam.host.AppServer;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.ui.ShareLoginWebView;
import com.netease.ttsbk.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Holds the avatar picture written by one test; the rule deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private NELoginAPIFactory urs;

    @Before
    public void setUp() {
        // Server and urs state are reset and one known account is added before AccountStore
        // reloads. Every test therefore starts from the same accounts and the same server data.
        server = AppServer.start();
        server.reset();
        urs = NELoginAPIFactory.getInstance();
        urs.reset();
        urs.addAccount("amy@example.com", "pw123");
        AccountStore.getInstance().reload();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until some activity start has been recorded, then takes it with
     * getNextStartedActivity, which removes it unlike peek. The test fails unless the intent
     * targets the expected class.
     */
    private static Intent next(Activity from, Class<?> to) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds a new LoginActivity on every call, so several submits in one test each use a fresh
     * screen. Idling the main looper runs posted work, such as the toast, before the caller checks
     * it.
     */
    private LoginActivity submit(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_input_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_input_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private ProfileActivity loginToProfile() throws InterruptedException {
        LoginActivity login = submit("amy@example.com", "pw123");
        Intent profile = next(login, ProfileActivity.class);
        // Login must finish its own screen and mark the profile intent as coming from login.
        assertTrue(login.isFinishing() && profile.getBooleanExtra("source_login", false));
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The account name is filled in asynchronously, so the test waits for it before returning
        // the activity.
        waitFor(() -> text(activity, R.id.tv_profile_account).equals("amy@example.com"));
        return activity;
    }

    @Test
    public void accountLoginOpensTheProfile() throws Exception {
        loginToProfile();
        assertTrue(AccountHolder.getInstance().isLoggedIn());
        // The profile must have fetched user info with the token urs issued for this login.
        assertTrue(server.requests().contains("GET http://api.photo-app.example/user/info?token=" + urs.getToken()));
    }

    @Test
    public void loginScreenTips() {
        // Four submits in order: empty account, malformed address, wrong password, then correct
        // credentials with no network. Each is checked by the latest toast.
        submit("", "pw123");
        assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
        submit("amy@", "pw123");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        submit("amy@example.com", "nope");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = submit("amy@example.com", "pw123");
        assertEquals("网络错误，请检查网络", ShadowToast.getTextOfLatestToast());
        // The offline attempt must neither leave the login screen nor log the user in.
        assertFalse(login.isFinishing() || AccountHolder.getInstance().isLoggedIn());
    }

    @Test
    public void weiboLoginReachesTheProfileWithTheNameItReturns() throws Exception {
        String avatar = "http://api.photo-app.example/img/wb7.png";
        // Registers the OAuth user that the iv_weibo_login button logs in as. Its display name
        // must appear in the intent and on the profile, and its avatar must end up in the server
        // profile.
        urs.addOauthUser("weibo", "wb7", "微博用户", "1", avatar);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_weibo_login).performClick();
        Intent profile = next(login, ProfileActivity.class);
        assertEquals("微博用户", profile.getStringExtra("oauth_name"));
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        waitFor(() -> text(activity, R.id.tv_profile_account).equals("微博用户"));
        // The avatar reaches the server after the profile shows, so it is awaited on its own under
        // AccountHolder's token.
        waitFor(() -> avatar.equals(server.profile(AccountHolder.getInstance().getToken()).get("avatar")));
    }

    @Test
    public void genderAndAvatarChangesShowAfterReload() throws Exception {
        ProfileActivity profile = loginToProfile();
        // Chooses female in the gender dialog; the server is expected to store this as "1".
        profile.findViewById(R.id.rl_genders).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gender_female).performClick();
        waitFor(() -> "1".equals(server.profile(urs.getToken()).get("gender")));

        File picture = tmp.newFile("me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 60x40 JPEG gives the avatar flow decodable image data.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.rl_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
        // The gallery option must start an ACTION_GET_CONTENT request for a result; receiveResult
        // returns the file's URI as the chosen picture.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = server.profile(urs.getToken()).get("avatar");
        // The avatar URL's part from "avatar/" onward must be a key in the server's uploads, tying
        // the profile field to the stored file.
        assertTrue(server.uploads().containsKey(url.substring(url.indexOf("avatar/"))));

        // A new ProfileActivity built with no intent must still show the saved gender and the new
        // avatar URL, proving the changes persist beyond the first screen.
        ProfileActivity reloaded = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("女", text(reloaded, R.id.tv_genders_show));
        assertEquals(url, UserInfo.getInstance().getAvatar());
    }

    @Test
    public void signOutReturnsToSettingsLoggedOut() throws Exception {
        ProfileActivity profile = loginToProfile();
        profile.findViewById(R.id.tv_sign_out).performClick();
        // Sign-out must start settings, finish the profile screen and clear the login state.
        Intent settings = next(profile, SettingActivity.class);
        assertTrue(profile.isFinishing());
        assertFalse(AccountHolder.getInstance().isLoggedIn());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // The settings login row must show its logged-out label.
        assertEquals("点击登录", text(activity, R.id.tv_login));
    }

    @Test
    public void settingsOpenQuickLoginWithTheSharedTickets() throws Exception {
        // Two shared tickets are offered; the first is expected to fail and the second to succeed.
        urs.addSharedTicket("zed@example.com");
        urs.addSharedTicket("amy@example.com");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_login).performClick();
        Intent intent = next(settings, ShareLoginActivity.class);
        ShareLoginActivity share = Robolectric.buildActivity(ShareLoginActivity.class, intent).setup().get();
        ShareLoginWebView page = share.findViewById(R.id.login_webview);
        page.selectTicket("zed@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        // The failing ticket must render an error page with status 410 inside the web view instead
        // of navigating.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("登录失败 (410)"));
        page.selectTicket("amy@example.com");
        Intent profile = next(share, ProfileActivity.class);
        // A successful quick login opens the profile as a new task with the old task cleared, so
        // Back cannot return to the quick-login page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, profile.getFlags());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals("amy@example.com", text(activity, R.id.tv_profile_account));
        // Closing the page must send the user to the normal login screen and finish the
        // quick-login one.
        page.close();
        next(share, LoginActivity.class);
        assertTrue(share.isFinishing());
    }
}
