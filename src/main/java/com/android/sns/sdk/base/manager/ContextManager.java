package com.android.sns.sdk.base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the application's activities and keeps the one resumed last, until it is destroyed. */
public class ContextManager implements Application.ActivityLifecycleCallbacks {
    private static final ContextManager instance = new ContextManager();
    private Activity activeActivity;

    private ContextManager() {}

    public static ContextManager getInstance() {
        return instance;
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
