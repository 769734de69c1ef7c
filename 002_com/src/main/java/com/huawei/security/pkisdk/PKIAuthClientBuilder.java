package com.huawei.security.pkisdk;

import android.util.Log;

/**
 * This class implements builder for calling certificate service.
 */
public class PKIAuthClientBuilder {
    private static final String TAG = "PKIAuthClientBuilder";

    private PKIAuthClient client;

    /**
     * Loads the implementation by class name. If that fails, the error is only logged and client
     * stays null.
     */
    private PKIAuthClientBuilder() {
        try {
            final String className = "com.huawei.security.pkisdk.PKIAuthClientImpl";
            Class<?> pkiAuthClientClass = Class.forName(className);
            Object object = pkiAuthClientClass.newInstance();
            if (object instanceof PKIAuthClient) {
                client = (PKIAuthClient) object;
                Log.i(TAG, "PKIAuthClient: install success.");
            } else {
                Log.e(TAG, "PKIAuthClient: install failed.");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "PKIAuthClient: no found.");
        } catch (IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "PKIAuthClient: can not access.");
        }
    }

    /**
     * Get an instance of builder
     *
     * @return Instance of builder
     */
    static PKIAuthClientBuilder getInstance() {
        // The holder class is initialized on the first call, which creates the single builder
        // lazily and thread-safely.
        return InstanceHolder.instance;
    }

    /**
     * Get an instance of PKIAuthClient.
     *
     * @return Instance of PKIAuthClient
     */
    public PKIAuthClient getClient() {
        // Null when the implementation could not be loaded or created.
        return client;
    }

    /**
     * Holder for building object.
     */
    private static class InstanceHolder {
        private static PKIAuthClientBuilder instance = new PKIAuthClientBuilder();
    }
}
