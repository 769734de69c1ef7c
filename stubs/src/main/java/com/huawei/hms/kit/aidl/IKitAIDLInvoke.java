/*
 * Stand-in for the maker's kit service (not rebuilt): asynchronous calls. A remote service can't be reached through it: Stub.asInterface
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
public interface IKitAIDLInvoke extends IInterface {
    void kitAsyncCall(KitDataBuffer request, IKitAIDLCallback callback) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IKitAIDLInvoke {
        private static final String DESCRIPTOR = "com.huawei.hms.kit.aidl.IKitAIDLInvoke";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IKitAIDLInvoke asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKitAIDLInvoke ? (IKitAIDLInvoke) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
