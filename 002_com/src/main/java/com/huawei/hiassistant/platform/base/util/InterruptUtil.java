package com.huawei.hiassistant.platform.base.util;

/**
 * InterruptUtil
 */
public class InterruptUtil {
    /**
     * The maximum length of interrupt detection text
     */
    public static final int MAX_INTERRUPT_SUPPORT_TEXT_LENGTH = 4;

    /**
     * Default timeout
     */
    public static final long DEFAULT_INTERRUPT_TIME_OUT = 2000L;

    private static final String TAG = "InterruptUtil";

    /**
     * Shared by the whole process. It holds DEFAULT_INTERRUPT_TIME_OUT until setInterruptTimeOut
     * is called.
     */
    private static long sInterruptTimeOut = DEFAULT_INTERRUPT_TIME_OUT;

    private InterruptUtil() {
    }

    /**
     * Set the interrupt timeout period
     *
     * @param timeOut long
     */
    public static void setInterruptTimeOut(long timeOut) {
        KitLog.info(TAG, "setInterruptTimeOut =" + timeOut);
        // No range check: zero or negative values are stored as given.
        sInterruptTimeOut = timeOut;
    }

    /**
     * Get the interrupt timeout period
     *
     * @return long
     */
    public static long getInterruptTimeOut() {
        return sInterruptTimeOut;
    }
}
