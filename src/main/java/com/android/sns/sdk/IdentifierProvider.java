package com.android.sns.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * getUuid is real. getOaid is a stand-in: the OAID comes from the phone maker's identifier
 * service, which this platform lacks, so it returns "" as a device without that service does.
 */
public class IdentifierProvider {
    public static String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getOaid(Context context) {
        return "";
    }
}
