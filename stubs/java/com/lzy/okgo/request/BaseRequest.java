/*
 * Stand-in for OkGo's requests (see OkGo.java). GET and DELETE send their params in the query;
 * POST and PUT send them, files included, as a multipart body whose upload progress is reported.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Builds one OkHttp call from the url, method, headers, params and files, runs it on the calling
 * thread or queued, and hands the converted body, the error or the upload progress to the callback
 * on the main thread. Unlike OkGo, this stub never calls the callback's onBefore or onAfter and
 * keeps no cache.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private final String url;
    private final String method;
    private Object tag;
    private long connectTimeout;
    private long readTimeout;
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    /**
     * Unlike OkGo, whose request constructor adds the common headers and params set on OkGo, this
     * stub sends only what is set on the request itself.
     */
    protected BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R connTimeOut(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (R) this;
    }

    public R readTimeOut(long readTimeout) {
        this.readTimeout = readTimeout;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, File file) {
        fileParams.put(key, file);
        return (R) this;
    }

    /** Sends the request on the calling thread. */
    public Response execute() throws IOException {
        Call call = newCall(null);
        OkGo.getInstance().addCall(call);
        try {
            return call.execute();
        } finally {
            OkGo.getInstance().removeCall(call);
        }
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final Call call;
        try {
            call = newCall(callback);
        } catch (final RuntimeException e) {
            OkGo.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        OkGo.getInstance().addCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    deliver(call, callback, response, callback.convertSuccess(response), null);
                } catch (Exception e) {
                    deliver(call, callback, response, null, e);
                }
            }
        });
    }

    private <T> void deliver(final Call call, final AbsCallback<T> callback, final Response response,
                             final T result, final Exception error) {
        OkGo.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().removeCall(call);
                if (call.isCanceled()) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(result, call, response);
                } else {
                    callback.onError(call, response, error);
                }
            }
        });
    }

    private Call newCall(AbsCallback<?> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = null;
        if ("GET".equals(method) || "DELETE".equals(method)) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        } else {
            body = progressBody(multipartBody(), callback);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).method(method, body);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout > 0 || readTimeout > 0) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            if (connectTimeout > 0) {
                clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (readTimeout > 0) {
                clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            client = clientBuilder.build();
        }
        return client.newCall(builder.build());
    }

    /**
     * Unlike OkGo, which sends text params without files as a url-encoded form, this stub turns
     * every POST or PUT that has params into a multipart body.
     */
    private RequestBody multipartBody() {
        if (params.isEmpty() && fileParams.isEmpty()) {
            return RequestBody.create(null, new byte[0]);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : fileParams.entrySet()) {
            builder.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
        }
        return builder.build();
    }

    /** Wraps the body so that each written chunk reports upload progress on the main thread. */
    private static RequestBody progressBody(final RequestBody body, final AbsCallback<?> callback) {
        if (callback == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long done = written;
                        final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        OkGo.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.upProgress(done, total, total > 0 ? (float) done / total : 1f, speed);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
