package com.android.sns.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ConfigUtil {
    /** Returns the manifest meta-data value of key as a String, or null when it is absent. */
    public static String getValue(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // aapt stores a number such as 9489 as an Integer, so it is read with get, not getString.
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isChannel(Context context, String channel) {
        return channel.equals(getValue(context, "channel"));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
