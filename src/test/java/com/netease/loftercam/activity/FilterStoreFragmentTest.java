/*
 * Exercises the filter store page of MainActivity against the local AppServer: it pages through
 * filter teams as the list is scrolled, skips a team already listed, asks again after a failed
 * page, and opens the ad row and team rows. Each test starts and resets the server, reaches the
 * store page through open(), and then waits on the list count with waitFor, which
 * FilterTeamDetailActivityTest also uses. Row 0 of the list is the ad, so a first page of five
 * teams gives a count of 6 and a second page gives 11, and row n shows team n.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.loftercam.host.AppServer;
import com.netease.ttsbk.activity.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FilterStoreFragmentTest {
    private AppServer server;
    private MainActivity host;
    private ListView list;

    @Before
    public void setUp() {
        // Resetting before every test keeps a failure or a team edit made by an earlier test from
        // carrying over.
        server = AppServer.start();
        server.reset();
    }

    private void open() {
        // The permission is granted before the activity is built, so it is in place when
        // MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.llFilterStore).performClick();
        // A full second of looper time lets the pager finish its page change before the current
        // item is read; the store is page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((ViewPager) host.findViewById(R.id.vpPager)).getCurrentItem());
        list = host.filterStoreFragment.getView().findViewById(R.id.more_list_view);
    }

    /**
     * Each of at most 400 rounds sleeps 10 ms of real time so background loads can run, then
     * advances the main looper 20 ms so their posted results are delivered. That is about 4 s of
     * real time in all before the final assertion fails.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Drags the list up, as a finger does, until its last row shows and the list comes to rest. */
    private void scrollToEnd() throws InterruptedException {
        // One smooth scroll can stop short while rows lay out or the list grows, so it is repeated
        // up to 10 times, with 2 s of looper time each, until the last position is visible.
        for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            list.smoothScrollToPosition(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    /** The name the row at this position shows. */
    private String name(int position) {
        // Binding a fresh row with a null convertView reads the name at any position, including
        // rows that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.more_item_filter_name))
                .getText().toString();
    }

    @Test
    public void browsesPagesOfTeamsAndOpensTheAdAndATeam() throws Exception {
        open();
        waitFor(() -> list.getCount() == 6);
        // Row 0 is the ad, so row 1 carries the first team.
        assertEquals("滤镜组1", name(1));
        scrollToEnd();
        // Reaching the end asks for the next page at offset 5, which adds five teams: 6 + 5 = 11.
        waitFor(() -> list.getCount() == 11);
        assertEquals("滤镜组6", name(6));
        assertTrue(server.requests().contains("GET http://filters.example/Server/FilterTeams?page_size=5&offset=5"));

        // Position 0 starts PopularizedWebActivity; building that activity from the sent intent
        // shows which URL its WebView loads.
        list.performItemClick(null, 0, 0);
        Intent ad = shadowOf(host).getNextStartedActivity();
        assertEquals(PopularizedWebActivity.class.getName(), ad.getComponent().getClassName());
        PopularizedWebActivity web = Robolectric.buildActivity(PopularizedWebActivity.class, ad).setup().get();
        assertEquals("http://appops.example/page/ad_1001.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wvAdvertisement)).getLastLoadedUrl());

        // Row 2 opens the team detail with aft_id 2, the same number as the team shown in that
        // row.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(FilterTeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("aft_id", 0));
    }

    @Test
    public void aShortPageStopsPagingAndATeamShownIsNotAddedAgain() throws Exception {
        // With nine teams the second page holds four. Team 6 is given id 3, a team already listed,
        // so only three rows are added and the count goes from 6 to 9 instead of 10.
        server.setTeams(9);
        open();
        waitFor(() -> list.getCount() == 6);
        server.team(6).id = 3;
        scrollToEnd();
        waitFor(() -> list.getCount() == 9);
        // The second page was short (4 of 5), so scrolling to the end again sends no request at
        // offset 10 and the count stays at 9.
        scrollToEnd();
        assertEquals(9, list.getCount());
        assertFalse(server.requests().toString().contains("offset=10"));
    }

    @Test
    public void aFailedLaterPageShowsTheToastAndIsAskedForAgain() throws Exception {
        open();
        waitFor(() -> list.getCount() == 6);
        // Only later pages fail here, because the first page has already loaded.
        server.fail("http://filters.example/Server/FilterTeams");
        scrollToEnd();
        waitFor(() -> "获取服务器信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is posted from inside the page task: let the task end and post its result first.
        CountDownLatch taskEnded = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this runnable starts only after
        // the page task's background work is done. Idling the looper afterwards delivers that
        // task's result before the count is checked.
        AsyncTask.SERIAL_EXECUTOR.execute(taskEnded::countDown);
        assertTrue(taskEnded.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The failed page adds no rows.
        assertEquals(6, list.getCount());

        server.reset();
        // Jumping back to the top first makes the next scroll a fresh arrival at the last row,
        // which asks for the page again now that the server answers.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scrollToEnd();
        waitFor(() -> list.getCount() == 11);
        assertEquals("滤镜组6", name(6));
    }

    @Test
    public void theAdPageHandsHttpsDownloadsAndPhoneLinksToOtherApps() throws Exception {
        open();
        waitFor(() -> list.getCount() == 6);
        list.performItemClick(null, 0, 0);
        PopularizedWebActivity web = Robolectric.buildActivity(PopularizedWebActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.wvAdvertisement);
        ShadowWebView shadow = shadowOf(page);
        // The ad page hands an https APK download to another app: the started intent carries the
        // download URL as its data.
        shadow.getDownloadListener().onDownloadStart("https://appops.example/apk/ad.apk", "", "",
                "application/vnd.android.package-archive", 1024);
        assertEquals(Uri.parse("https://appops.example/apk/ad.apk"), shadowOf(web).getNextStartedActivity().getData());

        // A return of true means the WebView does not load the tel: link itself; the activity
        // starts an ACTION_VIEW intent for it instead.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }
}
