package com.huawei.hms.network.embedded;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

/**
 * Data reported by Network Event
 */
public class NetworkEventData extends HianalyticsBaseData
{
    /**
     * Exception information
     */
    public static final String EXCEPTION_NAME = "exception_name";

    /**
     * Exception message
     */
    public static final String EXCEPTION_MESSAGE = "message";

    /**
     * Request start time
     */
    public static final String REQ_START_TIME = "req_start_time";

    /**
     * Error code
     */
    public static final String ERROR_CODE = "error_code";

    /**
     * Total time
     */
    public static final String TOTAL_TIME = "total_time";

    /**
     * Kit type information.
     */
    public static final String KIT_PROVIDER = "kit_provider";

    /**
     * Information of lib version
     */
    public static final String KIT_VERSION = "kit_version";

    /**
     * Information of split modules
     */
    public static final String SPILT_MODULES_MSG = "split_modules_msg";

    /**
     * Constructor, sets the SDK version
     */
    public NetworkEventData()
    {
        // Set in the constructor so every event built from this class carries the SDK version
        // without callers adding it. The value is a fixed literal, not read from the build.
        put("sdk_version", "7.0.1.300");
    }
}
