/*
 * Holds only public string constants, described by their own comments as extra data keys and
 * wakeup mode names, so senders and receivers can share one spelling for each.
 */
package com.huawei.deviceai.wakeup;

public class WakeupIntent {
    /**
     * 扩展数据。
     */
    public static final String EXT_DATA = "data";

    /**
     * 开启唤醒包名
     */
    public static final String EXT_PKG_NAME = "package_name";

    /**
     * 当前唤醒模式
     */
    public static final String EXT_WAKEUP_MODE = "wakeup_mode";


    /**
     * 常规语音
     */
    public static final String NORMAL_WAKEUP = "normal_mode";

    /**
     * 自由说
     */
    public static final String FREE_WAKEUP = "free_wakeup_mode";

    public static final String TYPE_LIST = "type_list";

    /**
     * 驾驶场景
     */
    public static final String DRIVEMODE_WAKEUP = "drive_mode";

    /**
     * 体验计划开关
     */
    public static final String EXT_IS_EXPERIENCE_PLAN = "isExperiencePlanOn";

    /**
     * 是否关闭vpr
     */
    public static final String EXT_IS_VPR_CLOSE = "isVprClose";

    /**
     * Private so the class is never instantiated; it exists only for its constants.
     */
    private WakeupIntent() {
    }
}
