/*
 * Records an OkHttp request and its response into an HttpTransaction, then queues the finished
 * transaction. recordRequest stores the URL, method and body size before the call. recordResponse
 * stores the status, tracing headers, body size and content type, finishes the trace, attaches
 * captured context when asked for, and adds the trace to TraceStore.pendingTransactions.
 * recordHostAsync resolves the request host on a shared fixed-size pool and flags the trace when
 * that is done. Both size lookups try the body's own length first, then the Content-length header,
 * and report 0 while the length is still -1.
 */
package com.huawei.agconnect.apms;

import android.text.TextUtils;

import com.huawei.agconnect.apms.log.AgentLog;
import com.huawei.agconnect.apms.log.AgentLogManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Network transaction record.
 *
 */
public class NetworkTraceHelper extends ErrorRecorder {

    /**
     * Agent logger.
     */
    public static final AgentLog logger = AgentLogManager.getAgentLog();

    /**
     * Record request information.
     *
     * @param trace Http Transaction record info.
     * @param request Request info.
     */
    public static void recordRequest(final HttpTransaction trace, final Request request) {
        // A null request returns before setRequestInfo, so the trace keeps whatever request fields
        // it already had.
        if (request == null) {
            return;
        }
        long count = 0;
        String url = request.urlString();
        String method = request.method();
        // -1 marks an unknown length, and a failed contentLength call leaves that marker in place.
        long requestLength = -1;

        if (request.body() != null) {
            try {
                requestLength = request.body().contentLength();
            } catch (Throwable exp) {
                logger.warn("failed to get request content length: " + exp.getMessage());
            }
        }

        // The header fallback runs when there is no body, the body call threw, or it gave a
        // negative length. For example, a body length of -1 with header "120" yields 120, while a
        // header that fails to parse keeps -1, which is then reported as 0.
        if (requestLength < 0) {
            String byteCounts = request.header("Content-length");
            if (byteCounts != null && byteCounts.length() > 0) {
                try {
                    requestLength = Long.parseLong(byteCounts);
                } catch (Throwable exp) {
                    logger.warn("failed to parse content length: " + exp.getMessage());
                }
            }
        }

        // Only the -1 marker is turned into 0; any other value is passed through as read.
        if (requestLength != -1) {
            count = requestLength;
        }

        ErrorRecorder.setRequestInfo(
                trace, url, method, count);
    }

    /**
     * Get header value.
     *
     * @param response Response object.
     * @param key Response key.
     * @return Header value.
     */
    public static String getHeaderValue(final Response response, final String key) {
        String value = "";
        if (!TextUtils.isEmpty(key)) {
            // The response must be non-null here. A missing header is normalized to "", and an
            // empty key returns "" without a lookup.
            value = response.header(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }
        return value;
    }

    /**
     * Record request information.
     *
     * @param trace Http Transaction record info.
     * @param response Response object.
     * @return Response object.
     */
    public static Response recordResponse(final HttpTransaction trace, final Response response) {
        // 500 is the status recorded when no response arrived.
        int stateCode = 500;
        String nuwaTsId;
        if (response != null) {
            stateCode = response.code();
            String headerName = Agent.getAgentConfiguration().traceHeaderName;
            // An empty configured trace header name falls back to "dl-from"; a missing header
            // value yields "".
            nuwaTsId = getHeaderValue(response, TextUtils.isEmpty(headerName) ? "dl-from" : headerName);
            if (Agent.isNuwaTracerEnable()) {
                trace.networkIn = getHeaderValue(response, "network-in");
                trace.networkOut = getHeaderValue(response, "network-out");
                trace.sampleState = getHeaderValue(response, "x-nuwa-sample-state");
                // A missing sample-state header is recorded as "0" rather than "".
                if (TextUtils.isEmpty(trace.sampleState)) {
                    trace.sampleState = "0";
                }
                trace.callSeq = getHeaderValue(response, "x-nuwa-call-seq");
            }
            // The result code is read whether or not the tracer is enabled, unlike the four fields
            // above.
            trace.resultCode = getHeaderValue(response, "_apms_result_code");
        } else {
            nuwaTsId = "";
        }

        // totalSize stays 0 when the response is null, and otherwise follows the same
        // body-then-header rule as the request size.
        long totalSize = 0;
        if (response != null) {
            long bodyLength = -1;
            if (response.body() != null) {
                try {
                    bodyLength = response.body().contentLength();
                } catch (Throwable exp) {
                    logger.warn("failed to get request content length: " + exp.getMessage());
                }
            }

            if (bodyLength < 0) {
                String byteCounts = response.header("Content-length");
                if (!TextUtils.isEmpty(byteCounts)) {
                    try {
                        bodyLength = Long.parseLong(byteCounts);
                    } catch (Throwable exp) {
                        logger.warn("failed to parse content length: " + exp.getMessage());
                    }
                }
            }

            if (bodyLength != -1) {
                totalSize = bodyLength;
            }
        }

        String contentType = "";
        if (response != null && response.body() != null) {
            MediaType type = response.body().contentType();
            if (type != null) {
                contentType = type.toString();
                // An empty MediaType string still leaves contentType as "".
                if (TextUtils.isEmpty(contentType)) {
                    contentType = "";
                }
            }
        }

        ErrorRecorder.setResponseInfo(trace, totalSize,
                stateCode, contentType, nuwaTsId);

        // The trace is finished only after every response field has been set, and context is
        // captured after finishing.
        trace.finish();

        if (trace.needsContext()) {
            trace.capturedContext = ContextProvider.captureContext();
        }

        // The trace is queued even for a null response, carrying status 500, size 0 and an empty
        // trace id.
        TraceStore.pendingTransactions.add(trace);

        // The response is returned unchanged, so callers can wrap their call in this method and
        // pass the result straight through.
        return response;
    }

    /**
     * Async record host information.
     *
     * @param request Request object.
     * @param trace Http Transaction record info.
     */
    public static void recordHostAsync(final Request request, final HttpTransaction trace) {
        if (request == null || request.url() == null || trace == null) {
            return;
        }
        // Resolution runs on a pool thread, so hostResolved becomes true only after resolveHost
        // returns there, not when this method returns.
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                ErrorRecorder.resolveHost(request.url().getHost(), trace);
                trace.hostResolved = true;
            }
        });
    }

    /**
     * Get optimize thread pool size.
     */
    public static class ExecutorHolder {

        /**
         * Thread pool size.
         */
        public static final int cpuCount = Runtime.getRuntime().availableProcessors();

        /**
         * Edge case.
         */
        public static final int poolSize = cpuCount < 2 ? 2 : cpuCount;

        /**
         * Executor, thread pool.
         */
        public static final ExecutorService executor = new ThreadPoolExecutor(poolSize, poolSize,
                0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
