package com.huawei.hmskit.kitsupport.api.client;

import android.content.Context;

/**
 * Read-only view of a kit client. Package name, app id and session id are the same kinds of values
 * RequestEntity.buildHeader puts into each request header.
 */
public interface ApiClient {
    /**
     * Get the package name of current api client.
     *
     * @return client app package name
     */
    String getPackageName();

    /**
     * Get the unique sessionId of current api client.
     *
     * @return sessionId
     */
    String getSessionId();

    /**
     * Get the appId of current api client.
     *
     * @return app id
     */
    String getAppID();

    /**
     * Indicates whether this api client is currently connected to the service.
     *
     * @return true if this api client is currently connected to the service
     */
    boolean isConnected();

    /**
     * Get the context of current api client.
     *
     * @return client context
     */
    Context getContext();
}
