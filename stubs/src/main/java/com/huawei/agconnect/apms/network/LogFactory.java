/*
 * Stand-in for the maker's performance-monitoring SDK: the shared network log.
 */
package com.huawei.agconnect.apms.network;

/**
 * Holder of the network log.
 */
public final class LogFactory {
    /** The network log. */
    public static final Logger LOGGER = new Logger();

    private LogFactory() {
    }
}
