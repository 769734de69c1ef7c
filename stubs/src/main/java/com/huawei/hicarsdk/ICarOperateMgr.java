/*
 * Stand-in for the car SDK's operate-manager binder interface, which a media or card app serves (not rebuilt). A
 * remote service can't be reached through it: Stub.asInterface gives the interface only for a binder of this
 * process, and null for any other.
 */
package com.huawei.hicarsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface ICarOperateMgr extends IInterface {
    boolean keepConnect() throws RemoteException;

    void callBack(String actionName, Bundle bundle) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements ICarOperateMgr {
        private static final String DESCRIPTOR = "com.huawei.hicarsdk.ICarOperateMgr";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static ICarOperateMgr asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICarOperateMgr ? (ICarOperateMgr) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
