// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): uploads a file with one HTTP POST to
// http://nos.example/<bucket>/<object>?token=<token> (the server stand-in), streamed in chunks of the configured size.
package com.netease.cloud.nos.android.core;

import android.content.Context;

import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WanAccelerator {
    private static AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf conf) {
        WanAccelerator.conf = conf;
    }

    /**
     * This stub ignores context and uploadContext and never calls onUploadContextCreate, so every
     * upload starts again from the first byte; the real SDK uses the upload context to resume an
     * interrupted upload.
     */
    public static UploadTaskExecutor putFileByHttp(Context context, final File file, final Object fileParam,
            String uploadContext, WanNOSObject object, final Callback callback) throws InvalidParameterException {
        if (file == null || !file.isFile() || object.bucket == null || object.object == null || object.token == null) {
            throw new InvalidParameterException("file, bucket, object and token are required");
        }
        final AcceleratorConf c = conf;
        final String url = "http://nos.example/" + object.bucket + "/" + object.object + "?token=" + encode(object.token);
        final String type = object.contentType == null ? "application/octet-stream" : object.contentType;
        return new UploadTaskExecutor(new Runnable() {
            @Override
            public void run() {
                CallRet ret = null;
                for (int attempt = 0; attempt <= c.chunkRetryCount && (ret == null || ret.httpCode >= 500); attempt++) {
                    ret = post(url, type, file, fileParam, c, callback);
                }
                if (ret.httpCode == 200) callback.onSuccess(ret);
                else callback.onFailure(ret);
            }
        });
    }

    private static CallRet post(String url, String type, File file, Object fileParam, AcceleratorConf c, Callback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(c.connectionTimeout);
            conn.setReadTimeout(c.soTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            conn.setFixedLengthStreamingMode(file.length());
            byte[] buf = new byte[c.chunkSize];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    callback.onProcess(fileParam, sent, file.length());
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            return new CallRet(fileParam, code, body.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.w("upload of " + file + " failed", e);
            return new CallRet(fileParam, 599, String.valueOf(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
