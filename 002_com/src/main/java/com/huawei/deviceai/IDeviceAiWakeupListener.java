/*
 * Default wakeup listener in which each callback only logs its arguments: init and wakeup at debug
 * level, errors at error level. Subclasses override the callbacks they act on. The nested
 * ErrorCode class holds negative wakeup error codes covering -1 through -8.
 */
package com.huawei.deviceai;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * BaseWakeupListener
 *
 */
public class IDeviceAiWakeupListener {
    private static final String TAG = "BaseWakeupListener";

    /**
     * Wakeup error codes
     */
    public static class ErrorCode {
        /**
         * Codes are distinct negative values, so any code from zero up is outside this set.
         */
        public static final int ERROR_INPUT_PARAMETER = -3;

        public static final int ERROR_VERSION_NOT_MATCH = -1;
        public static final int ERROR_WAKEUP_SERVICE_PREEMPTED = -5;
        public static final int ERROR_WAKEUP_SERVICE_DISCONNECTED = -4;

        public static final int ERROR_REPEAT_INIT = -8;
        public static final int ERROR_NO_USEWAKEUP_PERMISSION = -7;
        public static final int ERROR_WAKEUP_DISABLE = -2;
        public static final int ERROR_OTHER = -6;
    }

    /**
     * onInit
     *
     * @param msg msg
     */
    public void onInit(String msg) {
        KitLog.debug(TAG, "onInit: {}", msg);
    }

    /**
     * onError
     *
     * @param errorCode errorCode
     * @param msg msg
     */
    public void onError(int errorCode, String msg) {
        // Builds the message by concatenation instead of the placeholders used in the debug calls.
        KitLog.error(TAG, "onError: " + errorCode + ", msg: " + msg);
    }

    /**
     * onWakeup
     *
     * @param wakeupInfo wakeupInfo
     * @param isWakeupOnHifi hifi处唤醒
     */
    public void onWakeup(boolean isWakeupOnHifi, String wakeupInfo) {
        // The hifi flag fills the first placeholder and the wakeup info the second, matching the
        // argument order of the format string.
        KitLog.debug(TAG, "onWakeup:{}, wakeupInfo:{}", isWakeupOnHifi, wakeupInfo);
    }
}
