package com.huawei.hicar.externalapps.media.client;

/**
 * Refreshing luna listener
 *
 */
public interface RefreshingLunaListener {
    /**
     * Refreshing call back
     *
     */
    void refreshing();
}
