/*
 * Stand-in for the maker's network kit: a multipart body, written as RFC 2046 multipart with the
 * given boundary.
 */
package com.huawei.hms.network.base.common;

import com.huawei.hms.network.httpclient.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart body.
 */
public final class MultipartBody extends RequestBody {
    /** Multipart form data. */
    public static final MediaType FORM = MediaType.get("multipart/form-data");

    /** Mixed parts. */
    public static final MediaType MIXED = MediaType.get("multipart/mixed");

    private static final byte[] CRLF = {'\r', '\n'};

    private final String boundary;
    private final MediaType type;
    private final List<Headers> partHeaders;
    private final List<RequestBody> partBodies;

    private MultipartBody(Builder builder) {
        boundary = builder.boundary;
        type = builder.type;
        partHeaders = new ArrayList<>(builder.partHeaders);
        partBodies = new ArrayList<>(builder.partBodies);
    }

    @Override
    public String contentType() {
        return type + "; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        for (int i = 0; i < partBodies.size(); i++) {
            write(outputStream, "--" + boundary);
            outputStream.write(CRLF);
            Headers headers = partHeaders.get(i);
            if (headers != null) {
                for (int j = 0; j < headers.size(); j++) {
                    write(outputStream, headers.name(j) + ": " + headers.value(j));
                    outputStream.write(CRLF);
                }
            }
            RequestBody body = partBodies.get(i);
            if (body.contentType() != null) {
                write(outputStream, "Content-Type: " + body.contentType());
                outputStream.write(CRLF);
            }
            if (body.contentLength() != -1L) {
                write(outputStream, "Content-Length: " + body.contentLength());
                outputStream.write(CRLF);
            }
            outputStream.write(CRLF);
            body.writeTo(outputStream);
            outputStream.write(CRLF);
        }
        write(outputStream, "--" + boundary + "--");
        outputStream.write(CRLF);
    }

    private static void write(OutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builder of a multipart body.
     */
    public static final class Builder {
        private final String boundary;
        private MediaType type = MIXED;
        private final List<Headers> partHeaders = new ArrayList<>();
        private final List<RequestBody> partBodies = new ArrayList<>();

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        public Builder setType(MediaType mediaType) {
            type = mediaType;
            return this;
        }

        public Builder addPart(Headers headers, RequestBody body) {
            partHeaders.add(headers);
            partBodies.add(body);
            return this;
        }

        public MultipartBody build() {
            if (partBodies.isEmpty()) {
                throw new IllegalStateException("multipart body needs a part");
            }
            return new MultipartBody(this);
        }
    }
}
