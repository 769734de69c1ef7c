/*
 * Sends one optional Bundle to an implementer through Binder, possibly across processes. Proxy
 * writes the interface token and a null-marked Bundle and sends transaction 1. Stub checks the
 * token, reads the Bundle back the same way and calls onExecuteCallback. ParcelHelper keeps writer
 * and reader in step.
 */
package com.huawei.draleria;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {
    String DESCRIPTOR = "com.huawei.draleria.ITaskCallback";

    public static class ParcelHelper {
        static <T extends Parcelable> void writeParcelable(Parcel reply, T parcelable, int writeFlags) {
            writeNullableParcelable(reply, parcelable, writeFlags);
        }

        static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
            return readNullableParcelable(data, creator);
        }

        /**
         * Writes an int marker before the payload: 1 followed by the object's own fields, or a
         * lone 0 for null.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel reply, T parcelable, int writeFlags) {
            if (parcelable != null) {
                reply.writeInt(1);
                parcelable.writeToParcel(reply, writeFlags);
                return;
            }
            reply.writeInt(0);
        }

        private static <T> T readNullableParcelable(Parcel data, Parcelable.Creator<T> creator) {
            // Any nonzero marker means a payload follows, so the marker must be read before the
            // Bundle fields.
            if (data.readInt() != 0) {
                return creator.createFromParcel(data);
            }
            return null;
        }
    }

    void onExecuteCallback(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ITaskCallback {
        static final int TRANSACTION_onExecuteCallback = 1;

        public Stub() {
            attachInterface(this, ITaskCallback.DESCRIPTOR);
        }

        /**
         * If the binder is in this process and is attached under the descriptor, the object itself
         * is returned and calls stay direct; otherwise a Proxy marshals them.
         */
        public static ITaskCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(ITaskCallback.DESCRIPTOR);
            if (iface == null || !(iface instanceof ITaskCallback)) {
                return new Proxy(obj);
            }
            return (ITaskCallback) iface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must start with the interface token, and enforceInterface
            // throws on a mismatch; other codes skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ITaskCallback.DESCRIPTOR);
            }
            // Code 1598968902 gets only the descriptor string in reply.
            if (code == 1598968902) {
                reply.writeString(ITaskCallback.DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // A Bundle sent as null arrives here as null.
                onExecuteCallback(ParcelHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements ITaskCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.draleria.ITaskCallback
            public void onExecuteCallback(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITaskCallback.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, bundle, 0);
                    // Flags 0 make this call block until the Stub replies; readException then
                    // rethrows any exception recorded on the far side.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
