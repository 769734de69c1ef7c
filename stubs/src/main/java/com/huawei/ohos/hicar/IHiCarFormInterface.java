/*
 * Stand-in for the car form service of the maker's other OS (not rebuilt). A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.ohos.hicar;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IHiCarFormInterface extends IInterface {
    void onParkInfoChanged(Bundle info, byte[] picture) throws RemoteException;

    void onParkInfoCleared() throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IHiCarFormInterface {
        private static final String DESCRIPTOR = "com.huawei.ohos.hicar.IHiCarFormInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IHiCarFormInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHiCarFormInterface ? (IHiCarFormInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
