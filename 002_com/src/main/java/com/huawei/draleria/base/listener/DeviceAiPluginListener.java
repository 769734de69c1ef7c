package com.huawei.draleria.base.listener;

/**
 * Device ai download resource listener
 *
 */
public interface DeviceAiPluginListener {

    /**
     * Install success
     */
    default void onInstallSuccess() {
        // default do nothing
    }

    /**
     * Uninstall success
     */
    default void onUnInstallSuccess() {
        // default do nothing
    }

    /**
     * Uninstall start
     */
    default void onUnInstallStart() {
        // default do nothing
    }

    /**
     * Download start
     */
    default void onDownloadStart() {
        // default do nothing
    }

    /**
     * Download progress
     */
    default void onDownloadProgress(int percentage) {
        // default do nothing
    }

    /**
     * Download success
     */
    default void onDownloadSuccess() {
        // default do nothing
    }

    /**
     * Download error
     */
    default void onDownloadError() {
        // default do nothing
    }

    /**
     * Mobile network in use
     */
    default void onUseMobileNetwork(boolean isPaused) {
        // default do nothing
    }
}
