/*
 * Stand-in for the maker's network kit: one call of a request, run by OkHttp.
 */
package com.huawei.hms.network.httpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;

/**
 * One call of a request.
 *
 * @param <T> body type
 */
public final class Submit<T> {
    private static final Set<String> METHODS_WITH_BODY = new HashSet<>(Arrays.asList("POST", "PUT", "PATCH"));

    private final Request request;
    private final RequestFinishedInfo finishedInfo = new RequestFinishedInfo();
    private final okhttp3.Call call;

    Submit(okhttp3.OkHttpClient client, Request request) {
        this.request = request;
        this.call = client.newCall(toOkHttp(request, finishedInfo));
    }

    public Request request() {
        return request;
    }

    public RequestFinishedInfo getRequestFinishedInfo() {
        return finishedInfo;
    }

    /**
     * Runs the call on this thread.
     *
     * @return the response, body read whole
     * @throws IOException when the call fails or is cancelled
     */
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        try (okhttp3.Response response = call.execute()) {
            return (Response<T>) toResponse(response);
        }
    }

    /**
     * Runs the call on OkHttp's threads; the callback gets the answer.
     *
     * @param callback the callback
     */
    @SuppressWarnings("unchecked")
    public void enqueue(Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call okCall, IOException e) {
                callback.onFailure(Submit.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call okCall, okhttp3.Response response) {
                try (okhttp3.Response closing = response) {
                    callback.onResponse(Submit.this, (Response<T>) toResponse(closing));
                } catch (IOException e) {
                    callback.onFailure(Submit.this, e);
                }
            }
        });
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }

    private static Response<ResponseBody> toResponse(okhttp3.Response response) throws IOException {
        okhttp3.ResponseBody body = response.body();
        ResponseBody responseBody = null;
        if (body != null) {
            okhttp3.MediaType type = body.contentType();
            responseBody = new ResponseBody(body.bytes(), type == null ? null : type.toString());
        }
        return new Response<>(response.code(), response.request().url().toString(), responseBody);
    }

    static okhttp3.Request toOkHttp(Request request, RequestFinishedInfo finishedInfo) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, List<String>> entry : request.getHeaders().entrySet()) {
            for (String value : entry.getValue()) {
                builder.addHeader(entry.getKey(), value);
            }
        }
        RequestBody body = request.getBody();
        okhttp3.RequestBody okBody = body == null ? null : new BodyAdapter(body);
        if (okBody == null && METHODS_WITH_BODY.contains(request.getMethod())) {
            okBody = okhttp3.RequestBody.create(new byte[0], null);
        }
        builder.method(request.getMethod(), okBody);
        if (finishedInfo != null) {
            builder.tag(RequestFinishedInfo.class, finishedInfo);
        }
        return builder.build();
    }

    /**
     * A request body written by its own writeTo.
     */
    private static final class BodyAdapter extends okhttp3.RequestBody {
        private final RequestBody body;
        private final boolean duplex;

        BodyAdapter(RequestBody body) {
            this.body = body;
            this.duplex = body.isDuplex();
        }

        @Override
        public okhttp3.MediaType contentType() {
            String type = body.contentType();
            return type == null ? null : okhttp3.MediaType.parse(type);
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public boolean isDuplex() {
            return duplex;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            OutputStream outputStream = sink.outputStream();
            body.writeTo(outputStream);
            if (!duplex) {
                outputStream.flush();
            }
        }
    }
}
