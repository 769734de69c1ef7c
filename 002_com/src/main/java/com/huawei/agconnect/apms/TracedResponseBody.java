package com.huawei.agconnect.apms;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * Response body trace
 */

public class TracedResponseBody extends ResponseBody {

    /**
     * Response body
     */
    public ResponseBody wrappedBody;

    /**
     * trace
     */
    public HttpTransaction trace;

    /**
     * buffered source, created lazily on first access
     */
    public BufferedSource bufferedSource;

    /**
     * The constructor of response body trace.
     * @param wrappedBody Response body.
     * @param trace Traces in a context.
     */

    public TracedResponseBody(final ResponseBody wrappedBody,
                             final HttpTransaction trace) {
        this.trace = trace;
        this.wrappedBody = wrappedBody;
    }

    /**
     * return source class to count size
     * @return Buffered data.
     * @throws IOException There in an exception.
     */
    @Override
    public BufferedSource source() throws IOException {
        if (bufferedSource == null) {
            BufferedSource source = wrappedBody.source();
            bufferedSource = Okio.buffer(new TracingSource(this, source));
        }
        return bufferedSource;
    }

    /**
     * The close of body.
     * @throws IOException There in an exception.
     */
    @Override
    public void close() throws IOException {
        // Closing is delegated to the wrapped body, which owns the underlying stream.
        wrappedBody.close();
    }

    /**
     * Get the contentlength of the body.
     * @return Content length.
     * @throws IOException
     */
    @Override
    public long contentLength() throws IOException {
        return wrappedBody.contentLength();
    }

    /**
     * Get content type.
     * @return The content type.
     */
    @Override
    public MediaType contentType() {
        return wrappedBody.contentType();
    }

}
