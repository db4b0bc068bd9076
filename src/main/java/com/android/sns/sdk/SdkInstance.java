package com.android.sns.sdk;

import android.app.Application;
import android.content.Context;

import com.android.sns.sdk.base.manager.ContextManager;
import com.android.sns.sdk.base.util.TimerUtil;

public class SdkInstance {
    private static final SdkInstance instance = new SdkInstance();
    private Context context;

    private SdkInstance() {}

    public static SdkInstance getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // MainActivity calls init in each onCreate; ContextManager is registered once.
        ((Application) this.context).unregisterActivityLifecycleCallbacks(ContextManager.getInstance());
        ((Application) this.context).registerActivityLifecycleCallbacks(ContextManager.getInstance());
        TimerUtil.checkNewDay(this.context);
    }

    public Context getContext() {
        return context;
    }
}
