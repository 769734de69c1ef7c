/*
 * Binder interface through which a single HwMSDPSpatialMessage, or null, reaches the client's
 * onMessage. Stub reads the call on the receiving side and MessageCallbackProxy writes it on the
 * sending side. asInterface chooses the Stub in-process or the proxy for a remote binder. Both
 * ends must use the same DESCRIPTOR, which enforceInterface checks on every incoming call.
 */
package com.huawei.msdp.spatialaware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMSDPSpatialAwareMessageCallback extends IInterface {
    abstract class Stub extends Binder implements IMSDPSpatialAwareMessageCallback {
        private static final String DESCRIPTOR = "com.huawei.msdp.spatialaware.IMSDPSpatialAwareMessageCallback";

        /**
         * The only method code here. It has the same value as the codes of the other callback
         * interfaces, and each Stub dispatches only on its own binder.
         */
        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMSDPSpatialAwareMessageCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IMSDPSpatialAwareMessageCallback)) {
                return (IMSDPSpatialAwareMessageCallback) queryLocalInterface;
            }

            // Any binder that is not a local Stub of this interface, including one in another
            // process, is wrapped so that onMessage calls become transactions.
            return new MessageCallbackProxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // The presence int tells a null message from a real one; only a nonzero flag
                    // makes CREATOR read the message's type int.
                    onMessage(data.readInt() != 0 ? HwMSDPSpatialMessage.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class MessageCallbackProxy implements IMSDPSpatialAwareMessageCallback {
            private IBinder mRemote;

            MessageCallbackProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onMessage(HwMSDPSpatialMessage message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the message's fields, or only 0 for null, matching the
                    // order the Stub reads.
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Waits until the receiver's onMessage finishes; readException then raises any
                    // exception the receiver wrote.
                    mRemote.transact(TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onMessage(HwMSDPSpatialMessage message) throws RemoteException;
}
