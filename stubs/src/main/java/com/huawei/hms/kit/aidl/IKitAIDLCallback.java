/*
 * Stand-in for the maker's kit service: the callback of an asynchronous call. A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.hms.kit.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IKitAIDLCallback extends IInterface {
    void call(KitDataBuffer kitDataBuffer) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IKitAIDLCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.kit.aidl.IKitAIDLCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IKitAIDLCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKitAIDLCallback ? (IKitAIDLCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
