/*
 * Stand-in for the maker's analytics SDK, an analytics service that is not rebuilt: keeps the
 * reporting instances by tag and the process-wide settings.
 */
package com.huawei.hianalytics.process;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of analytics instances.
 */
public final class HiAnalyticsManager {
    private static final Map<String, HiAnalyticsInstance> INSTANCES = new ConcurrentHashMap<>();

    private static volatile String customPkgName = "";

    private static volatile int cacheSize;

    private HiAnalyticsManager() {
    }

    /**
     * The instance registered under a tag.
     *
     * @param tag the tag
     * @return the instance, or null
     */
    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return tag == null ? null : INSTANCES.get(tag);
    }

    /**
     * Sets the package name that the reports carry.
     *
     * @param pkgName the package name
     */
    public static void setCustomPkgName(String pkgName) {
        customPkgName = pkgName == null ? "" : pkgName;
    }

    /**
     * Sets how many events each instance keeps before it reports them.
     *
     * @param size the number of events
     */
    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    static int getCacheSize() {
        return cacheSize;
    }

    static String getCustomPkgName() {
        return customPkgName;
    }

    static void register(String tag, HiAnalyticsInstance instance) {
        INSTANCES.put(tag, instance);
    }
}
