/*
 * Binder interface that carries device data from the service back to the client. Stub is the
 * receiving side: it registers itself under DESCRIPTOR and turns TRANSACTION_onData into a call to
 * its own onData. DataCallbackProxy is the sending side: it writes the same fields into a Parcel
 * and transacts. asInterface picks between them, returning the local Stub for a binder in this
 * process and a proxy otherwise.
 */
package com.huawei.msdp.spatialaware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMSDPSpatialAwareDataCallback extends IInterface {
    abstract class Stub extends Binder implements IMSDPSpatialAwareDataCallback {
        private static final String DESCRIPTOR = "com.huawei.msdp.spatialaware.IMSDPSpatialAwareDataCallback";

        /**
         * The only method code; FIRST_CALL_TRANSACTION is the first value the binder framework
         * leaves for user-defined calls.
         */
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMSDPSpatialAwareDataCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // A binder in this process answers with its own Stub, so in-process callers skip
            // parceling; a remote binder yields null and is wrapped in a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IMSDPSpatialAwareDataCallback)) {
                return (IMSDPSpatialAwareDataCallback) queryLocalInterface;
            }
            return new DataCallbackProxy(iBinder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onData:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a presence int first, where nonzero means a device follows and zero
                    // gives null, then the byte array, matching the proxy's write order.
                    onData(data.readInt() != 0 ? HwMSDPDevice.CREATOR.createFromParcel(data) : null, data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class DataCallbackProxy implements IMSDPSpatialAwareDataCallback {
            private IBinder mRemote;

            DataCallbackProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onData(HwMSDPDevice deviceId, byte[] dataBuffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceId != null) {
                        data.writeInt(1);
                        deviceId.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeByteArray(dataBuffer);
                    // Flags 0 makes the call synchronous, so it waits until the receiver's onData
                    // returns; readException then rethrows any exception the receiver wrote.
                    mRemote.transact(TRANSACTION_onData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onData(HwMSDPDevice deviceId, byte[] dataBuffer) throws RemoteException;
}
