/*
 * Stand-in for the maker's plug-in manager: the answer of a cloud plug-in query. A remote service can't be reached through it: Stub.asInterface
 * gives the interface only for a binder of this process, and null for any other.
 */
package com.huawei.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface.
 */
public interface IPluginQueryCallback extends IInterface {
    void onResult(int code, List<CloudPluginInfo> plugins) throws RemoteException;

    void onStatus(int code, int status, String message) throws RemoteException;

    /**
     * Local side of the interface.
     */
    abstract class Stub extends Binder implements IPluginQueryCallback {
        private static final String DESCRIPTOR = "com.huawei.pluginmanager.IPluginQueryCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder.
         *
         * @param binder the binder
         * @return the interface when the binder is local, else null
         */
        public static IPluginQueryCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPluginQueryCallback ? (IPluginQueryCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
