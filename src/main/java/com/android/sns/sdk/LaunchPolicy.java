package com.android.sns.sdk;

import android.os.Handler;
import android.os.Looper;

import com.android.sns.sdk.ab.entry.APCEntry;
import com.android.sns.sdk.ab.entry.AdvertEntry;
import com.android.sns.sdk.ab.entry.ConfigEntry;
import com.android.sns.sdk.ab.entry.StrategyEntry;

import java.util.HashMap;
import java.util.Map;

/** Runs one delayed launch at a time and counts the launches of each strategy in this run. */
public abstract class LaunchPolicy {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> launchCounts = new HashMap<>();
    private Runnable pendingLaunch;

    public abstract LaunchRequestCallback getCallback();

    public abstract boolean canLaunch(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry);

    public abstract void onNewDay();

    public abstract int getLaunchInterval(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry);

    public abstract int getLaunchLimit(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry);

    public void start(int delayMillis, final String id) {
        onNewDay();
        stop();
        pendingLaunch = new Runnable() {
            @Override
            public void run() {
                pendingLaunch = null;
                launch(id);
            }
        };
        handler.postDelayed(pendingLaunch, delayMillis);
    }

    public void trigger(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry, String tag) {
        if (canLaunch(configEntry, advertEntry, strategyEntry, apcEntry)) {
            start(getLaunchInterval(configEntry, advertEntry, strategyEntry, apcEntry) * 1000, strategyEntry.getStrategyID());
        }
    }

    public boolean isRunning() {
        return pendingLaunch != null;
    }

    public boolean isUnderLimit(String id) {
        return getLaunchCount(id) < getLaunchLimit(null, null, null, null);
    }

    public void stop() {
        if (pendingLaunch != null) {
            handler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
    }

    private int getLaunchCount(String id) {
        Integer count = launchCounts.get(id);
        return count != null ? count : 0;
    }

    private void launch(String id) {
        if (isUnderLimit(id)) {
            launchCounts.put(id, getLaunchCount(id) + 1);
            getCallback().onLaunchRequested(new LaunchRequestCallback.ResultHandler() {
                @Override
                public void onSkipped(String strategyId) {
                    launchCounts.put(strategyId, getLaunchCount(strategyId) - 1);
                }
            });
        }
        getCallback().onFinished();
    }
}
