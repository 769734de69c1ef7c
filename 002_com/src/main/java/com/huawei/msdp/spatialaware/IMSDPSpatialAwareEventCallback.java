/*
 * Binder interface through which the service delivers lists of spatial events to the client's
 * onLocationChanged. The Stub receiver unparcels a typed list with HwMSDPSpatialEvent.CREATOR and
 * calls its own implementation. The EventCallbackProxy sender parcels the list and transacts.
 * asInterface returns the local Stub in-process or a proxy for a remote binder.
 */
package com.huawei.msdp.spatialaware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMSDPSpatialAwareEventCallback extends IInterface {
    abstract class Stub extends Binder implements IMSDPSpatialAwareEventCallback {
        private static final String DESCRIPTOR = "com.huawei.msdp.spatialaware.IMSDPSpatialAwareEventCallback";

        static final int TRANSACTION_onLocationChanged = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMSDPSpatialAwareEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // queryLocalInterface returns non-null only for a binder in this process, so local
            // callers get the Stub itself and no parceling happens.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IMSDPSpatialAwareEventCallback)) {
                return (IMSDPSpatialAwareEventCallback) queryLocalInterface;
            }
            return new EventCallbackProxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLocationChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds each event through CREATOR in the order
                    // written. A null list sent by writeTypedList arrives as null, not as an empty
                    // list.
                    onLocationChanged(data.createTypedArrayList(HwMSDPSpatialEvent.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class EventCallbackProxy implements IMSDPSpatialAwareEventCallback {
            private IBinder mRemote;

            EventCallbackProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onLocationChanged(List<HwMSDPSpatialEvent> eventInform) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the count and then each event through its
                    // writeToParcel; a null list is written as -1.
                    data.writeTypedList(eventInform);
                    // Synchronous transact: the sender waits until the receiver returns, and
                    // readException rethrows what the receiver reported.
                    mRemote.transact(TRANSACTION_onLocationChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onLocationChanged(List<HwMSDPSpatialEvent> eventInform) throws RemoteException;
}
