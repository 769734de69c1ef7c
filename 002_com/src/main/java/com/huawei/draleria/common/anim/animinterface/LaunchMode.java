/*
 * Lists the sources an app launch or exit animation can come from; IAnimLayoutHelper
 * implementations report one through getMode.
 */
package com.huawei.draleria.common.anim.animinterface;

/**
 * App启动方式
 *
 */
public enum LaunchMode {
    /**
     * Default reported when no source is known.
     */
    UNKNOWN,

    /**
     * 点击最左侧边栏图标启动
     */
    ICON,

    /**
     * 卡片点击启动
     */
    CARD,

    /**
     * 语音控制启动或者其他
     */
    NOT_CARE,

    /**
     * 语音控制切换屏幕
     */
    CHANGE_SCREEN,

    /**
     * 长按桌面返回
     */
    LONG_CLICK_EXIT,

    /**
     * 语音控制退出
     */
    VOICE_CLOSE_APP
}
