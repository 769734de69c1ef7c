/*
 * Stand-in for the maker's analytics SDK: the answer of an upload, as HTTP code and body text.
 */
package com.huawei.hianalytics.core.transport.net;

/**
 * An upload's answer.
 */
public class Response {
    private final int httpCode;
    private final String content;

    /**
     * Creates the answer.
     *
     * @param httpCode HTTP status, or a negative code for a failure before any reply
     * @param content body text
     */
    public Response(int httpCode, String content) {
        this.httpCode = httpCode;
        this.content = content;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getContent() {
        return content;
    }
}
