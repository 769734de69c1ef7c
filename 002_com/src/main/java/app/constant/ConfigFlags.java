package app.constant;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * 设备配置标志
 */
public final class ConfigFlags {
    /**
     * 是否平板设备
     */
    public static final boolean IS_PAD = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    private ConfigFlags() {
    }
}
