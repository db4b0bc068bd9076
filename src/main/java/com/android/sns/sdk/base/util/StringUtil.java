package com.android.sns.sdk.base.util;

public class StringUtil {
    public static boolean isNotEmptyString(String text) {
        return text != null && text.length() > 0;
    }
}
