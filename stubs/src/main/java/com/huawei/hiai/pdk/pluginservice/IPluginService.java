/*
 * Stand-in for the binder interface of the device's AI engine host (outside code that no registry
 * serves): the service that hands out the binder of one of its engine plug-ins. In-process binder
 * only: asInterface answers the binder of a service in the same process.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The engine host.
 */
public interface IPluginService extends IInterface {
    /**
     * The binder of the plug-in that a flag names
     *
     * @param pluginFlag the plug-in
     * @return its binder, or null when the host holds no such plug-in
     * @throws RemoteException when the host is gone
     */
    IBinder getSplitBinder(int pluginFlag) throws RemoteException;

    /**
     * Binder side of the host
     */
    abstract class Stub extends Binder implements IPluginService {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginservice.IPluginService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The host behind a binder
         *
         * @param binder the binder of the host's service
         * @return the host, or null when the binder is none
         */
        public static IPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPluginService ? (IPluginService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
