/*
 * Defines a Binder interface with three calls, callBack, query and disconnect, and the code that
 * carries them between processes. asInterface hands back the implementing object itself when it
 * lives in the same process; otherwise it hands back a BinderProxy. The proxy writes the interface
 * token and arguments into a Parcel, sends them under a transaction code and reads the reply. On
 * the receiving side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the subclass's method and writes the reply, with ParcelHelper encoding each nullable
 * Bundle.
 */
package com.huawei.hicarsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICarCallback extends IInterface {
    /**
     * onTransact and the proxy repeat this text as literals rather than using the field. Every
     * copy, including the other process's copy, must stay identical, or enforceInterface rejects
     * the call.
     */
    public static final String DESCRIPTOR = "com.huawei.hicarsdk.ICarCallback";

    void callBack(String str, Bundle bundle) throws RemoteException;

    void disconnect() throws RemoteException;

    Bundle query(String str, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ICarCallback {
        /**
         * onTransact and the proxy methods use the bare numbers 1, 2 and 3. These fields must stay
         * equal to those numbers and to the numbering on the other side, where query is 2 and
         * disconnect is 3.
         */
        static final int TRANSACTION_callBack = 1;
        static final int TRANSACTION_disconnect = 3;
        static final int TRANSACTION_query = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers skip marshalling.
            attachInterface(this, "com.huawei.hicarsdk.ICarCallback");
        }

        public static ICarCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.hicarsdk.ICarCallback");
            // For a binder from another process the local lookup returns null. A local object that
            // is not an ICarCallback also falls back to a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICarCallback)) {
                return new BinderProxy(iBinder);
            }
            return (ICarCallback) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION must carry the
            // token; a mismatch makes enforceInterface throw.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.huawei.hicarsdk.ICarCallback");
            }
            // INTERFACE_TRANSACTION lies above that range, so it skips the token check. It is answered with
            // the bare descriptor and no exception header.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            // Codes other than 1, 2 and 3 fall through to Binder's default
                            // handling.
                            return super.onTransact(code, data, reply, flags);
                        }
                        disconnect();
                        reply.writeNoException();
                        return true;
                    }
                    // Arguments are read in the order the proxy writes them: the string first,
                    // then the flag-prefixed Bundle. The result follows the no-exception header
                    // and is written with flag 1, the return-value write flag.
                    Bundle query = query(data.readString(), (Bundle) ParcelHelper.readNullableValue(data, Bundle.CREATOR));
                    reply.writeNoException();
                    ParcelHelper.writeNullableValue(reply, query, 1);
                    return true;
                }
                callBack(data.readString(), (Bundle) ParcelHelper.readNullableValue(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
            reply.writeString("com.huawei.hicarsdk.ICarCallback");
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class BinderProxy implements ICarCallback {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            BinderProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void callBack(String str, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hicarsdk.ICarCallback");
                    data.writeString(str);
                    ParcelHelper.writeNullableValue(data, bundle, 0);
                    // Flags 0 make this a blocking two-way call. readException rethrows any
                    // exception the remote side wrote in place of the no-exception header.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hicarsdk.ICarCallback");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle query(String str, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hicarsdk.ICarCallback");
                    data.writeString(str);
                    ParcelHelper.writeNullableValue(data, bundle, 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The Bundle is read only after readException has consumed the header; a 0
                    // flag yields null.
                    return (Bundle) ParcelHelper.readNullableValue(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    static class ParcelHelper {
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A null value is encoded as the single int 0, and a non-null one as int 1 followed by
            // its own fields. For example, a null Bundle reads back as 0 and returns null without
            // calling the creator.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        static Object readNullableValue(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        static void writeNullableValue(Parcel parcel, Parcelable parcelable, int i) {
            writeNullableParcelable(parcel, parcelable, i);
        }
    }
}
