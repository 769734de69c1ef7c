package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import android.content.Intent;

/**
 * Sets up the HTTPS connection to the cloud voice service ahead of the first request.
 */
public interface PrepareConnectInterface {
    /**
     * Opens the connection.
     *
     * @param intent the request; its "deviceName" names the device the address is looked up for
     */
    void prepareHttpsConnect(Intent intent);
}
