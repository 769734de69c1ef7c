package com.huawei.hiai.dm.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the dialog service: a dialog, answered through its callback, or an
 * event.
 */
public interface IDmService extends IInterface {
    void doDialog(String request, IDmServiceCallback callback) throws RemoteException;

    void doEvent(String event) throws RemoteException;

    /**
     * The local side of the service; a remote one is reached through {@link #asInterface}.
     */
    abstract class Stub extends Binder implements IDmService {
        private static final String DESCRIPTOR = "com.huawei.hiai.dm.interfaces.IDmService";
        static final int TRANSACTION_doDialog = 1;
        static final int TRANSACTION_doEvent = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDmService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IDmService) {
                return (IDmService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doDialog:
                    data.enforceInterface(DESCRIPTOR);
                    doDialog(data.readString(), IDmServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_doEvent:
                    data.enforceInterface(DESCRIPTOR);
                    doEvent(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDmService {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void doDialog(String request, IDmServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_doDialog, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void doEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    mRemote.transact(TRANSACTION_doEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
