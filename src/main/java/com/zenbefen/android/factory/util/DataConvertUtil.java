/*
 * Converts timestamps given in seconds to milliseconds and formats them as text.
 */
package com.zenbefen.android.factory.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataConvertUtil {

    /** Milliseconds for a timestamp given in seconds. */
    public static long timestampToLong(String timestamp) {
        // "1500" gives 1500000; null or non-digit text throws, so callers must catch it.
        return Long.parseLong(timestamp.trim()) * 1000;
    }

    public static String timestampToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
