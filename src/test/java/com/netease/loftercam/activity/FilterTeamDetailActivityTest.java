/*
 * Checks FilterTeamDetailActivity against AppServer: showing a team's fields, liking and unliking,
 * the author's contact buttons, downloading the team's filters into FilterLoader's tables, a
 * failed download, and starting without a network. setUp grants the phone-state permission and
 * fixes the device id, which the like requests then carry as h_imei. open() starts the activity
 * for one team through the aft_id extra. It then waits, through FilterStoreFragmentTest.waitFor,
 * until the team name is filled in, which marks the detail as loaded.
 */
package com.netease.loftercam.activity;

import static com.netease.loftercam.activity.FilterStoreFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.host.AppServer;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterTeamDetailActivityTest {
    private AppServer server;
    private FilterTeamDetailActivity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        Context app = RuntimeEnvironment.getApplication();
        // The grant and the device id are set before any activity is built, because the requests
        // the activity sends include the device id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open(int id) throws Exception {
        Intent intent = new Intent().putExtra("aft_id", id);
        activity = Robolectric.buildActivity(FilterTeamDetailActivity.class, intent).setup().get();
        // An empty name means the detail response has not been applied yet.
        waitFor(() -> text(R.id.filter_team_detail_filter_name).length() > 0);
    }

    @Test
    public void showsTheTeamAndLikeThenUnlikeChangesTheServersCount() throws Exception {
        open(3);
        assertEquals("滤镜组3", text(R.id.filter_team_detail_filter_name));
        assertEquals("30", text(R.id.filter_team_detail_like_num));
        assertEquals("300人已下载", text(R.id.tvDownloadData));
        assertEquals("滤镜31", text(R.id.filter_team_detail_model_name));
        assertEquals("摄影师3", text(R.id.filter_team_detail_author_name));

        // The on-screen count changes at once, from 30 to 31, while the server's count follows
        // only after the request completes, so the server's hot value is awaited separately.
        activity.findViewById(R.id.filter_team_detail_like_layout).performClick();
        assertEquals("31", text(R.id.filter_team_detail_like_num));
        waitFor(() -> server.team(3).hot == 31);
        // A second click undoes the like: the count goes from 31 back to 30, first on screen and
        // then on the server.
        activity.findViewById(R.id.filter_team_detail_like_layout).performClick();
        assertEquals("30", text(R.id.filter_team_detail_like_num));
        waitFor(() -> server.team(3).hot == 30);
        // The like requests carry the device id set in setUp.
        assertTrue(server.requests().toString().contains("h_imei=860000000000001"));
    }

    @Test
    public void theAuthorsWechatIsCopiedAndWeiboOpensInTheWebPage() throws Exception {
        open(3);
        // For team 3 the Lofter button is expected to be disabled, while the WeChat and Weibo
        // buttons respond.
        assertFalse(activity.findViewById(R.id.ivAuthorLofter).isEnabled());
        // Tapping WeChat copies the account name as the clipboard's first item and confirms with a
        // toast.
        activity.findViewById(R.id.ivAuthorWechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_author3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信帐号已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // Weibo stays inside the app: it starts PopularizedWebActivity and passes the profile URL,
        // built from the weibo id 1003, in the author_weibo_url extra.
        activity.findViewById(R.id.ivAuthorWeibo).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopularizedWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://weibo.com/1003?from=myfollow_all", web.getStringExtra("author_weibo_url"));
    }

    @Test
    public void aWeiboContactWithoutAnAccountIdOpensWeibo() throws Exception {
        // The id is emptied before open(), so the activity receives it empty; the URL keeps its
        // shape, with nothing between the slash and the query.
        server.team(3).weiboId = "";
        open(3);
        activity.findViewById(R.id.ivAuthorWeibo).performClick();
        assertEquals("http://weibo.com/?from=myfollow_all",
                shadowOf(activity).getNextStartedActivity().getStringExtra("author_weibo_url"));
    }

    @Test
    public void downloadAfterTheWifiWarningInstallsTheFiltersAndUseReturnsOne() throws Exception {
        open(3);
        Button download = activity.findViewById(R.id.filter_team_detail_download);
        // The first click does not start the download; it shows a network warning dialog, and that
        // dialog's confirm view starts it.
        download.performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.tvInternetConfirm).performClick();
        // When the download ends, the button switches to its use label and the server's download
        // count goes from 300 to 301.
        waitFor(() -> "使用".equals(download.getText().toString()));
        waitFor(() -> server.team(3).down == 301);

        List<FilterTable> installed = new ArrayList<>();
        // Tables with newFlag above 0 are the newly installed filters, in the order FilterLoader
        // returns them; the first must be the team's first filter.
        for (FilterTable table : FilterLoader.loadFilterTables()) {
            if (table.newFlag > 0) installed.add(table);
        }
        assertTrue(installed.size() >= 2);
        assertEquals("滤镜31", installed.get(0).name);
        // Updating one installed table lowers the number of flagged tables by exactly one.
        FilterLoader.updateFilter(installed.get(0));
        assertEquals(installed.size() - 1, FilterLoader.loadFilterTables().stream().filter(t -> t.newFlag > 0).count());

        // Once the filters are installed, the button finishes the activity with RESULT_FIRST_USER
        // instead of downloading again.
        download.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedDownloadOffersToDownloadAgain() throws Exception {
        // Failing every URL under /files/ lets the detail load but makes the filter download fail.
        server.fail("http://filters.example/files/");
        open(3);
        Button download = activity.findViewById(R.id.filter_team_detail_download);
        // every text the button shows (the progress timer may still tick once after the failure)
        List<String> shown = new ArrayList<>();
        // Keeping the whole history lets waitFor find the failure text even if the text has
        // already changed when it polls.
        download.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        download.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tvInternetConfirm).performClick();
        waitFor(() -> shown.contains("下载失败, 重新下载"));
        // After the failure the button takes clicks again, and FilterLoader lists 10 tables.
        assertTrue(download.isClickable());
        assertEquals(10, FilterLoader.loadFilterTables().size());
    }

    @Test
    public void withoutNetworkTheToastAsksForAConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The missing network is set before the activity is built, so the activity shows the
        // connection toast and never fills the team name; that is why no waitFor is used.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(FilterTeamDetailActivity.class, new Intent().putExtra("aft_id", 3))
                .setup().get();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.filter_team_detail_filter_name).isEmpty());
    }
}
