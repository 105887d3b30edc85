package com.misaren.explorer;

import com.misaren.explorer.data.liteorm.LocalDataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import stub.server.StubServer;

/**
 * Robolectric gives every test a new Application and new app data, but keeps the app's static singletons: screens an
 * earlier test left open are closed (their bus subscriptions with them), the LiteOrm store is pointed at this test's
 * database, and the backend stand-in is started and its state cleared.
 */
public final class FreshApp {

    private FreshApp() {
    }

    public static void reset() throws Exception {
        Host.closeAll();
        Constructor<LocalDataSource> constructor = LocalDataSource.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field liteOrm = LocalDataSource.class.getDeclaredField("mLiteOrm");
        liteOrm.setAccessible(true);
        liteOrm.set(LocalDataSource.getInstance(), liteOrm.get(constructor.newInstance()));
        StubServer.ensureStarted();
        StubServer.admin("POST", "/__stub/reset");
        // the headlines' red bag pops up until a person opens or closes it (FeedsTest shows it); here it was closed
        com.misaren.explorer.utils.app.StorageHelper.saveOpenDialog();
    }

    /** How many times the stand-in answered the route "host/path" since the reset. */
    public static int requests(String route) {
        try {
            com.google.gson.JsonObject requests = StubServer.admin("GET", "/__stub/state").getAsJsonObject("requests");
            return requests.has(route) ? requests.get(route).getAsInt() : 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
