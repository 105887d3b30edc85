/*
 * Keeps a list of live activities in creation order by hooking the Application's lifecycle
 * callbacks, adding on create and removing on destroy. backTo walks that list from the top to
 * close everything above a given activity class. init must run before the first activity is
 * created, or earlier activities are never tracked.
 */
package com.misaren.explorer.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** 记录存活的 Activity（init 在 Application 中调用一次），用于回退到指定页面 */
public final class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    /** 按创建顺序，最后一个在最上面 */
    private final List<Activity> mActivities = new ArrayList<>();
    /** The application whose activities are tracked (a host may create a new one, e.g. a test run). */
    private Application mApplication;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling again with the same Application does nothing, so callbacks are not registered twice;
     * a different Application resets the list.
     */
    public synchronized void init(Application application) {
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        mActivities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** 关闭位于最上面的 target 之上的所有 Activity；栈中没有 target 时不做任何事 */
    public void backTo(Class<? extends Activity> target) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            // Matches the exact class only, so a subclass of target doesn't stop the search; e.g.
            // [Main, List, Detail, Edit] with List finishes Detail and Edit.
            if (mActivities.get(i).getClass() == target) {
                // Loops over a copy, so removals made by onActivityDestroyed cannot change the
                // list being walked.
                for (Activity above : new ArrayList<>(mActivities.subList(i + 1, mActivities.size()))) {
                    above.finish();
                }
                return;
            }
        }
    }
}
