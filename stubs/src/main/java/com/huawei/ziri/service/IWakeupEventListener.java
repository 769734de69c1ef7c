/*
 * Stand-in for the maker's wake-up service: the listener it notifies. A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.ziri.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IWakeupEventListener extends IInterface {
    void onInit() throws RemoteException;

    void onWakeup(boolean isSucceed, String extraInfo) throws RemoteException;

    void onError(int errorCode, String errorDesc) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IWakeupEventListener {
        private static final String DESCRIPTOR = "com.huawei.ziri.service.IWakeupEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IWakeupEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWakeupEventListener ? (IWakeupEventListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
