/*
 * Decorates an OkHttp response body so that reading it computes a whole-number download percentage
 * and passes it to the listener registered for the URL in ProgressInterceptor. source() wraps the
 * original source once in ProgressSource, which counts bytes on each read and converts them to a
 * percentage of contentLength(). Only changes in the percentage are reported, and the listener is
 * dropped once the whole length has been read.
 */
package com.huawei.draleria.coreplatform.network.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource bufferedSource;
    private String url;

    /**
     * ProgressResponseBody
     *
     * @param url 该进度对应url
     */
    ProgressResponseBody(String url, ResponseBody responseBody) {
        this.progressListener = ProgressInterceptor.getProgressListener(url);
        this.responseBody = responseBody;
        this.url = url;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and cached, so repeated calls share one stream and one running byte count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source(), url));
        }
        return bufferedSource;
    }


    public interface ProgressListener {
        void onProgress(int progress);
    }

    public class ProgressSource extends ForwardingSource {
        private String url;
        private long totalBytesRead;
        private long lastProgress;


        public ProgressSource(Source source, String url) {
            super(source);
            this.url = url;
        }

        @Override
        public long read(@NonNull Buffer sink, long byteCount)
                throws IOException {
            long bytesRead = super.read(sink, byteCount);
            // Needs a known, nonzero length. A zero length has no progress to report, so the
            // read returns before the division below.
            long fullLength = responseBody.contentLength();
            if (fullLength == 0) {
                return bytesRead;
            }

            // End of stream counts as fully read, so the last computed percentage is 100.
            if (bytesRead == -1) {
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }

            BigDecimal totalBytesReadDecimal = new BigDecimal(totalBytesRead);
            BigDecimal multiply = new BigDecimal(100.0).multiply(totalBytesReadDecimal);
            BigDecimal fullLengthDecimal = new BigDecimal(fullLength);
            // The dividend has scale 0 and divide keeps that scale, so this already rounds half up
            // to a whole percent. For example, 335 of 1000 bytes gives 33.5, which is reported as
            // 34.
            BigDecimal divide = multiply.divide(fullLengthDecimal, RoundingMode.HALF_UP);
            BigDecimal setScale = divide.setScale(0, RoundingMode.HALF_UP);
            int progress = setScale.intValueExact();

            //避免频繁更新
            if (progressListener != null && progress != lastProgress) {
                progressListener.onProgress(progress);
            } else if (progressListener != null && totalBytesRead == fullLength) {
                // Reached when the percentage has not changed and everything has been read, such
                // as the end-of-stream read after 100 was reported. Later reads then notify
                // nobody.
                progressListener = null;
            }
            lastProgress = progress;
            return bytesRead;
        }
    }
}
