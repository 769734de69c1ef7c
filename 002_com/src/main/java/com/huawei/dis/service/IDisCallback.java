/*
 * Defines a one-method binder callback, onResult, through which a remote side delivers a message
 * type, a result code and a result string. asInterface returns the local Stub when the binder
 * belongs to this process and a Proxy otherwise. The Proxy parcels the three values after the
 * interface token and transacts; the Stub's onTransact reads them in the same order and calls
 * onResult.
 */
package com.huawei.dis.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDisCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDisCallback{
        private static final String DESCRIPTOR = "com.huawei.dis.service.IDisCallback";
        /**
         * The only call code; a Proxy and Stub built with a different offset would not dispatch
         * onResult.
         */
        static final int TRANSACTION_onResult = Binder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Convert an IBinder to an Service interface.
         */
        public static IDisCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDisCallback) {
                return (IDisCallback) iin;
            }
            return new IDisCallback.Stub.Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    int messageType = data.readInt();
                    int resultCode = data.readInt();
                    String result = data.readString();
                    this.onResult(messageType, resultCode, result);
                    // The reply carries only the exception status, which the Proxy checks with
                    // readException.
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDisCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onResult(int messageType, int code, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The order int, int, string must match the reads in onTransact; a null data
                // string is allowed.
                try {_data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(messageType);
                    _data.writeInt(code);
                    _data.writeString(data);
                    // Flags 0 make the caller wait until the receiving side's onResult has
                    // returned.
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void onResult(int messageType, int code, String result) throws RemoteException;
}
