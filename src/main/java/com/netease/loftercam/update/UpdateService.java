/*
 * Downloads an APK from the URL in the intent's "Key_Down_Url" extra on the IntentService worker
 * thread, and reports progress through one notification with id 0 that every step rewrites.
 * onHandleIntent sets up the notification fields first, and showProgress relies on them, so
 * showProgress may only run after that setup. On a 200 response the body is streamed to a file
 * named after the app in StorageUtils' download directory, made readable to other apps, and handed
 * to the package installer. Any exception turns the notification into a failure message.
 */
package com.netease.loftercam.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.netease.loftercam.utils.StorageUtils;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both fields are rebuilt for each intent, since IntentService handles intents one at a
        // time on a single worker thread.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        String appName = getString(R.string.app_name);
        notificationBuilder.setContentTitle(appName)
                .setSmallIcon(R.drawable.ic_launcher);
        showProgress(0);

        String url = intent.getStringExtra("Key_Down_Url");

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            // Connect and read each time out after 5000 ms; a timeout throws and ends in the catch
            // block as a failed download.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();
            // Only a 200 response goes on to write the file.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                long contentLength = connection.getContentLength();

                in = connection.getInputStream();
                // The file name is the app's display name plus ".apk", so each download overwrites
                // the last one.
                File apkFile = new File(StorageUtils.getDownloadDir(this), appName + ".apk");
                out = new FileOutputStream(apkFile);
                byte[] data = new byte[10240];
                int len = 0;
                long total = 0;
                int progress = 0;
                while ((len = in.read(data)) != -1) {
                    total += len;
                    out.write(data, 0, len);
                    // Percentage of bytes received so far against the Content-Length header, e.g.
                    // 512000 of 2048000 bytes gives 25.
                    int nowProgress = (int) (total * 100 / contentLength);
                    // progress holds the previous chunk's percentage. Below 95, adding 5 means a
                    // notification is posted only when the jump since the last chunk is more than
                    // 5 points: previous 3 and now 9 gives 8 < 9, so 9 is shown; previous 3 and
                    // now 7 gives 8, so nothing is posted. From 95 on, any rise is posted.
                    if (progress < 95) {
                        progress += 5;
                        if (nowProgress > progress) {
                            showProgress(nowProgress);
                        }
                    } else {
                        if (nowProgress > progress) {
                            showProgress(nowProgress);
                        }
                    }
                    progress = nowProgress;
                }
                // setProgress(0, 0, false) removes the progress bar from the notification.
                notificationBuilder.setContentText(getString(R.string.download_success))
                        .setProgress(0, 0, false);
                //下载状态完成时，修改进度条提示
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // chmod 644 makes the file readable by other users, so the installer, running as
                // another app, can open it; waitFor lets the permission change finish before the
                // install intent is sent.
                String command[]={"chmod","644",apkFile.toString()};
                ProcessBuilder builder=new ProcessBuilder(command);
                builder.start().waitFor();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                PendingIntent pendingIntentDone = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntentDone);

                Notification updateNotification = notificationBuilder.build();
                // FLAG_AUTO_CANCEL makes tapping the notification dismiss it.
                updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, updateNotification);//更新通知栏

                // The notification is cancelled right after being posted, and the installer is
                // started directly, so the user reaches the install screen without tapping
                // anything.
                notificationManager.cancel(0);
                startActivity(installIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from a malformed URL to a write error, replaces the progress with the
            // failure text and removes the bar.
            notificationBuilder.setContentText(getString(R.string.download_fail)).setProgress(0, 0, false);
            notificationManager.notify(0, notificationBuilder.build());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // stream and the connection be released.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showProgress(int progress) {
        // R.string.download_progress takes the percentage as a format argument; a max of 100 makes
        // the bar value a direct percent.
        notificationBuilder.setContentText(getString(R.string.download_progress, progress))
                .setProgress(100, progress, false);
        // Attaches a pending intent that wraps an empty Intent, cancelling any earlier one that
        // matches it.
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(intent);
        notificationManager.notify(0, notificationBuilder.build());
    }

}
