/*
 * Stand-in for the maker's network kit: an HTTP request.
 */
package com.huawei.hms.network.httpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request.
 */
public final class Request {
    private final String url;
    private final String method;
    private final Map<String, List<String>> headers;
    private final RequestBody body;
    private final Object tag;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : builder.headers.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
        }
        headers = Collections.unmodifiableMap(copy);
        body = builder.body;
        tag = builder.tag;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Builder of a request.
     */
    public static final class Builder {
        private String url;
        private String method = "GET";
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private RequestBody body;
        private Object tag;

        Builder() {
        }

        public Builder url(String value) {
            url = value;
            return this;
        }

        public Builder method(String value) {
            method = value;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            return this;
        }

        public Builder requestBody(RequestBody value) {
            body = value;
            return this;
        }

        public Builder tag(Object value) {
            tag = value;
            return this;
        }

        /**
         * Builds the request.
         *
         * @return the request
         * @throws IllegalArgumentException without a URL
         */
        public Request build() {
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }
            return new Request(this);
        }
    }
}
