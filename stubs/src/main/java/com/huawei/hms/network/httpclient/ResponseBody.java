/*
 * Stand-in for the maker's network kit: the body of a response, read whole.
 */
package com.huawei.hms.network.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A response body.
 */
public final class ResponseBody {
    private final byte[] bytes;
    private final String contentType;

    ResponseBody(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    public String string() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
