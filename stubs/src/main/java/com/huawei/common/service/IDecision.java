/*
 * Stand-in for the maker's decision service (an on-device engine that is not rebuilt). A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

/**
 * Binder interface.
 */
public interface IDecision extends IInterface {
    void executeEvent(Map args, Object callback) throws RemoteException;

    int insertBusinessData(Map businessData) throws RemoteException;

    int removeBusinessData(String category, String id) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IDecision {
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IDecision asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDecision ? (IDecision) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
