package com.huawei.hiai.dm.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder through which the dialog service hands its response back.
 */
public interface IDmServiceCallback extends IInterface {
    void onDmResponse(String response) throws RemoteException;

    /**
     * The local side of the callback; a remote one is reached through {@link #asInterface}.
     */
    abstract class Stub extends Binder implements IDmServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.dm.interfaces.IDmServiceCallback";
        static final int TRANSACTION_onDmResponse = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDmServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IDmServiceCallback) {
                return (IDmServiceCallback) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onDmResponse) {
                data.enforceInterface(DESCRIPTOR);
                onDmResponse(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDmServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDmResponse(String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(response);
                    mRemote.transact(TRANSACTION_onDmResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
