/*
 * Binder interface that carries one result callback, an int code plus a message, across processes.
 * On the calling side a remote binder is wrapped in Proxy, which marshals the call as transaction
 * 1. On the receiving side an implementation extends Stub, whose onTransact unpacks the same
 * fields and invokes onResult. asInterface chooses between the two, so a caller in the same
 * process calls the implementation directly.
 */
package com.huawei.draleria.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteDeviceCallBack extends IInterface {
    String DESCRIPTOR = "com.huawei.draleria.callback.IRemoteDeviceCallBack";

    void onResult(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDeviceCallBack {
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, IRemoteDeviceCallBack.DESCRIPTOR);
        }

        public static IRemoteDeviceCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IRemoteDeviceCallBack.DESCRIPTOR);
            if (iin == null || !(iin instanceof IRemoteDeviceCallBack)) {
                return new Proxy(obj);
            }
            return (IRemoteDeviceCallBack) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must carry this descriptor as their interface token, which
            // Proxy writes first.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IRemoteDeviceCallBack.DESCRIPTOR);
            }
            // The interface-query transaction is answered with the descriptor itself instead of
            // being dispatched.
            if (code == 1598968902) {
                reply.writeString(IRemoteDeviceCallBack.DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads must match Proxy's write order: the int code first, then the message.
                onResult(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IRemoteDeviceCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onResult(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDeviceCallBack.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    // Flags 0 make this a blocking two-way call; readException then rethrows any
                    // exception the receiver reported.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
