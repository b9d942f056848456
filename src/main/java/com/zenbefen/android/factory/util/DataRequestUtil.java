/*
 * Wraps the network library's RequestUtil. Callers pass listeners of the nested interfaces, and
 * results reach them through those listeners, not as return values.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

import com.zenbefen.android.library.RequestUtil;

import java.util.HashMap;

/**
 * The app's requests, made by the network library's RequestUtil and tagged with the caller's
 * context.
 */
public class DataRequestUtil {

    /**
     * Subinterfaces of the library's listeners, so an implementation of one is also a RequestUtil
     * listener.
     */
    public interface SuccessResponseListener extends RequestUtil.SuccessResponseListener {
    }

    public interface ErrorResponseListener extends RequestUtil.ErrorResponseListener {
    }

    public interface FileResponseListener extends RequestUtil.FileResponseListener {
    }

    public interface ProgressResponseListener extends RequestUtil.ProgressResponseListener {
    }

    private final Context mContext;

    private DataRequestUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Returns a new instance on every call, holding only the given context.
     */
    public static DataRequestUtil getInstance(Context context) {
        return new DataRequestUtil(context);
    }

    public void request(String url, SuccessResponseListener successListener, ErrorResponseListener errorListener) {
        // Each request is sent with a new, empty parameter map.
        RequestUtil.request(mContext, url, 0, new HashMap<String, String>(), successListener, errorListener);
    }

    public void downLoad(String url, String dir, String fileName, FileResponseListener fileListener,
                         ErrorResponseListener errorListener, ProgressResponseListener progressListener) {
        // Asks for the file at url to be written as fileName in dir; the result, errors and
        // progress come back through the three listeners.
        RequestUtil.downLoad(mContext, url, dir, fileName, new HashMap<String, String>(), fileListener, errorListener,
                progressListener);
    }
}
