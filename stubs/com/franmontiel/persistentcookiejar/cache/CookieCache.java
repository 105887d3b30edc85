/* Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar): in-memory cookie store.
   Adding a cookie replaces one with the same name, domain, path, secure and host-only flags; the
   iterator supports remove(). */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);
}
