package com.android.sns.sdk;

import android.content.Context;

/** Launch counts, one SharedPreferences file per name. */
public class LaunchCounterStore {
    public static int getCount(Context context, String name, String key, int defaultCount) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultCount);
    }

    public static void saveCount(Context context, String name, String key, int count) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, count).apply();
    }

    public static void clear(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
