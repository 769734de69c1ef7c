package com.huawei.hiassistant.platform.base.util;

/**
 * Log of the assistant framework; it writes through KitLog.
 */
public class IALog {
    private IALog() {
    }

    public static void debug(String tag, String msg) {
        KitLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        KitLog.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        KitLog.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        KitLog.error(tag, msg);
    }
}
