package com.huawei.draleria.common.ui.screen;

/**
 * NavigationBarStyle describes the navigation bar style.
 *
 */
public enum NavigationBarStyle {
    /**
     * Gesture style, navigation bar home not display.
     */
    GESTURE,

    /**
     * Gesture style, navigation bar display.
     */
    GESTURE_WITH_LINE,

    /**
     * Classic button style.
     */
    CLASSIC_BUTTON,
}
