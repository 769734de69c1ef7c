/*
 * Stand-in for the maker's plug-in manager: state of a plug-in update. A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface.
 */
public interface IPluginUpdateStateListener extends IInterface {
    void onStatus(int code, int status, String message) throws RemoteException;

    void onProgress(int taskId, int percent) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IPluginUpdateStateListener {
        private static final String DESCRIPTOR = "com.huawei.pluginmanager.IPluginUpdateStateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IPluginUpdateStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPluginUpdateStateListener ? (IPluginUpdateStateListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
