/*
 * Stand-in for the maker's network kit: the body of a request, written to the connection by
 * writeTo.
 */
package com.huawei.hms.network.httpclient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body.
 */
public abstract class RequestBody {
    /**
     * Its media type.
     *
     * @return the media type, or null
     */
    public abstract String contentType();

    /**
     * Its length.
     *
     * @return the length in bytes, or -1 when unknown
     */
    public long contentLength() {
        return -1L;
    }

    /**
     * Writes the body.
     *
     * @param outputStream where to write
     * @throws IOException when writing fails
     */
    public abstract void writeTo(OutputStream outputStream) throws IOException;

    /**
     * Whether the whole body has been written; a streaming body answers false until it has.
     *
     * @return true when done
     */
    public boolean endOfStream() {
        return true;
    }

    /**
     * Whether the body is written while the response is already read.
     *
     * @return true for a duplex body
     */
    public boolean isDuplex() {
        return false;
    }
}
