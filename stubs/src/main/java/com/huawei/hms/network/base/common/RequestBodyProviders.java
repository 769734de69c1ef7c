/*
 * Stand-in for the maker's network kit: request bodies from text and files.
 */
package com.huawei.hms.network.base.common;

import com.huawei.hms.network.httpclient.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Request body factories.
 */
public final class RequestBodyProviders {
    private RequestBodyProviders() {
    }

    /**
     * A body of UTF-8 text.
     *
     * @param mediaType its type
     * @param content the text
     * @return the body
     */
    public static RequestBody create(MediaType mediaType, String content) {
        byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        return new RequestBody() {
            @Override
            public String contentType() {
                return mediaType == null ? null : mediaType.toString();
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                outputStream.write(bytes);
            }
        };
    }

    /**
     * A body of a file's bytes.
     *
     * @param mediaType its type
     * @param file the file
     * @return the body
     */
    public static RequestBody create(MediaType mediaType, File file) {
        return new RequestBody() {
            @Override
            public String contentType() {
                return mediaType == null ? null : mediaType.toString();
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                Files.copy(file.toPath(), outputStream);
            }
        };
    }
}
