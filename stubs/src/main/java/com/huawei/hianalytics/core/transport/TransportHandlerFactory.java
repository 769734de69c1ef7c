/*
 * Stand-in for the maker's analytics SDK: posts bytes to a URL over HttpURLConnection.
 */
package com.huawei.hianalytics.core.transport;

import com.huawei.hianalytics.core.transport.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Makes upload handlers.
 */
public final class TransportHandlerFactory {
    /** Code of an upload that failed before any reply. */
    public static final int NO_REPLY = -102;

    private TransportHandlerFactory() {
    }

    /**
     * A handler that posts data to a URL.
     *
     * @param url target
     * @param headers request headers, or null
     * @param data body
     * @param type kind of upload (kept for the caller's bookkeeping)
     * @return the handler
     */
    public static Handler create(String url, Map<String, String> headers, byte[] data, int type) {
        return new Handler(url, headers, data);
    }

    /**
     * One upload.
     */
    public static final class Handler {
        private final String url;
        private final Map<String, String> headers;
        private final byte[] data;

        Handler(String url, Map<String, String> headers, byte[] data) {
            this.url = url;
            this.headers = headers;
            this.data = data == null ? new byte[0] : data;
        }

        /**
         * Posts the data.
         *
         * @return the reply, or NO_REPLY with empty content when none came
         */
        public Response execute() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response(code, in == null ? "" : readAll(in));
            } catch (IOException | RuntimeException e) {
                return new Response(NO_REPLY, "");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static String readAll(InputStream in) throws IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
