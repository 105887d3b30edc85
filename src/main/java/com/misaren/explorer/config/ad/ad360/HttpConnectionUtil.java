package com.misaren.explorer.config.ad.ad360;

import android.content.Context;
import android.os.Build;

import com.misaren.explorer.utils.app.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The 360 ad API over HttpURLConnection. execute() fetches ads into numbered slots; the getters
 * read a slot; show()/click() report an impression or a click of a slot to the tracking URLs the
 * ad carries, with the times and position set in the public fields just before.
 * Answer: {"ads":[{"title","desc","img","curl","imp":[urls],"clk":[urls]}]}.
 */
public class HttpConnectionUtil {
    public static final String AD_URL = "http://ad360.example/api/ad";
    private static final int TIMEOUT_MS = 5000;

    /** Impression window, set before show(). */
    public static long s_start, s_end;
    /** Press/release times and position of a click, set before click(). */
    public static long start, end;
    public static int posX, posY;

    private static JSONArray sAds = new JSONArray();

    /** Fetches one ad (blocking); returns the raw answer. Throws when none comes back. */
    public static String execute(Context context) throws IOException {
        String url = AD_URL + "?num=1&os=android"
                + "&osv=" + enc(Build.VERSION.RELEASE)
                + "&model=" + enc(Build.MODEL)
                + "&imei=" + enc(Utils.getIMEI(context));
        String body = get(url);
        try {
            JSONArray ads = new JSONObject(body).optJSONArray("ads");
            if (ads == null || ads.length() == 0) throw new IOException("no 360 ad");
            sAds = ads;
        } catch (JSONException e) {
            throw new IOException("bad 360 ad answer", e);
        }
        return body;
    }

    public static String getImgUrl(Context context, int index) {
        return field(index, "img");
    }

    public static String getTitle(Context context, int index) {
        return field(index, "title");
    }

    public static String getDesc(Context context, int index) {
        return field(index, "desc");
    }

    public static String getClickUrl(Context context, int index) {
        return field(index, "curl");
    }

    /** Reports that the ad in slot index was shown. */
    public static void show(int index) {
        report(index, "imp", "s_start=" + s_start + "&s_end=" + s_end);
    }

    /** Reports a click on the ad in slot index. */
    public static void click(Context context, int index) {
        report(index, "clk", "start=" + start + "&end=" + end + "&x=" + posX + "&y=" + posY);
    }

    private static String field(int index, String name) {
        JSONObject ad = sAds.optJSONObject(index);
        return ad == null ? "" : ad.optString(name, "");
    }

    /** Calls each tracking URL of the slot on a background thread; failures are ignored. */
    private static void report(int index, String key, String params) {
        JSONObject ad = sAds.optJSONObject(index);
        final JSONArray urls = ad == null ? null : ad.optJSONArray(key);
        if (urls == null || urls.length() == 0) return;
        new Thread(() -> {
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.optString(i);
                if (url.isEmpty()) continue;
                try {
                    get(url + (url.contains("?") ? "&" : "?") + params);
                } catch (IOException ignored) {
                }
            }
        }, "ad360-report").start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
