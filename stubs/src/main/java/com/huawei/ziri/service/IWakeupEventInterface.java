/*
 * Stand-in for the maker's wake-up service (not rebuilt). A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.ziri.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IWakeupEventInterface extends IInterface {
    void initWakeupEventListener(String clientId, Intent intent, IWakeupEventListener listener, IBinder token) throws RemoteException;

    void recycle(String clientId, String packageName) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IWakeupEventInterface {
        private static final String DESCRIPTOR = "com.huawei.ziri.service.IWakeupEventInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IWakeupEventInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWakeupEventInterface ? (IWakeupEventInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
