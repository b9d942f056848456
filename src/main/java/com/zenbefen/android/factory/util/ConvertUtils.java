package com.zenbefen.android.factory.util;

public class ConvertUtils {

    /** The number the text holds, or 0 when it holds none. */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
