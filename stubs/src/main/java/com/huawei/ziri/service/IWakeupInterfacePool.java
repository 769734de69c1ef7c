/*
 * Stand-in for the maker's wake-up service (not rebuilt): its interfaces by number. A remote service can't be reached through it: Stub.asInterface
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
public interface IWakeupInterfacePool extends IInterface {
    IBinder getInterface(int type) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IWakeupInterfacePool {
        private static final String DESCRIPTOR = "com.huawei.ziri.service.IWakeupInterfacePool";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IWakeupInterfacePool asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWakeupInterfacePool ? (IWakeupInterfacePool) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
