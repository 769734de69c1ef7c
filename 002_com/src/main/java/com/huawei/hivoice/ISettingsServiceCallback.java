/*
 * Defines the Binder callback through which the settings service returns results to a client as a
 * Bundle. The client subclasses Stub and hands it over through ISettingsService.registerCallback.
 * The service side turns the received binder into this interface with asInterface and calls
 * onResult, which sends the Bundle under transaction code 1. The Stub checks the interface token,
 * rebuilds the Bundle, possibly null, and invokes the client's onResult.
 */
package com.huawei.hivoice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISettingsServiceCallback extends IInterface {
    String DESCRIPTOR = "com.huawei.hivoice.ISettingsServiceCallback";

    void onResult(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ISettingsServiceCallback {
        /**
         * The proxy's onResult passes this number as a literal, so both must stay equal.
         */
        static final int TRANSACTION_onResult = 1;

        private static class ISettingsServiceCallbackProxy implements ISettingsServiceCallback {
            private IBinder remote;

            ISettingsServiceCallbackProxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Flags 0 make this a blocking call, so the caller waits until the client's onResult
             * returns. Exceptions reported by the client are rethrown by readException.
             */
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISettingsServiceCallback.DESCRIPTOR);
                    // A null Bundle is encoded as a single 0 int and arrives as null.
                    ISettingsServiceCallbackParcelHelper.writeNullableParcelable(_data, result, 0);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Makes queryLocalInterface return this object when the caller is in the same process,
            // so no parcel round trip happens there.
            attachInterface(this, ISettingsServiceCallback.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from another process, or one whose local interface
         * is of another type, is wrapped in a new proxy.
         */
        public static ISettingsServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ISettingsServiceCallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof ISettingsServiceCallback)) {
                return new ISettingsServiceCallbackProxy(obj);
            }
            return (ISettingsServiceCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to call codes in the user range, and a mismatched token
            // makes enforceInterface throw before onResult runs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ISettingsServiceCallback.DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    onResult(ISettingsServiceCallbackParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor alone, with no status header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(ISettingsServiceCallback.DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public static class ISettingsServiceCallbackParcelHelper {
        /**
         * Flag 1 followed by the Bundle's contents, or 0 alone when the value is null.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int flag) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flag);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Returns null when the flag is 0. Otherwise it hands the rest of the parcel to the
         * creator, which must match the type that was written.
         */
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
