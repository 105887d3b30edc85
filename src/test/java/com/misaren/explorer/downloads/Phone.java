package com.misaren.explorer.downloads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.misaren.explorer.Host;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The phone's part that Robolectric leaves out, and a finger: a service the app binds or starts is created (in this
 * one process), its binder answers the app's bindService, each intent the app starts it with reaches its
 * onStartCommand; taps on texts and dialog buttons.
 */
final class Phone {
    private static final Map<Class<?>, Service> RUNNING = new HashMap<>();

    private Phone() {
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger on the text: the nearest view that takes the click. */
    static void tap(View root, String text) throws Exception {
        assertTrue(text, Host.waitUntil(() -> find(root, text) != null, 3000));
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** A dialog button: AlertDialog runs its listener from the main looper. */
    static void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        Host.idle(50);
    }

    static byte[] served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    static byte[] onDisk(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Creates the service so that a later bindService(intent) by the app is answered with its binder. */
    static <T extends Service> T bindable(Class<T> cls, Intent intent) {
        T service = Robolectric.buildService(cls, intent).create().get();
        RUNNING.put(cls, service);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /**
     * Singletons outlive the test's app; a new app starts with fresh ones: TaskDownloadManager with no tasks or screens
     * listening; FileDownloader's message station with nothing in hand (a post of it still queued when the last test
     * ended was dropped with the looper's queue, and it would wait for it forever); the FileProvider's folders read anew;
     * the mark FileDownloader's service left in the app's files at its first start (the Host starts it once, in an
     * earlier test's app), by which a finished file counts as completed.
     */
    static void newApp() throws ReflectiveOperationException {
        TaskDownloadManager manager = TaskDownloadManager.getImpl();
        manager.getTaskList().clear();
        ((Collection<?>) field(TaskDownloadManager.class, "mUpdaterList").get(manager)).clear();
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        ((Collection<?>) field(FileDownloadMessageStation.class, "disposingList").get(station)).clear();
        ((Collection<?>) field(FileDownloadMessageStation.class, "waitingQueue").get(station)).clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        FileDownloadUtils.markConverted(RuntimeEnvironment.getApplication());
        field(FileDownloadUtils.class, "filenameConverted").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Hands every intent the app has started a service with to that service's onStartCommand. */
    static void deliverStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = RUNNING.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
                RUNNING.put(cls, service);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Ends the test's app: its downloads stop, the services it started are destroyed. */
    static void stopAll() {
        FileDownloader.getImpl().pauseAll();
        for (Service service : RUNNING.values()) {
            service.onDestroy();
        }
        RUNNING.clear();
    }
}
