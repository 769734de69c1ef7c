package com.huawei.draleria.base.listener;

/**
 * Every hook defaults to a no-op, so implementers override only the changes they react to.
 */
public interface ConfigurationCallbacks {

    /**
     * Locale changed
     */
    default void onLocalChanged() {
        // do nothing
    }

    /**
     * Ui mode changed
     */
    default void onUiModeChanged() {
        // do nothing
    }

    /**
     * Layout direction changed
     */
    default void onLayoutDirectionChanged(int layoutDirection) {
        // do nothing
    }

    /**
     * Phone theme changed
     */
    default void onPhoneThemeChanged() {
        // do nothing
    }
}
