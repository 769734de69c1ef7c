/*
 * Stand-in for the maker's decision service: the listener it notifies. A remote service can't be reached through it: Stub.asInterface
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
public interface SubscribeDecisionListener extends IInterface {
    void onNotify(String type, Map result) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements SubscribeDecisionListener {
        private static final String DESCRIPTOR = "com.huawei.common.service.SubscribeDecisionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static SubscribeDecisionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SubscribeDecisionListener ? (SubscribeDecisionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
