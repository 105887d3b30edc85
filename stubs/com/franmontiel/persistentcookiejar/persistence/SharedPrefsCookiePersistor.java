/* Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar): keeps cookies in the
   SharedPreferences file "CookiePersistence", one entry per cookie identity. Each value is a synthetic
   URL for the cookie's domain, a space, and the cookie's Set-Cookie form, read back with Cookie.parse. */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), url(cookie) + " " + cookie);
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    private static String url(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + "/";
    }

    private static String key(Cookie cookie) {
        return url(cookie) + "|" + cookie.path() + "|" + cookie.name() + "|" + cookie.hostOnly();
    }

    /**
     * The library stores each value as a hex-encoded serialized cookie, which has no space. A
     * preferences file written by it therefore decodes to null here for every entry, and loadAll
     * skips them all.
     */
    private static Cookie decode(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String s = (String) value;
        int space = s.indexOf(' ');
        if (space < 0) {
            return null;
        }
        HttpUrl url = HttpUrl.parse(s.substring(0, space));
        return url == null ? null : Cookie.parse(url, s.substring(space + 1));
    }
}
