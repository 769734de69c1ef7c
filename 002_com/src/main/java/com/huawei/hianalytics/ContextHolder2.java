/*
 * Keeps one lazily created shared instance holding an Android Context, and nests DeviceIdFlags,
 * which turns the per-app, per-tag device-id config into the bit mask the collector branches on.
 */
package com.huawei.hianalytics;

import android.content.Context;

public class ContextHolder2 {
    public static ContextHolder2 instance;

    public Context context;

    /**
     * The check and the creation run under the class lock, so concurrent first calls share one
     * instance; its context stays null until something assigns it.
     */
    public static ContextHolder2 getInstance() {
        synchronized (ContextHolder2.class) {
            if (instance == null) {
                instance = new ContextHolder2();
            }
            return instance;
        }
    }

    /**
     * Builds a bit mask of the enabled device ids: 4 = UDID, 2 = IMEI, 1 = SN.
     */
    public static class DeviceIdFlags extends FlagsProvider {
        public String appId;

        public String serviceTag;

        public DeviceIdFlags(String str, String str2) {
            this.appId = str;
            this.serviceTag = str2;
        }

        @Override
        public int getFlags() {
            DeviceIdConfig udidConfig = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
            // Example: udid and sn enabled with imei off gives 4 | 0 | 1 = 5; a null config leaves
            // that bit 0.
            int i = (udidConfig != null && udidConfig.udidEnabled ? 4 : 0) | 0;
            DeviceIdConfig imeiConfig = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
            int i2 = i | (imeiConfig != null && imeiConfig.imeiEnabled ? 2 : 0);
            DeviceIdConfig snConfig = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
            return i2 | (snConfig == null || !snConfig.snEnabled ? 0 : 1);
        }
    }
}
