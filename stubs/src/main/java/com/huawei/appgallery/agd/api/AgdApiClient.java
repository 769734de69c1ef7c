/*
 * Stand-in for the maker's app store SDK, an app-store service that is not rebuilt: the store
 * service is not on this device, so connecting fails with SERVICE_MISSING.
 */
package com.huawei.appgallery.agd.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the store service.
 */
public class AgdApiClient {
    private final List<ConnectionCallbacks> callbacks;

    private AgdApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Connects; the callbacks hear that the service is missing.
     */
    public void connect() {
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * Connection events.
     */
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builder of a client.
     */
    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public AgdApiClient build() {
            return new AgdApiClient(callbacks);
        }
    }
}
