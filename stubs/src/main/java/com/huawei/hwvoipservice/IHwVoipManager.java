/*
 * Stand-in for the maker's VoIP service (not rebuilt). A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.hwvoipservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IHwVoipManager extends IInterface {
    String getCommunicationId() throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IHwVoipManager {
        private static final String DESCRIPTOR = "com.huawei.hwvoipservice.IHwVoipManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IHwVoipManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwVoipManager ? (IHwVoipManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
