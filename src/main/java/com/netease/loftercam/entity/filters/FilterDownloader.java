/*
 * Runs one background thread that fetches the team's filter files in list order and saves each
 * under the app's private files. It then hands one FilterTable per file to FilterLoader in a
 * single batch. The worker thread writes progress and the caller polls it through getProgress().
 * The only other signal is the failure message on handler, sent from the worker thread.
 */
package com.netease.loftercam.entity.filters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.netease.loftercam.utils.FilterLoader;
import com.netease.loftercam.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads each filter file of a team in the background and installs the filters in the filter
 * list as new ones. getProgress() reaches 1 once they are installed; a failure sends 4658.
 */
public class FilterDownloader {
    private static final int DOWNLOAD_FAILED = 4658;

    private final Context context;
    private final List<FilterItem> filters;
    private final Handler handler;
    private volatile double progress;

    public FilterDownloader(Context context, List<FilterItem> filters, Handler handler) {
        this.context = context;
        this.filters = filters;
        this.handler = handler;
    }

    public void download() {
        new Thread() {
            @Override
            public void run() {
                try {
                    File dir = new File(context.getFilesDir(), "filters");
                    dir.mkdirs();
                    List<FilterTable> tables = new ArrayList<>();
                    for (FilterItem filter : filters) {
                        // Prefixing the filter id keeps two filters whose URLs end in the same
                        // name apart: ids 7 and 9 with URLs ending in a.png give 7_a.png and
                        // 9_a.png.
                        File file = new File(dir, filter.getId() + "_" + Uri.parse(filter.getFile()).getLastPathSegment());
                        HttpURLConnection conn = HttpUtils.open(filter.getFile());
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            HttpUtils.copy(in, out);
                        } finally {
                            conn.disconnect();
                        }
                        FilterTable table = new FilterTable();
                        table.name = filter.getName();
                        table.color = filter.getColor();
                        // customType holds the saved file's path, which FilterTable uses as the
                        // GPU key for installed filters.
                        table.customType = file.getPath();
                        table.newFlag = 1;
                        tables.add(table);
                        // The +1 keeps progress below 1 until the batch is installed: with 3
                        // filters it goes 0.25, 0.5, 0.75, and only the line after addFilters sets
                        // 1.
                        progress = (double) tables.size() / (filters.size() + 1);
                    }
                    FilterLoader.addFilters(tables);
                    progress = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            }
        }.start();
    }

    public double getProgress() {
        return progress;
    }
}
