/*
 * Stand-in for the maker's network kit: a URL-encoded form body.
 */
package com.huawei.hms.network.base.common;

import com.huawei.hms.network.httpclient.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A form body.
 */
public final class FormBody extends RequestBody {
    private final byte[] encoded;

    private FormBody(String encoded) {
        this.encoded = encoded.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public long contentLength() {
        return encoded.length;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(encoded);
    }

    /**
     * Builder of a form.
     */
    public static final class Builder {
        private final StringBuilder fields = new StringBuilder();

        public FormBody build() {
            return new FormBody(fields.toString());
        }
    }
}
