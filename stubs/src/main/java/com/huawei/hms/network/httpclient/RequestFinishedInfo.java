/*
 * Stand-in for the maker's network kit: what one finished request took, as OkHttp's events
 * measured it.
 */
package com.huawei.hms.network.httpclient;

/**
 * Timings of a finished request.
 */
public final class RequestFinishedInfo {
    /** Network stack that ran the request. */
    public static final String SDK_TYPE = "okhttp";

    private final Metrics metrics = new Metrics();
    private final MetricsTime metricsTime = new MetricsTime();

    public Metrics getMetrics() {
        return metrics;
    }

    public MetricsTime getMetricsTime() {
        return metricsTime;
    }

    public String getNetworkSdkType() {
        return SDK_TYPE;
    }

    /**
     * Facts of the request.
     */
    public static final class Metrics {
        volatile String protocol = "";

        public String getProtocol() {
            return protocol;
        }
    }

    /**
     * Wall-clock times (ms) of the request's steps; 0 for a step that did not happen.
     */
    public static final class MetricsTime {
        volatile long callStart;
        volatile long callEnd;
        volatile long dnsStart;
        volatile long dnsEnd;
        volatile long connectStart;
        volatile long connectEnd;
        volatile long secureConnectStart;
        volatile long secureConnectEnd;
        volatile long connectionAcquired;
        volatile long requestHeadersStart;
        volatile long requestHeadersEnd;
        volatile long requestBodyStart;
        volatile long requestBodyEnd;
        volatile long responseHeadersStart;
        volatile long responseHeadersEnd;
        volatile long responseBodyStart;
        volatile long responseBodyEnd;

        public long getCallStartTime() {
            return callStart;
        }

        public long getCallEndTime() {
            return callEnd;
        }

        public long getDnsStartTime() {
            return dnsStart;
        }

        public long getDnsEndTime() {
            return dnsEnd;
        }

        public long getConnectStartTime() {
            return connectStart;
        }

        public long getConnectEndTime() {
            return connectEnd;
        }

        public long getSecureConnectStartTime() {
            return secureConnectStart;
        }

        public long getSecureConnectEndTime() {
            return secureConnectEnd;
        }

        public long getConnectionAcquiredTime() {
            return connectionAcquired;
        }

        public long getRequestHeadersStartTime() {
            return requestHeadersStart;
        }

        public long getRequestHeadersEndTime() {
            return requestHeadersEnd;
        }

        public long getRequestBodyStartTime() {
            return requestBodyStart;
        }

        public long getRequestBodyEndTime() {
            return requestBodyEnd;
        }

        public long getResponseHeadersStartTime() {
            return responseHeadersStart;
        }

        public long getResponseHeadersEndTime() {
            return responseHeadersEnd;
        }

        public long getResponseBodyStartTime() {
            return responseBodyStart;
        }

        public long getResponseBodyEndTime() {
            return responseBodyEnd;
        }
    }
}
