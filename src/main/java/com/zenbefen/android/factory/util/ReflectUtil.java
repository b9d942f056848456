package com.zenbefen.android.factory.util;

import android.util.Log;

public class ReflectUtil {

    /**
     * Calls the method on a new instance of the named class and returns its result; null when the
     * class, the method or the call fails.
     */
    public static Object invoke(String className, String method, Class[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getMethod(method, types).invoke(clazz.newInstance(), args);
        } catch (Throwable e) {
            Log.w("ReflectUtil", className + "." + method + " failed", e);
            return null;
        }
    }
}
