package com.huawei.hmskit.kitsupport.api.client;

import android.content.Context;

import app.util.Preconditions;

import com.huawei.hms.kit.aidl.IKitAIDLInvoke;

import connection.ConnectionResult;

/**
 * Abstract client. KitApiClientBuilder is the only creator shown, and it always builds a
 * KitApiClientImpl.
 */
public abstract class KitApiClient implements ApiClient {
    /**
     * Interface for receiving connection state notifications of the KitApiClient.
     */
    public interface ConnectionCallbacks {

        /**
         * Suspension cause: the service was disconnected.
         */
        int CAUSE_SERVICE_DISCONNECTED = 1;
        /**
         * Suspension cause: the network was lost.
         */
        int CAUSE_NETWORK_LOST = 2;
        /**
         * Suspension cause: the api client has expired.
         */
        int CAUSE_API_CLIENT_EXPIRED = 3;

        /**
         * Called when the connection is completed and the client is available.
         */
        void onConnected();

        /**
         * Called when the connection is suspended.
         *
         * @param cause reason the connection was suspended. Available reasons include:
         * <p>
         * <ul>
         *     <li>{@link #CAUSE_SERVICE_DISCONNECTED}</li>
         *     <li>{@link #CAUSE_API_CLIENT_EXPIRED}</li>
         *     <li>{@link #CAUSE_NETWORK_LOST}</li>
         * </ul>
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Gets the failure cause when connecting fails. Success and suspension go to
     * ConnectionCallbacks instead.
     */
    public interface OnConnectionFailedListener {
        /**
         * The callback method that is invoked when the connection failed.
         *
         * @param result a {@link ConnectionResult} object
         *               which indicates the cause of the failure.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builder class for KitApiClient. You can use this Builder class to create a KitApiClient.
     * <p>
     * Use {@link KitApiClient.KitApiClientBuilder#setConnectionCallbacks(ConnectionCallbacks)} to set a
     * {@link KitApiClient.ConnectionCallbacks} object.
     * <p>
     * Use {@link KitApiClient.KitApiClientBuilder#setConnectionFailedListener(OnConnectionFailedListener)} to set a
     * {@link KitApiClient.OnConnectionFailedListener} object.
     */
    public static final class KitApiClientBuilder {
        /**
         * Null when the builder got a null context. build passes it to KitApiClientImpl unchanged.
         */
        private final Context context;
        private KitApiClient.ConnectionCallbacks connectionCallbacks;
        private KitApiClient.OnConnectionFailedListener connectionFailedListener;

        /**
         * Create a KitApiClientBuilder object based on the host app's context.
         *
         * @param context host app context
         */
        public KitApiClientBuilder(Context context) {
            if (context == null) {
                this.context = null;
            } else {
                // Keeps the application context rather than the given one, so a built client does
                // not hold on to a short-lived Activity.
                this.context = context.getApplicationContext();
            }
        }

        /**
         * Set a callback object that processes connections or disconnections.
         *
         * @param listener a {@link KitApiClient.ConnectionCallbacks} object
         * @return KitApiClientBuilder current object
         */
        public KitApiClientBuilder setConnectionCallbacks(KitApiClient.ConnectionCallbacks listener) {
            // The setters reject null, but a setter that is never called leaves its field null,
            // and build then hands null to the client.
            Preconditions.requireNonNull(listener, "listener must not be null.");
            this.connectionCallbacks = listener;
            return this;
        }

        /**
         * Set the failure processing listener.
         *
         * @param listener a {@link KitApiClient.OnConnectionFailedListener} object
         * @return KitApiClientBuilder current object
         */
        public KitApiClientBuilder setConnectionFailedListener(KitApiClient.OnConnectionFailedListener listener) {
            Preconditions.requireNonNull(listener, "listener must not be null.");
            this.connectionFailedListener = listener;
            return this;
        }

        /**
         * Create a KitApiClient object.
         *
         * @return KitApiClient
         */
        public KitApiClient build() {
            // Every call creates a new client. Reusing the builder gives clients that share the
            // same listener objects.
            KitApiClientImpl kitClient = new KitApiClientImpl(context);
            kitClient.setConnectionCallbacks(connectionCallbacks);
            kitClient.setConnectionFailedListener(connectionFailedListener);
            return kitClient;
        }
    }

    public abstract IKitAIDLInvoke getService();

    /**
     * This context is separate from the one the builder captured.
     */
    public abstract void connect(Context context);

    public abstract void disconnect();

    public abstract boolean isConnecting();

    public abstract void setConnectionCallbacks(KitApiClient.ConnectionCallbacks connectionCallbacks);

    public abstract void setConnectionFailedListener(KitApiClient.OnConnectionFailedListener connectionFailedListener);

    /**
     * Results of these lookups arrive later through KitCallback, not as return values.
     */
    public abstract void getKitVersionTable(String packageName, KitCallback callback);

    public abstract void getPermissionList(String packageName, int version, String appId, KitCallback callback);

    public abstract void checkAuthorizedSignature(int version, KitCallback callback);

    @Override
    public abstract boolean isConnected();
}
