package com.android.sns.sdk.base.net;

import android.content.Context;
import android.util.Log;

/** Stand-in: the SDK's report server can't be had, so each event is written to the log instead. */
public class ProgressReport {
    public static void reportCustomEvent(Context context, String event, String value) {
        Log.i("ProgressReport", event + " " + value);
    }
}
