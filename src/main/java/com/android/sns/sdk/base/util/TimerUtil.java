package com.android.sns.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtil {
    /** True when the last checkNewDay found a date other than the one stored before it. */
    public static boolean isNewDay;

    public static void checkNewDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        isNewDay = !today.equals(preferences.getString("day", null));
        preferences.edit().putString("day", today).apply();
    }
}
