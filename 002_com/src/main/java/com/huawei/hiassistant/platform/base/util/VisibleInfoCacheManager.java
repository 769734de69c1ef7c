package com.huawei.hiassistant.platform.base.util;

/**
 * VisibleInfoCache
 */
public class VisibleInfoCacheManager {
    /**
     * One static lock guards every access to the map of the single instance.
     */
    private static final Object LOCK = new Object();

    /**
     * This capacity is passed to FixedLinkedHashMap.
     */
    private static final int MAX_COUNT = 20;

    private FixedLinkedHashMap<String, String> visibleInfoMap;

    private VisibleInfoCacheManager() {
        visibleInfoMap = new FixedLinkedHashMap<>(MAX_COUNT);
    }

    public static VisibleInfoCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clear() {
        synchronized (LOCK) {
            visibleInfoMap.clear();
        }
    }

    /**
     * Get app visible info
     *
     * @param packageName cache key
     * @return cached visible info, or an empty string if absent
     */
    public String getAppVisibles(String packageName) {
        synchronized (LOCK) {
            String appVisibles = visibleInfoMap.get(packageName);
            // A missing key or a stored null value both come back as "".
            if (appVisibles != null) {
                return appVisibles;
            }
            return "";
        }
    }

    /**
     * Set app visible info
     *
     * @param packageName cache key
     * @param appVisibles visible info to cache
     */
    public void setAppVisibles(String packageName, String appVisibles) {
        synchronized (LOCK) {
            visibleInfoMap.put(packageName, appVisibles);
        }
    }

    /**
     * The holder defers creation until the first getInstance call; JVM class initialization makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final VisibleInfoCacheManager INSTANCE = new VisibleInfoCacheManager();
    }
}
