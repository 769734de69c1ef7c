/*
 * Stand-in for the maker's app store core-service SDK: a client of the store service.
 */
package com.huawei.appgallery.coreservice.api;

import android.content.Context;

/**
 * A store service client.
 */
public interface ApiClient {
    void connect();

    void disconnect();

    Context getContext();

    boolean isConnecting();

    boolean isConnected();

    ApiClient getDelegate();
}
