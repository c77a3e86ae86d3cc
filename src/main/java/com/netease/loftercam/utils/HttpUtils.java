/*
 * Blocking HTTP GET: open connects with 10-second connect and read timeouts and rejects any
 * non-200 status, request appends the query and reads the whole body as UTF-8, and copy streams
 * bytes in 8 KB chunks.
 */
package com.netease.loftercam.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The app's requests to its servers: GET url?query, the body as text; throws unless the answer is 200. */
public class HttpUtils {
    public static String request(String url, String query) throws Exception {
        // A null query sends the url as is; otherwise the query is appended verbatim, without
        // encoding.
        HttpURLConnection conn = open(query == null ? url : url + "?" + query);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getResponseCode performs the request, so a failed connection or timeout throws
        // IOException here.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return conn;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
