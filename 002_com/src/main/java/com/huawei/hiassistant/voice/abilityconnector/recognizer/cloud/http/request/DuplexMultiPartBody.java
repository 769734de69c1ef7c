/*
 * Writes a multipart request body on a background thread, so writeTo returns at once and the
 * upload goes on while the call proceeds. The builder collects a boundary and parts, each checked
 * by DuplexPart.create. writeBytes then emits every part as a boundary line, its headers, a blank
 * line and its body, and ends with the closing delimiter. The volatile ended flag is the only
 * state shared between the writer thread and endOfStream.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.network.base.common.Headers;
import com.huawei.hms.network.base.common.MediaType;
import com.huawei.hms.network.base.common.trans.ByteString;
import com.huawei.hms.network.httpclient.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * DuplexMultiPartBody
 *
 */

public class DuplexMultiPartBody extends RequestBody {
    /**
     * MIXED_TYPE
     */
    private static final MediaType MIXED_TYPE = MediaType.get("multipart/mixed");

    /**
     * Separator written between each header name and its value.
     */
    private static final byte[] COLON_SPACE = new byte[] {58, 32};
    /**
     * Terminator written after the boundary line, after each header line, before each body as a
     * blank line, and after each body.
     */
    private static final byte[] CRLF = new byte[] {13, 10};
    private static final byte[] DASHES = new byte[] {'-', '-'};

    private final ByteString boundary;
    private final MediaType contentType;
    private final MediaType type;
    private final List<DuplexPart> parts;
    /**
     * Written once by the background writer and read by endOfStream on other threads, hence
     * volatile; it stays false if writing fails before the end.
     */
    private volatile boolean ended;

    DuplexMultiPartBody(ByteString boundary, MediaType type, List<DuplexPart> parts) {
        this.boundary = boundary;
        this.type = type;
        // With the builder default type and boundary "abc" this gives "multipart/mixed;
        // boundary=abc", which is the value contentType() returns.
        this.contentType = MediaType.get(type + "; boundary=" + boundary.utf8());
        this.parts = parts;
    }

    /**
     * get boundary
     *
     * @return string
     */
    public String getBoundary() {
        return boundary.utf8();
    }

    @Override
    public boolean endOfStream() {
        KitLog.debug("DuplexMultiPartBody", "endOfStream == " + ended);
        return ended;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        KitLog.info("DuplexMultiPartBody", "AsyncTask writeTo");
        // The write runs on the shared AsyncTask pool, so an IOException from it is only logged
        // inside writeQuietly and never reaches the caller of writeTo.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            writeInBackground(outputStream);
        });
    }

    private void writeQuietly(OutputStream outputStream) {
        try {
            writeBytes(outputStream);
        } catch (IOException e) {
            KitLog.error("DuplexMultiPartBody", e.getMessage());
        }
    }

    private void writeBytes(@Nullable OutputStream outputStream) throws IOException {
        KitLog.info("DuplexMultiPartBody", "writeBytes");

        if (outputStream == null) {
            KitLog.error("DuplexMultiPartBody", "writeBytes bufferedSink is null");
            return;
        }

        // With zero parts the loop is skipped and only the closing delimiter is written, though
        // the builder refuses to build such a body.
        int partCount = parts.size();

        for (int i = 0; i < partCount; i++) {
            outputStream.write(DASHES);
            outputStream.write(StringUtils.getBytes(getBoundary()));
            outputStream.write(CRLF);

            DuplexPart part = parts.get(i);
            Headers headers = part.headers;
            if (headers != null) {
                for (int j = 0, size = headers.size(); j < size; j++) {
                    outputStream.write(StringUtils.getBytes(headers.name(j)));
                    outputStream.write(COLON_SPACE);
                    outputStream.write(StringUtils.getBytes(headers.value(j)));
                    outputStream.write(CRLF);
                }
            }

            RequestBody body = part.body;

            // Content-Type and Content-Length come from each part's body, which is why
            // DuplexPart.create rejects them in the part headers.
            String contentType = body.contentType();
            if (contentType != null) {
                outputStream.write(StringUtils.getBytes("Content-Type: "));
                outputStream.write(StringUtils.getBytes(contentType));
                outputStream.write(CRLF);
            }

            long contentLength = body.contentLength();
            // A length of -1 means unknown, so the header is left out and the part ends only at
            // the next boundary.
            if (contentLength != -1) {
                outputStream.write(StringUtils.getBytes("Content-Length: "));
                outputStream.write(StringUtils.getBytes(contentLength));
                outputStream.write(CRLF);
            }

            // This empty line ends the part headers; the body bytes follow directly.
            outputStream.write(CRLF);
            body.writeTo(outputStream);
            outputStream.write(CRLF);
        }

        // The closing delimiter is the boundary with dashes on both sides, for example "--abc--"
        // followed by CRLF.
        outputStream.write(DASHES);
        outputStream.write(StringUtils.getBytes(getBoundary()));
        outputStream.write(DASHES);
        outputStream.write(CRLF);
        outputStream.flush();
        // Set after the final CRLF and flush, so endOfStream reads true only once the last bytes
        // are out.
        ended = true;
        // The writer closes the stream here, so nothing else may be written to it after this body
        // finishes.
        outputStream.close();
        KitLog.debug("DuplexMultiPartBody", "writeBytes finish");
    }

    private void writeInBackground(OutputStream output) {
        writeQuietly(output);
    }

    @Override
    public String contentType() {
        return contentType == null ? null : contentType.toString();
    }

    @Override
    public boolean isDuplex() {
        return true;
    }

    /**
     * DuplexPart
     *
     */
    public static final class DuplexPart {
        final Headers headers;
        final RequestBody body;

        private DuplexPart(Headers headers, RequestBody body) {
            this.headers = headers;
            this.body = body;
        }

        /**
         * Throws NullPointerException for a null body, and IllegalArgumentException if the headers
         * already carry Content-Type or Content-Length; null headers are allowed and add no extra
         * lines.
         */
        public static DuplexPart create(@Nullable Headers headers, RequestBody body) {
            if (body == null) {
                throw new NullPointerException("duplexBody == null");
            }

            if (headers != null && headers.get("Content-Type") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Type");
            }
            if (headers != null && headers.get("Content-Length") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Length");
            }

            return new DuplexPart(headers, body);
        }
    }

    /**
     * DuplexMultiPartBodyBuilder
     *
     */
    public static final class DuplexMultiPartBodyBuilder {
        private final ByteString boundary;
        /**
         * Used unless setType is called; the boundary is fixed at construction.
         */
        private MediaType type = MIXED_TYPE;
        private final List<DuplexPart> parts = new ArrayList<>();

        /**
         * A random UUID string serves as the boundary, so it is unlikely to appear inside part
         * data.
         */
        public DuplexMultiPartBodyBuilder() {
            this(UUID.randomUUID().toString());
        }

        public DuplexMultiPartBodyBuilder setType(MediaType type) {
            if (type == null) {
                throw new NullPointerException("type == null");
            }

            // Only the major type is checked, so "multipart/form-data" passes and "text/plain"
            // throws IllegalArgumentException.
            if (!"multipart".equals(type.type())) {
                throw new IllegalArgumentException("multipart != " + type);
            }

            this.type = type;
            return this;
        }

        public DuplexMultiPartBodyBuilder(String boundary) {
            this.boundary = ByteString.encodeUtf8(boundary);
        }

        public DuplexMultiPartBodyBuilder addPart(DuplexPart duplexPart) {
            if (duplexPart == null) {
                throw new NullPointerException("duplexPart == null");
            }

            parts.add(duplexPart);
            return this;
        }

        public DuplexMultiPartBodyBuilder addPart(@Nullable Headers headers, RequestBody body) {
            return addPart(DuplexPart.create(headers, body));
        }

        /**
         * The parts list is passed to the body without a copy, so parts added to this builder
         * after build also appear in that body.
         */
        public DuplexMultiPartBody build() {
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }

            return new DuplexMultiPartBody(boundary, type, parts);
        }
    }
}
