/*
 * Answers storage and network policy questions for one package: whether the event database file
 * has outgrown the global size limit, whether a usable network is present, and whether a timestamp
 * or day count passes a threshold taken from the per-table service config. The two-argument
 * overload reads global config and device state. The three-argument overload compares the caller's
 * value against per-table settings and falls back to fixed defaults when no config exists.
 */
package com.huawei.hianalytics;

import com.huawei.hianalytics.core.common.EnvUtils;
import com.huawei.hianalytics.framework.policy.IStoragePolicy;

import java.io.File;

public class AppStoragePolicy implements IStoragePolicy {
    public String packageName ;

    public AppStoragePolicy(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean decide(PolicyType policyType, String tableName) {
        switch (policyType) {
            case STORAGELENGTH:
                // Multiplying by 1024L keeps the arithmetic in long: a 10 MB limit gives 10485760
                // bytes. A missing database file has length 0 and so never exceeds the limit.
                long storageLimitBytes =
                    ConfigManager.getInstance().getGlobalConfig().storageLimitMb * 1024L * 1024;
                File file = new File(EnvUtils.getAppContext()
                                             .getDatabasePath("haformal_event.db")
                                             .getPath());
                return file.length() > storageLimitBytes;
            case STORAGECYCLY:
                break;
            case STORAGESIZE:
                break;
            case NETWORK:
                return DeviceUtil2.hasNetworkConnection(
                    EnvUtils.getAppContext());
        }
        return true;
    }

    @Override
    public boolean decide(PolicyType policyType, String tableName, long value) {
        ServiceConfig configBeanByServiceTag = null;
        switch (policyType) {
            case STORAGECYCLY:
                configBeanByServiceTag =
                    StorageConfigStore.getServiceConfig(packageName, tableName);
                // The default is seven days, 604800000 ms. A config with uploadIntervalDays 3
                // replaces it with 259200000 ms, and the result is true only once strictly more
                // time than that has passed since value.
                long def = 7L * 24 * 60 * 60 * 1000;
                if (configBeanByServiceTag != null) {
                    def = configBeanByServiceTag.uploadIntervalDays * 24L * 60 * 60 * 1000;
                }
                long intervalTime = System.currentTimeMillis() - value;
                return intervalTime > def;
            case STORAGESIZE:
                int maxDay = 30;
                configBeanByServiceTag =
                    StorageConfigStore.getServiceConfig(packageName, tableName);
                if (configBeanByServiceTag != null) {
                    maxDay = configBeanByServiceTag.retentionDays;
                }
                // The comparison is inclusive: with the default of 30 days, a value of 30 already
                // returns true.
                return value >= maxDay;
        }
        return false;
    }

}
