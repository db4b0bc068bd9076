package com.android.sns.sdk;

public interface LaunchRequestCallback {
    void onLaunchRequested(ResultHandler handler);

    void onFinished();

    interface ResultHandler {
        /** Nothing was opened for this strategy, so its launch is not counted. */
        void onSkipped(String strategyId);
    }
}
