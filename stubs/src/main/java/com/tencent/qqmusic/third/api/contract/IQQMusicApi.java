/*
 * Stand-in for the music app's client API (outside code that no registry serves): the interface
 * that the music app's API service hands to a bound client. In-process binder only: asInterface
 * answers the binder of a service in the same process, as the stand-in music app is.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The music app's API: named calls with a Bundle of parameters, and events.
 */
public interface IQQMusicApi extends IInterface {
    /**
     * Runs a call and answers at once
     *
     * @param action the call's name
     * @param params its parameters, may be null
     * @return the answer: "code", and "data" where the call returns data
     * @throws RemoteException when the service is gone
     */
    Bundle execute(String action, Bundle params) throws RemoteException;

    /**
     * Runs a call and answers through the callback
     *
     * @param action the call's name
     * @param params its parameters
     * @param callback gets the answer
     * @throws RemoteException when the service is gone
     */
    void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException;

    /**
     * Registers a listener for the named events
     *
     * @param events event names
     * @param listener the listener
     * @throws RemoteException when the service is gone
     */
    void registerEventListener(List<String> events, IQQMusicApiEventListener listener) throws RemoteException;

    /**
     * Removes a listener from the named events
     *
     * @param events event names
     * @param listener the listener
     * @throws RemoteException when the service is gone
     */
    void unregisterEventListener(List<String> events, IQQMusicApiEventListener listener) throws RemoteException;

    /**
     * Binder side of the API
     */
    abstract class Stub extends Binder implements IQQMusicApi {
        private static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The API behind a binder
         *
         * @param binder the binder the service returned
         * @return the API, or null when the binder holds none
         */
        public static IQQMusicApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IQQMusicApi ? (IQQMusicApi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
