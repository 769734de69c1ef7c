/*
 * Static read-only accessors that reach through the ConfigManager singleton to global settings and
 * to per-instance cache settings.
 */
package com.huawei.hianalytics;

public class ConfigQuery {
    public static String getInstanceId() {
        e_2 globalConfig = ConfigManager.getInstance().getGlobalConfig();
        return globalConfig.j;
    }

    public static String getSiteCode() {
        String siteCode = ConfigManager.getInstance().getGlobalConfig().e;
        // Null is turned into an empty string, so callers never see null from this method.
        return siteCode == null ? "" : siteCode;
    }

    /**
     * Returns null when the tag is unknown, the type is neither "oper" nor "maint", or that slot
     * is unset; otherwise it returns a non-null CacheConfig.
     */
    public static CacheConfig getCacheConfig(String instanceTag, String configType) {
        InstanceData instanceData = ConfigManager.getInstance().getInstanceData(instanceTag);
        if (instanceData != null) {
            ServiceConfig config = instanceData.getConfig(configType);
            if (config != null) {
                return config.getCacheConfig();
            }
        }
        return null;
    }
}
