/*
 * Times HTTP calls and reports per-call phase timings. startTracking stores an empty TimeMetrics
 * per Submit in a concurrent map and schedules a timeout. Whichever of stopTracking or the timeout
 * reaches the synchronized finishRequest first reads the library's finished-request timings into
 * that record, logs them with the last URL path segment and removes the entry. Results for paths
 * ending in "hi" or "ping" are only logged; all others also go to the operation report's network
 * status collection. One process-wide instance is created lazily.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hms.framework.network.restclient.hwhttp.url.HttpUrl;
import com.huawei.hms.network.httpclient.RequestFinishedInfo;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NetworkMeterManager
 *
 */
public class NetworkMeterManager {

    private static final String TAG = "NetworkMeterManager";

    /*
     * Instance
     */
    private static volatile NetworkMeterManager instance;
    /*
     * Synchronization
     */
    private final static Object LOCK = new Object();

    /**
     * TimeMetrics
     *
     */
    private static class TimeMetrics {
        /**
         * Base timestamp: formatTimes prints every other field as an offset from this one.
         */
        private long callStartTime;
        private long dnsStartTime;
        private long dnsEndTime;
        private long connectStartTime;
        private long secureConnectStartTime;
        private long secureConnectEndTime;
        private long connectEndTime;
        private long connectionAcquiredTime;
        private long requestHeadersStartTime;
        private long requestHeadersEndTime;
        private long requestBodyStartTime;
        private long requestBodyEndTime;
        private long responseHeadersStartTime;
        private long responseHeadersEndTime;
        private long responseBodyStartTime;
        private long responseBodyEndTime;
        private long callEndTime;

        public void setCallStartTime(long callStartTime) {
            this.callStartTime = callStartTime;
        }

        /**
         * formatTimes
         *
         * @return time
         */
        private String formatTimes() {
            // Prints sixteen offsets from callStartTime: seven connection phases, then " | ", then
            // four request phases, then " | ", then four response phases and the call end. For
            // callStartTime 1000 and dnsStartTime 1012 the first value is 12, and a phase filled
            // with callStartTime - 1 prints -1.
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(dnsStartTime - this.callStartTime).append(",");
            sb.append(dnsEndTime - this.callStartTime).append(",");
            sb.append(connectStartTime - this.callStartTime).append(",");
            sb.append(secureConnectStartTime - this.callStartTime).append(",");
            sb.append(secureConnectEndTime - this.callStartTime).append(",");
            sb.append(connectEndTime - this.callStartTime).append(",");
            sb.append(connectionAcquiredTime - this.callStartTime).append(" | ");
            sb.append(requestHeadersStartTime - this.callStartTime).append(",");
            sb.append(requestHeadersEndTime - this.callStartTime).append(",");
            sb.append(requestBodyStartTime - this.callStartTime).append(",");
            sb.append(requestBodyEndTime - this.callStartTime).append(" | ");
            sb.append(responseHeadersStartTime - this.callStartTime).append(",");
            sb.append(responseHeadersEndTime - this.callStartTime).append(",");
            sb.append(responseBodyStartTime - this.callStartTime).append(",");
            sb.append(responseBodyEndTime - this.callStartTime).append(",");
            sb.append(callEndTime - this.callStartTime).append("]");
            return sb.toString();
        }

        public void setDnsStartTime(long dnsStartTime) {
            this.dnsStartTime = dnsStartTime;
        }

        public void setDnsEndTime(long dnsEndTime) {
            this.dnsEndTime = dnsEndTime;
        }

        public void setConnectStartTime(long connectStartTime) {
            this.connectStartTime = connectStartTime;
        }

        public void setSecureConnectStartTime(long secureConnectStartTime) {
            this.secureConnectStartTime = secureConnectStartTime;
        }

        public void setSecureConnectEndTime(long secureConnectEndTime) {
            this.secureConnectEndTime = secureConnectEndTime;
        }

        public void setConnectEndTime(long connectEndTime) {
            this.connectEndTime = connectEndTime;
        }

        public void setConnectionAcquiredTime(long connectionAcquiredTime) {
            this.connectionAcquiredTime = connectionAcquiredTime;
        }

        public void setRequestHeadersStartTime(long requestHeadersStartTime) {
            this.requestHeadersStartTime = requestHeadersStartTime;
        }

        public void setRequestHeadersEndTime(long requestHeadersEndTime) {
            this.requestHeadersEndTime = requestHeadersEndTime;
        }

        public void setRequestBodyStartTime(long requestBodyStartTime) {
            this.requestBodyStartTime = requestBodyStartTime;
        }

        public void setRequestBodyEndTime(long requestBodyEndTime) {
            this.requestBodyEndTime = requestBodyEndTime;
        }

        public void setResponseHeadersStartTime(long responseHeadersStartTime) {
            this.responseHeadersStartTime = responseHeadersStartTime;
        }

        public void setResponseHeadersEndTime(long responseHeadersEndTime) {
            this.responseHeadersEndTime = responseHeadersEndTime;
        }

        public void setResponseBodyStartTime(long responseBodyStartTime) {
            this.responseBodyStartTime = responseBodyStartTime;
        }

        public void setResponseBodyEndTime(long responseBodyEndTime) {
            this.responseBodyEndTime = responseBodyEndTime;
        }

        public void setCallEndTime(long callEndTime) {
            this.callEndTime = callEndTime;
        }

        @Override
        public String toString() {
            return formatTimes();
        }
    }

    /*
     * records map (stat per call)
     */
    private Map<Submit, TimeMetrics> records;

    /**
     * NetworkMeterManager
     */
    private NetworkMeterManager() {
        // A concurrent map is needed because startTracking writes without a lock while the timeout
        // task and stopTracking run on other threads.
        records = new ConcurrentHashMap<>(4);
    }

    /**
     * NetworkMeterManager
     *
     * @return NetworkMeterManager
     */
    public static NetworkMeterManager getInstance() {
        /*
         * Double locking
         */
        if (instance == null) {
            // Double-checked creation; instance is volatile, so a thread that skips the lock still
            // sees a fully built object.
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NetworkMeterManager();
                }
            }
        }

        return instance;
    }

    /**
     * startTracking
     * @param submit submit
     */
    public void startTracking(Submit submit) {
        // submit must be non-null, since ConcurrentHashMap rejects null keys with
        // NullPointerException before scheduleTimeout's own null check runs. A second start for
        // the same Submit replaces its record, and the first start's timeout can then finish it.
        TimeMetrics timeMetrics = new TimeMetrics();
        records.put(submit, timeMetrics);
        scheduleTimeout(submit);
    }

    /**
     * stopTracking
     * @param submit submit
     */
    public void stopTracking(Submit submit) {
        // Calling this after the timeout has already finished the Submit does nothing, since its
        // record is gone.
        finishRequest(submit);
    }

    /**
     * finishRequest
     * @param submit submit
     */
    private synchronized void finishRequest(Submit submit) {
        // Synchronized so stopTracking and the timeout cannot both report one Submit: the first
        // caller reports and removes the entry, and the second finds no key.
        if (submit == null) {
            return;
        }

        if (records.containsKey(submit)) {
            // Must run before remove, because reportMeter fetches the record through getRecord;
            // reversing the two would drop every report.
            reportMeter(submit);
            records.remove(submit);
        }
    }

    /**
     * getHttpUrl
     * @param submit submit
     * @return Optional<HttpUrl>
     */
    private Optional<HttpUrl> getHttpUrl(Submit submit) {
        // Returns empty when the Submit or its request is null, or when parsing the URL throws an
        // IOException.
        HttpUrl httpUrl;
        try {
            if (submit == null || submit.request() == null) {
                return Optional.empty();
            }

            httpUrl = new HttpUrl(submit.request().getUrl());
        } catch (IOException e) {
            KitLog.error(TAG, "getHttpUrl exception");
            return Optional.empty();
        }

        return Optional.ofNullable(httpUrl);
    }

    /**
     * getRecord
     * @param submit submit
     * @return Optional<TimeMetrics>
     */
    private Optional<TimeMetrics> getRecord(Submit submit) {
        if (submit == null) {
            return Optional.empty();
        }

        // Returns empty once finishRequest has removed the Submit.
        TimeMetrics value = records.containsKey(submit) ? records.get(submit) : null;
        return Optional.ofNullable(value);
    }

    /**
     * Returns the last path segment after dropping one trailing slash: "/a/b/ping/" gives "ping",
     * "abc" with no slash gives "", and an empty or null URL gives "".
     */
    private String getUrlTail(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            int lastIndex = url.lastIndexOf('/');
            if (lastIndex >= 0) {
                return url.substring(lastIndex + 1);
            }

            return "";
        } catch (IndexOutOfBoundsException ex) {
            KitLog.warn(TAG, "getUrlTail failed");
        }
        return "";
    }

    /**
     * scheduleTimeout
     *
     * @param submit submit
     */
    private void scheduleTimeout(Submit submit) {
        if (submit == null) {
            return;
        }

        // After the 60000 delay the Submit is finished and reported, unless stopTracking has
        // already done so.
        ModuleInstanceFactory.Tools.THREAD_POOL.postDelayed(() -> {
            onTimeout(submit);
        }, 60000L);
    }

    /**
     * onTimeout
     * @param submit submit
     */
    private void onTimeout(Submit submit) {
        // This unsynchronized pre-check is repeated by finishRequest under its lock.
        if (records.containsKey(submit)) {
            finishRequest(submit);
        }
    }

    /**
     * recordMetricsTime
     *
     * @param metricsTime metricsTime
     * @param record record
     */
    private void recordMetricsTime(RequestFinishedInfo.MetricsTime metricsTime, TimeMetrics record) {
        // Every timestamp the library leaves at 0 becomes callStartTime - 1 and so prints as -1:
        // with callStartTime 1000 and no TLS, both secure-connect values become 999 and print as
        // -1. With a null metricsTime the record keeps all zeros and prints sixteen 0s.
        if (metricsTime != null) {
            long time;
            record.setCallStartTime(metricsTime.getCallStartTime());
            time = metricsTime.getCallStartTime();
            record.setDnsStartTime(metricsTime.getDnsStartTime() == 0 ? (time - 1) : metricsTime.getDnsStartTime());
            record.setDnsEndTime(metricsTime.getDnsEndTime() == 0 ? (time - 1) : metricsTime.getDnsEndTime());
            record.setConnectStartTime(metricsTime.getConnectStartTime() == 0 ? (time - 1) :
                    metricsTime.getConnectStartTime());
            record.setSecureConnectStartTime(metricsTime.getSecureConnectStartTime() == 0 ? (time - 1) :
                    metricsTime.getSecureConnectStartTime());
            record.setSecureConnectEndTime(metricsTime.getSecureConnectEndTime() == 0 ? (time - 1) :
                    metricsTime.getSecureConnectEndTime());
            record.setConnectEndTime(metricsTime.getConnectEndTime() == 0 ? (time - 1) :
                    metricsTime.getConnectEndTime());
            record.setConnectionAcquiredTime(metricsTime.getConnectionAcquiredTime() == 0 ? (time - 1) :
                    metricsTime.getConnectionAcquiredTime());
            record.setRequestHeadersStartTime(metricsTime.getRequestHeadersStartTime() == 0 ? (time - 1) :
                    metricsTime.getRequestHeadersStartTime());
            record.setRequestHeadersEndTime(metricsTime.getRequestHeadersEndTime() == 0 ? (time - 1) :
                    metricsTime.getRequestHeadersEndTime());
            record.setRequestBodyStartTime(metricsTime.getRequestBodyStartTime() == 0 ? (time - 1) :
                    metricsTime.getRequestBodyStartTime());
            record.setRequestBodyEndTime(metricsTime.getRequestBodyEndTime() == 0 ? (time - 1) :
                    metricsTime.getRequestBodyEndTime());
            record.setResponseHeadersStartTime(metricsTime.getResponseHeadersStartTime() == 0 ? (time - 1) :
                    metricsTime.getResponseHeadersStartTime());
            record.setResponseHeadersEndTime(metricsTime.getResponseHeadersEndTime() == 0 ? (time - 1) :
                    metricsTime.getResponseHeadersEndTime());
            record.setResponseBodyStartTime(metricsTime.getResponseBodyStartTime() == 0 ? (time - 1) :
                    metricsTime.getResponseBodyStartTime());
            record.setResponseBodyEndTime(metricsTime.getResponseBodyEndTime() == 0 ? (time - 1) :
                    metricsTime.getResponseBodyEndTime());
            record.setCallEndTime(metricsTime.getCallEndTime() == 0 ? (time - 1) :
                    metricsTime.getCallEndTime());
        } else {
            KitLog.debug(TAG, "metricsTime==null");
        }
        // Logged whether or not timings were available.
        KitLog.debug(TAG, "getNetMeterTime==" + record.toString());
    }

    /**
     * recordMetrics
     *
     * @param submit submit
     * @param record record
     */
    private void recordMetrics(Submit submit, TimeMetrics record) {
        // Fills the record from the Submit's finished-request info at report time, not during the
        // call.
        RequestFinishedInfo.MetricsTime metricsTime = extractMetricsTime(submit);
        recordMetricsTime(metricsTime, record);
    }

    /**
     * extractMetricsTime
     * @param submit submit
     * @return MetricsTime
     */
    private RequestFinishedInfo.MetricsTime extractMetricsTime(Submit submit) {
        RequestFinishedInfo.MetricsTime metricsTime = null;
        // Returns null when the Submit has no finished info; Metrics is read only to log the
        // network SDK type and protocol.
        RequestFinishedInfo finishedInfo = submit.getRequestFinishedInfo();
        if (finishedInfo != null) {
            RequestFinishedInfo.Metrics metrics = finishedInfo.getMetrics();
            if (metrics != null) {
                KitLog.debug(TAG, "network_type:{} protocol:{}", finishedInfo.getNetworkSdkType(),
                        metrics.getProtocol());
            }

            metricsTime = finishedInfo.getMetricsTime();
        }
        return metricsTime;
    }

    /**
     * reportMeter
     *
     * @param request request
     */
    private void reportMeter(Submit request) {
        Optional<TimeMetrics> submitTimeMetric = getRecord(request);
        Optional<HttpUrl> url = getHttpUrl(request);
        // Without a record or a parseable URL nothing is logged or reported, though finishRequest
        // still removes the entry.
        if (!submitTimeMetric.isPresent() || !url.isPresent() ) {
            return;
        }

        TimeMetrics netMeterTime = submitTimeMetric.get();
        recordMetrics(request, netMeterTime);
        HttpUrl httpUrl = url.get();
        String urlTail = null;
        try {
            // If the path cannot be read, urlTail stays null and the result starts with "null ->
            // ".
            urlTail = getUrlTail(httpUrl.getURL().getPath());
        } catch (MalformedURLException e) {
            KitLog.error(TAG, "getUrlTail failed");
        }
        // For path "/v1/events" and callStartTime 1000 this reads like "events -> [12,30,...]".
        String result = urlTail + " -> " + netMeterTime.toString();
        KitLog.info(TAG, "netd " + result);
        // do not report http meter data of ping and hi
        if (!TextUtils.equals(urlTail, getUrlTail("/hivoice/v3/hi")) &&
                !TextUtils.equals(urlTail, getUrlTail("/hivoice/v3/ping"))) {
            // The fixed paths reduce to "hi" and "ping", so any URL whose last segment is one of
            // those is excluded whatever the rest of its path is; a null urlTail matches neither
            // and is reported.
            OperationReportUtils.getInstance().getNetworkStatusCollection().setHttpMeterData(result);
        }
    }
}
