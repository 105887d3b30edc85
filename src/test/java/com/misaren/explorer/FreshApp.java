package com.misaren.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.misaren.explorer.data.liteorm.LocalDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        // the system binds FileDownloader's service as on a device, where its process (":filedownloader") lives on
        // while the app's screens come and go
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (fileDownloadService == null) {
            fileDownloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), fileDownloadService);
    }

    private static IBinder fileDownloadService;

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
