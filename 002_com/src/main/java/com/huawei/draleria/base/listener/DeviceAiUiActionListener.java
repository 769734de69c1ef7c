package com.huawei.draleria.base.listener;

/**
 * Device ai ui listener
 *
 */
public interface DeviceAiUiActionListener {

    /**
     * List page down
     */
    default void onListPageDown() {
        // default do nothing
    }

    /**
     * List page up
     */
    default void onListPageUp() {
        // default do nothing
    }

    /**
     * List page left
     */
    default void onListPageLeft() {
        // default do nothing
    }

    /**
     * List page right
     */
    default void onListPageRight() {
        // default do nothing
    }
}
