package com.huawei.hms.network.embedded;

/**
 * request transfer info
 *
 */
public interface TransferMetrics {
    /**
     * request task id
     *
     * @return String
     */
    String getName();

    /**
     * request task startTime
     *
     * @return  long
     */
    long getStartTime();

    /**
     * request task cost time
     *
     * @return  long
     */
    long getDuration();

    /**
     * request task complete state
     *
     * @return int
     */
    int getErrorCode();

    /**
     * request task http status code
     *
     * @return int
     */
    int getStatusCode();
}
