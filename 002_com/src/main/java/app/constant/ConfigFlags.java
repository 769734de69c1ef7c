package app.constant;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 设备配置标志
 */
public final class ConfigFlags {
    /**
     * 是否平板设备
     */
    public static final boolean IS_PAD = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    /**
     * 系统是否为11及以上版本
     */
    public static final boolean IS_VERSION_11_OR_LATER = BuildEx.VERSION.EMUI_SDK_INT >= 25;

    /**
     * 是否以UUID标识车机, 否则用设备ID的哈希
     */
    public static final boolean USE_UUID = false;

    /**
     * 是否禁止拖动悬浮窗
     */
    public static final boolean isDragDisabled = false;

    /**
     * 是否禁止横向滑动通知
     */
    public static final boolean disableHorizontalSwipe = false;

    private ConfigFlags() {
    }
}
