/*
 * Static helpers that wrap OkGo for a blocking GET and for asynchronous GET, DELETE, multipart
 * POST/PUT uploads and file downloads. Most asynchronous methods follow the same path. They reject
 * an empty or non-http(s) URL through the error listener, strip spaces from the URL with
 * convertChinese, copy the caller's header map with getRequestHeader, and tag the request so that
 * cancel can abort it. OkGo's callbacks are then passed on to the small listener interfaces
 * declared here. Apart from the DEFAULT_TIMEOUT_MS constant, the class holds no state, so calls
 * are independent and may be made in any order.
 */
package com.zenbefen.android.library;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.library.net.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

public class RequestUtil {

    /**
     * Fallback in milliseconds, used when a caller passes a timeout of exactly 0, and by the upload
     * that takes no timeout.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * Receives the response body as the String produced by OkGo's StringCallback.
     */
    public interface SuccessResponseListener {
        public void successResponse(String response);
    }

    /**
     * Receives either the localized core_net_request_error text, when the URL check fails before
     * any request is built, or the message of the exception OkGo reported.
     */
    public interface ErrorResponseListener {
        public void errorResponse(String error);
    }

    /**
     * The percentage is the library's 0 to 1 progress fraction times 100, truncated toward zero,
     * so 0.456 arrives as 45.
     */
    public interface ProgressResponseListener {
        public void progressResponse(int mProgress);
    }

    /**
     * Used only by the TAG-based upload. currentSize is the number of bytes sent so far, and
     * mProgress is the same truncated percentage as in ProgressResponseListener.
     */
    public interface ProgressWithCurrentSizeResponseListener {
        public void progressResponse(long currentSize, int mProgress);
    }

    /**
     * Called by downLoad with the file that FileCallback wrote to the requested directory and
     * name.
     */
    public interface FileResponseListener {
        public void successResponse(File file);
    }

    /**
     * Cancels every pending request tagged with this Context: request, getResponse, delete,
     * putWithProgress, downLoad and the timeout overload of postWithProgress. The overload that
     * takes a TAG string must be cancelled with cancel(String) instead.
     */
    public static void cancel(Context mContext) {
        OkGo.getInstance().cancelTag(mContext);
    }

    /**
     * Matches the tag given to the String-tagged postWithProgress overload.
     */
    public static void cancel(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * 同步请求接口
     *
     * @param mContext
     * @param requestURL
     * @param paras
     * @param timeOut
     * @param httpHeadersMap
     * @return
     */
    public static String getResponse(Context mContext, final String requestURL, final String paras, final int timeOut, final Map<String, String> httpHeadersMap) {
        // Runs on the calling thread and blocks until the response arrives, so it must not be
        // called from the main thread. Any exception, including a NullPointerException from a null
        // header map, is printed and turned into the empty-string result.
        try {
            // The timeout rule differs from the asynchronous methods. Any value below 1, such as 0
            // or -5, becomes 5000 ms, while positive values are passed through. The paras string
            // is sent as the single query parameter named content.
            Response response = OkGo.get(convertChinese(requestURL))
                    .tag(mContext)
                    .connTimeOut(timeOut < 1 ? 5000 : timeOut)
                    .params("content", paras)
                    .headers(getRequestHeader(httpHeadersMap))
                    .execute();
            // Reads the whole response body into a String using OkGo's StringConvert.
            return StringConvert.create().convertSuccess(response);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means either a failure or a genuinely empty body, and callers cannot
        // tell the two apart.
        return "";
    }

    /**
     * 一般请求(超时时间为0时使用30s)
     *
     * @param mContext
     * @param requestURL
     * @param httpHeadersMap
     */
    public static void request(final Context mContext, final String requestURL, final int timeOut, final Map<String, String> httpHeadersMap, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener) {

        // Validation happens before any request exists. An empty or null URL is reported through
        // the error listener and the method returns, so neither callback fires twice. If the error
        // listener is null, the failure is silent.
        if (TextUtils.isEmpty(requestURL)) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }
        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }

        // The header map must be non-null (an empty map is fine), because getRequestHeader calls
        // keySet on it directly.
        HttpHeaders httpHeaders = getRequestHeader(httpHeadersMap);

        // Only a timeout of exactly 0 falls back to 30000 ms, while negative values are passed to
        // OkGo unchanged. Tagging with mContext is what lets cancel(Context) abort this call.
        OkGo.get(convertChinese(requestURL))
                .headers(httpHeaders)
                .tag(mContext)
                .connTimeOut(timeOut == 0 ? DEFAULT_TIMEOUT_MS : timeOut)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (successResponseListener != null) {
                            successResponseListener.successResponse(s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The superclass handler runs first, then the caller is notified.
                        super.onError(call, response, e);
                        if (errorResponseListener != null) {
                            // Concatenating with an empty string turns a null exception message
                            // into the text "null" rather than passing null to the listener.
                            errorResponseListener.errorResponse("" + e.getMessage());
                        }
                    }
                });

    }

    /**
     * DELETE请求
     *
     * @param mContext
     * @param requestURL
     */
    public static void delete(final Context mContext, final String requestURL, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener) {

        // Unlike the other asynchronous methods, this one skips the URL checks and sets no headers
        // or timeout. A null or empty URL reaches OkGo as "", because convertChinese returns ""
        // for those.
        OkGo.delete(convertChinese(requestURL))
                .tag(mContext)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (successResponseListener != null) {
                            successResponseListener.successResponse(s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (errorResponseListener != null) {
                            errorResponseListener.errorResponse("" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 带回调的上传接口
     *
     * @param mContext
     * @param requestURL
     * @param TAG
     * @param httpHeadersMap
     * @param successResponseListener
     * @param errorResponseListener
     * @param progressResponseListener
     * @param files
     */
    public static void postWithProgress(final Context mContext, String requestURL, String TAG, final Map<String, String> httpHeadersMap, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, final ProgressWithCurrentSizeResponseListener progressResponseListener, HashMap<String, Object> files) {

        // Same early rejection of empty or non-http(s) URLs as in request. Here mContext is used
        // only to look up that error text, not as the tag.
        if (TextUtils.isEmpty(requestURL)) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }
        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }

        String mUrl = convertChinese(requestURL);
        HttpHeaders httpHeaders = getRequestHeader(httpHeadersMap);

        // Tagged with the TAG string, not the Context, so only cancel(TAG) aborts this upload.
        PostRequest request = OkGo.post(mUrl)
                .headers(httpHeaders)
                .tag(TAG);

        // A null map sends no form fields. Because the map is a HashMap, the fields are added in
        // no guaranteed order.
        if (files != null) {
            Iterator<Map.Entry<String, Object>> iterator = files.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                // Values are dispatched by runtime type. A File becomes a file part, a String or
                // Integer becomes a text field, and an ArrayList is expanded element by element.
                // Any other type, such as Long or an array, is skipped without notice.
                if (next.getValue() instanceof File) {
                    request.params(next.getKey(), (File) next.getValue());
                } else if (next.getValue() instanceof String) {
                    request.params(next.getKey(), (String) next.getValue());
                } else if (next.getValue() instanceof Integer) {
                    request.params(next.getKey(), String.valueOf(next.getValue()));
                } else if (next.getValue() instanceof ArrayList) {
                    // List elements are keyed with their index. For example, key "images" holding
                    // two files produces fields "images[0]" and "images[1]". An empty list adds
                    // nothing.
                    ArrayList<?> uploadList = (ArrayList<?>) next.getValue();
                    if (uploadList != null && uploadList.size() > 0) {
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i) instanceof File) {
                                request.params(next.getKey() + "[" + i + "]", (File) uploadList.get(i));
                            }else {
                                // Any element that is not a File is cast to String, so a list
                                // containing an Integer throws ClassCastException while the
                                // request is being built.
                                request.params(next.getKey() + "[" + i + "]", (String)uploadList.get(i));
                            }
                        }
                    }
                }
            }
        }

        // This overload takes no timeout parameter, so both the connect and read timeouts are
        // fixed at the default.
        request.connTimeOut(DEFAULT_TIMEOUT_MS);
        request.readTimeOut(DEFAULT_TIMEOUT_MS);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (successResponseListener != null) {
                    successResponseListener.successResponse(s);
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                if (progressResponseListener != null) {
                    // Passes the raw byte count together with the percentage. For example, 2048 of
                    // 8192 bytes gives progress 0.25, which is reported as (2048, 25).
                    progressResponseListener.progressResponse(currentSize, (int) (progress * 100));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (errorResponseListener != null) {
                    errorResponseListener.errorResponse("" + e.getMessage());
                }
            }
        });

    }

    /**
     * 上传 超时时间自定义
     *
     * @param mContext
     * @param requestURL
     * @param timeOut
     * @param httpHeadersMap
     * @param successResponseListener
     * @param errorResponseListener
     * @param progressResponseListener
     * @param files
     */
    public static void postWithProgress(final Context mContext, final String requestURL, final int timeOut, final Map<String, String> httpHeadersMap, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener, final HashMap<String, Object> files) {

        if (TextUtils.isEmpty(requestURL)) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }
        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }

        // Same checks and field building as the TAG overload, except that this one is tagged with
        // mContext and accepts a timeout.
        PostRequest request = OkGo.post(convertChinese(requestURL)).headers(getRequestHeader(httpHeadersMap)).tag(mContext);

        // Follows the same per-type field rules as the other overload: File, String, Integer, and
        // ArrayList with indexed keys.
        if (files != null) {
            Iterator<Map.Entry<String, Object>> iterator = files.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                if (next.getValue() instanceof File) {
                    request.params(next.getKey(), (File) next.getValue());
                } else if (next.getValue() instanceof String) {
                    request.params(next.getKey(), (String) next.getValue());
                } else if (next.getValue() instanceof Integer) {
                    request.params(next.getKey(), String.valueOf(next.getValue()));
                } else if (next.getValue() instanceof ArrayList) {
                    ArrayList<?> uploadList = (ArrayList<?>) next.getValue();
                    if (uploadList != null && uploadList.size() > 0) {
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i) instanceof File) {
                                request.params(next.getKey() + "[" + i + "]", (File) uploadList.get(i));
                            }else {
                                request.params(next.getKey() + "[" + i + "]", (String)uploadList.get(i));
                            }
                        }
                    }
                }
            }
        }

        // Both the connect and read timeouts use the caller's value, with exactly 0 mapped to
        // 30000 ms. For example, passing 60000 gives 60 s for each phase.
        request.connTimeOut(timeOut == 0 ? DEFAULT_TIMEOUT_MS : timeOut);
        request.readTimeOut(timeOut == 0 ? DEFAULT_TIMEOUT_MS : timeOut);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (successResponseListener != null) {
                    successResponseListener.successResponse(s);
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                if (progressResponseListener != null) {
                    // Only the percentage is reported here, and the byte counts are dropped.
                    progressResponseListener.progressResponse((int) (progress * 100));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (errorResponseListener != null) {
                    errorResponseListener.errorResponse("" + e.getMessage());
                }
            }
        });

    }

    /**
     * The PUT counterpart of the timeout overload of postWithProgress, with the same URL checks,
     * field rules, timeout fallback and callbacks.
     */
    public static void putWithProgress(final Context mContext, final String requestURL, final int timeOut, final Map<String, String> httpHeadersMap, final SuccessResponseListener successResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener, final HashMap<String, Object> files) {

        if (TextUtils.isEmpty(requestURL)) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }
        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }

        PutRequest request = OkGo.put(convertChinese(requestURL)).headers(getRequestHeader(httpHeadersMap)).tag(mContext);

        // The size check only skips building an iterator for an empty map, so the fields sent are
        // the same as without it.
        if (files != null && files.size() > 0) {
            Iterator<Map.Entry<String, Object>> iterator = files.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                if (next.getValue() instanceof File) {
                    request.params(next.getKey(), (File) next.getValue());
                } else if (next.getValue() instanceof String) {
                    request.params(next.getKey(), (String) next.getValue());
                } else if (next.getValue() instanceof Integer) {
                    request.params(next.getKey(), String.valueOf(next.getValue()));
                } else if (next.getValue() instanceof ArrayList) {
                    ArrayList<?> uploadList = (ArrayList<?>) next.getValue();
                    if (uploadList != null && uploadList.size() > 0) {
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i) instanceof File) {
                                request.params(next.getKey() + "[" + i + "]", (File) uploadList.get(i));
                            }else {
                                request.params(next.getKey() + "[" + i + "]", (String)uploadList.get(i));
                            }
                        }
                    }
                }
            }
        }

        request.connTimeOut(timeOut == 0 ? DEFAULT_TIMEOUT_MS : timeOut);
        request.readTimeOut(timeOut == 0 ? DEFAULT_TIMEOUT_MS : timeOut);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (successResponseListener != null) {
                    successResponseListener.successResponse(s);
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                if (progressResponseListener != null) {
                    progressResponseListener.progressResponse((int) (progress * 100));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (errorResponseListener != null) {
                    errorResponseListener.errorResponse("" + e.getMessage());
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param mContext
     * @param requestURL
     * @param fileName
     */
    public static void downLoad(final Context mContext, final String requestURL,  String filepath,   String fileName, final Map<String, String> headersMap, final FileResponseListener fileResponseListener, final ErrorResponseListener errorResponseListener, final ProgressResponseListener progressResponseListener) {
        // Rejects a bad URL in the same way as the uploads. Note that no timeout is set on the
        // download, so OkGo's own defaults apply.
        if (TextUtils.isEmpty(requestURL)) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }
        if (!requestURL.startsWith("http://") && !requestURL.startsWith("https://")) {
            if (null != errorResponseListener) {
                errorResponseListener.errorResponse(mContext.getString(R.string.core_net_request_error));
            }
            return;
        }

        GetRequest fileGetRequest = OkGo.get(convertChinese(requestURL)).headers(getRequestHeader(headersMap)).tag(mContext);
        // FileCallback receives filepath and fileName as the destination directory and file name
        // and writes the body there, then reports the resulting File on success.
        fileGetRequest.execute(new FileCallback(filepath, fileName) {

            @Override
            public void onSuccess(File file, Call call, Response response) {
                if (fileResponseListener != null) {
                    fileResponseListener.successResponse(file);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (errorResponseListener != null) {
                    // Unlike the other methods, the message is passed through without
                    // concatenation, so the listener may receive null.
                    errorResponseListener.errorResponse(e.getMessage());
                }
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                if (progressResponseListener != null) {
                    // Download progress is truncated to a whole percentage, so a 99.9% download
                    // reports 99 until the success callback delivers the file.
                    progressResponseListener.progressResponse((int) (progress * 100));
                }
            }
        });
    }

    /**
     * 将header信息添加至支持的键值对
     *
     * @param headersMap
     * @return
     */
    private static HttpHeaders getRequestHeader(final Map<String, String> headersMap){
        // Copies every entry into a new HttpHeaders object, key by key. A null value in the map is
        // copied as it is.
        HttpHeaders httpHeaders = new HttpHeaders();
        Set<String> set = headersMap.keySet();
        for (String str : set) {
            httpHeaders.put(str, headersMap.get(str));
        }
        return httpHeaders;
    }

    /**
     * 去除空格，并对汉字字符做URL解码处理
     *
     * @param strName
     * @return
     */
    private static String convertChinese(String strName) {
        // A null or empty input returns "" instead of throwing, which is why delete can call this
        // on an unchecked URL.
        if (TextUtils.isEmpty(strName)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        strName = strName.replace(" ", "");
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            String str = String.valueOf(c);
            // Characters from the blocks that isChinese accepts are passed to URLDecoder one at a
            // time. All other characters are appended exactly as they are.
            if (isChinese(c)) {
                try {
                    // An UnsupportedEncodingException is ignored, and str keeps the original
                    // character, so the output always has one entry per remaining input character.
                    str = URLDecoder.decode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            sb.append(str);
        }

        return sb.toString();
    }


    /**
     * Tests the Unicode block of a single UTF-16 char. Besides CJK ideographs, this includes CJK
     * symbols, halfwidth/fullwidth forms and general punctuation, so a character such as the en
     * dash U+2013 also returns true.
     */
    private static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }
}
