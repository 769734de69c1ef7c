/*
 * Stand-in for the maker's nearby-connection SDK: what the app's nearby service provides. A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.nearbysdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface INearbyProvider extends IInterface {
    IInternalSocketListener getSocketListener() throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements INearbyProvider {
        private static final String DESCRIPTOR = "com.huawei.nearbysdk.INearbyProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static INearbyProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INearbyProvider ? (INearbyProvider) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
