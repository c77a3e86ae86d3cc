/*
 * Each public method builds a path and an optional body, and request performs it on a new thread
 * and posts the parsed JSON back to the main thread. There an answer with code 200 is written into
 * UserInfo and saved through AccountStore, and only then is the callback picked. The token is read
 * from AccountHolder at call time.
 */
package com.netease.loftercam.activity.login.account;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.loftercam.activity.login.account.callback.RequestCallback;
import com.netease.loftercam.activity.login.account.store.AccountStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The profile on the server, for the logged-in token: fetch it, send the edited one, upload an avatar image or set an
 * avatar URL. Each answer becomes the stored profile; the callback (if any) runs on the main thread.
 */
public class UserInfoService {
    private static final String BASE = "http://api.photo-app.example/user/";
    /**
     * Results are applied on the main thread, so this class only writes UserInfo and the stored
     * profile from there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void fetchUserInfo(RequestCallback callback) {
        request("info?token=" + token(), null, null, callback);
    }

    public static void updateUserInfo(RequestCallback callback) {
        UserInfo info = UserInfo.getInstance();
        // The builder only serves to url-encode a form; fields that are null are left out of it.
        Uri.Builder form = new Uri.Builder().appendQueryParameter("token", token());
        if (info.getGender() != null) form.appendQueryParameter("gender", info.getGender());
        if (info.getAccountName() != null) form.appendQueryParameter("nickname", info.getAccountName());
        if (info.getAvatar() != null) form.appendQueryParameter("avatar", info.getAvatar());
        request("update", form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded", callback);
    }

    public static void uploadAvatar(Context context, String avatarFile, RequestCallback callback) {
        // The image is read whole into memory on the calling thread; if it can't be read,
        // onFailure runs right away on that thread and no request is made.
        try (InputStream in = new FileInputStream(avatarFile)) {
            request("avatar?token=" + token(), readAll(in), "image/jpeg", callback);
        } catch (IOException e) {
            callback.onFailure();
        }
    }

    public static void uploadAvatarUrl(String avatarUrl, Context context, RequestCallback callback) {
        String form = new Uri.Builder().appendQueryParameter("token", token())
                .appendQueryParameter("avatar", avatarUrl).build().getEncodedQuery();
        request("update", form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded", callback);
    }

    private static String token() {
        // Encoded because it goes straight into a query string or form.
        return Uri.encode(AccountHolder.getInstance().getToken());
    }

    private static void request(final String path, final byte[] body, final String type, final RequestCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = null;
                Exception error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
                    // Without a body the request stays a GET; with one, doOutput and writing the
                    // stream turn it into a POST.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", type);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    // An HTTP error status makes getInputStream throw, and text that isn't JSON
                    // makes the constructor throw, so both end as onNetError.
                    answer = new JSONObject(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject result = answer;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // An exception leaves result null, so exactly one callback branch runs;
                        // e.g. {"code":401} gives onFailure and nothing is applied. Answers are
                        // applied even when callback is null.
                        boolean ok = result != null && result.optInt("code") == 200;
                        if (ok) apply(result);
                        if (callback == null) return;
                        if (failure != null) callback.onNetError(failure);
                        else if (ok) callback.onSuccess();
                        else callback.onFailure();
                    }
                });
            }
        }.start();
    }

    /** A profile answer replaces the stored profile (an empty name keeps the current one); an upload answer sets the avatar. */
    private static void apply(JSONObject answer) {
        UserInfo info = UserInfo.getInstance();
        JSONObject result = answer.optJSONObject("result");
        if (result != null) {
            if (!TextUtils.isEmpty(result.optString("nickname"))) info.setName(result.optString("nickname"));
            // Missing or empty gender and avatar become null, clearing the current values.
            info.setGender(emptyToNull(result.optString("gender")));
            info.setAvatarUrl(emptyToNull(result.optString("avatar")));
        } else {
            // optString returns "" for a missing key, so an answer without "url" sets an empty
            // avatar, not null.
            info.setAvatarUrl(answer.optString("url"));
        }
        // Only the profile is saved; the token and login flag are untouched.
        AccountStore.getInstance().saveAccount(info);
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read blocks until it has at least one byte or returns -1 at the end, so the loop stops
        // only at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
