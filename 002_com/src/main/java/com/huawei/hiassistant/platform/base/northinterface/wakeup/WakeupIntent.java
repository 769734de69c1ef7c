/*
 * Holds the string keys and mode values used when wakeup-related data is passed around as extras
 * or key-value pairs. Nothing else in the class does work: every member is a compile-time
 * constant, and callers read it by class name.
 */
package com.huawei.hiassistant.platform.base.northinterface.wakeup;

/**
 * The keys prefixed EXT_ and TYPE_LIST name entries. NORMAL_WAKEUP, DRIVEMODE_WAKEUP and
 * FREE_WAKEUP are mode values that may sit under EXT_WAKEUP_MODE.
 */
public final class WakeupIntent {
    /**
     * 唤醒模式名
     */
    public static final String EXT_WAKEUP_MODE = "wakeup_mode";

    /**
     * 唤醒词数据所在的包名
     */
    public static final String EXT_PKG_NAME = "package_name";

    /**
     * 是否启动唤醒自录模式
     */
    public static final String EXT_WAKEUP_SELF_RECORD = "wakeup_self_record";

    /**
     * 正常唤醒
     */
    public static final String NORMAL_WAKEUP = "normal_mode";

    /**
     * drive mode 唤醒
     */
    public static final String DRIVEMODE_WAKEUP = "drive_mode";

    /**
     * 唤醒数据
     */
    public static final String EXT_DATA = "data";

    /**
     * 唤醒数据类型
     */
    public static final String EXT_DATA_TYPE = "dataType";

    /**
     * 开启免唤醒模式
     */
    public static final String FREE_WAKEUP = "free_wakeup_mode";

    /**
     * 类型列表
     */
    public static final String TYPE_LIST = "type_list";

    /**
     * 免唤醒session
     */
    public static final String FREE_WAKEUP_SESSION_ID = "lorveDorSessionId";

    /**
     * app调spi透传下来的数据
     */
    public static final String EXT_DIRECTIVE_DATA = "directiveData";

    /**
     * app调spi透传下来的intent数据
     */
    public static final String EXT_INTENT_DATA = "intentData";

    /**
     * app调spi透传下来的文本数据
     */
    public static final String EXT_TEXT_DATA = "textData";

    /**
     * 是否开启体验计划
     */
    public static final String EXT_IS_EXPERIENCE_PLAN = "isExperiencePlanOn";

    /**
     * 是否关闭Vpr
     */
    public static final String EXT_IS_VPR_CLOSE = "isVprClose";

    /**
     * The private constructor with no body stops the constant holder from being created or
     * subclassed outside this class.
     */
    private WakeupIntent() {
    }
}
