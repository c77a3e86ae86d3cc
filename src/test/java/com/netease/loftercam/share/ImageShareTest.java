package com.netease.loftercam.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.adapter.ShareAdapter;
import com.netease.loftercam.host.MediaStoreStandIn;
import com.netease.ttsbk.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Shares from a ShareAdapter list dispatched by position the way the viewer, editor and collage screens do. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareTest {
    private Activity activity;
    private String path;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        path = new File(dir, "work.jpg").getAbsolutePath();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void share(final int position, String label) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ShareAdapter adapter = new ShareAdapter(activity);
        adapter.setItemClickListener((view, p) -> {
            switch (p) {
                case 0: ImageShare.shareImageToWeChat(activity, path, 1); break;
                case 3: ImageShare.shareLofterImage(activity, path); break;
                case 4: ImageShare.shareImageToQQ(activity, path, 2); break;
                case 7: ImageShare.shareImageToSystem(activity, path); break;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(label, ((TextView) item.findViewById(R.id.share_name)).getText().toString());
        item.performClick();
    }

    @Test
    public void momentsShareHandsWeChatTheImage() {
        install("com.tencent.mm");
        share(0, "朋友圈");
        Intent sent = app.getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals(path, sent.getStringExtra("imagePath"));
        assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
    }

    @Test
    public void wechatMissingSaysNotInstalled() {
        share(0, "朋友圈");
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void moreStartsSystemShareWithImageUri() {
        share(7, "更多");
        Intent sent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), uri.getAuthority());
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }
    }

    @Test
    public void blogAppMissingOffersDownloadElseGetsTheImage() {
        share(3, "博客");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lofter_download_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(activity.getString(R.string.lofter_download_url)), app.getNextStartedActivity().getData());

        install(activity.getString(R.string.lofter_package_name));
        share(3, "博客");
        Intent sent = app.getNextStartedActivity();
        assertEquals(activity.getString(R.string.lofter_class_name), sent.getComponent().getClassName());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void qqCompletionSaysSuccessAndMissingImageFails() {
        share(4, "QQ好友");
        assertEquals("您还未安装QQ", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        share(4, "QQ好友");
        Intent sent = app.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(path, sent.getStringExtra("imageLocalUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        new File(path).delete();
        share(4, "QQ好友");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
