/*
 * Stand-in for the maker's app store core-service SDK: how to reach the store service.
 */
package com.huawei.appgallery.coreservice.api;

/**
 * Connection settings.
 */
public class ConnectConfig {
    private final String connectServiceAction;

    public ConnectConfig(String connectServiceAction) {
        this.connectServiceAction = connectServiceAction;
    }

    public String getConnectServiceAction() {
        return connectServiceAction;
    }
}
