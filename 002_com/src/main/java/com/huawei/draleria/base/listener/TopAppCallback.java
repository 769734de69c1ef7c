package com.huawei.draleria.base.listener;

/**
 * Callback to send the top application package name
 *
 */
public interface TopAppCallback {

    /**
     * Set the current top-level application package name
     *
     * @param pkgName top application package name
     * @param taskId  top application taskId
     */
    void setTopActivityApp(String pkgName, int taskId);

    /**
     * notify launcher of going back to it
     * @param transitMode transit model
     * @param cmd cmd to launcher
     */
    default void notifyBackToLauncher(int transitMode, int cmd) {
        //default do nothing
    }
}
