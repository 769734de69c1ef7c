/*
 * Defines a Binder interface through which a client sends Intent events to a settings service and
 * registers or unregisters callback objects. Callers get an implementation from Stub.asInterface.
 * In the service's own process that is the Stub itself. Elsewhere it is a proxy that writes each
 * call into a Parcel and sends it under a numeric transaction code. The Stub's onTransact reads
 * the same layout back in the same order and dispatches to the abstract methods the service
 * implements. The nested helper encodes an optional Parcelable as a presence flag followed by its
 * contents.
 */
package com.huawei.hivoice;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISettingsService extends IInterface {
    /**
     * Written as the interface token ahead of every call's arguments and checked in onTransact, so
     * both sides must carry the identical string or the receiving side rejects the call.
     */
    String DESCRIPTOR = "com.huawei.hivoice.ISettingsService";

    void handleEvent(Intent intent) throws RemoteException;

    void registerCallback(ISettingsServiceCallback iSettingsServiceCallback) throws RemoteException;

    void unregisterCallback(ISettingsServiceCallback iSettingsServiceCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements ISettingsService {
        /**
         * The proxy methods pass these codes as literals, so changing a number here also means
         * changing the matching transact call and onTransact case.
         */
        static final int TRANSACTION_handleEvent = 3;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;

        private static class ISettingsServiceProxy implements ISettingsService {
            private IBinder remote;

            ISettingsServiceProxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * With flags 0 the call blocks until the service replies. readException rethrows here
             * any exception the service reported, and the finally block recycles both parcels even
             * when transact throws.
             */
            public void registerCallback(ISettingsServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISettingsService.DESCRIPTOR);
                    // A null callback goes out as a null binder, and on the receiving side
                    // asInterface turns it back into null.
                    _data.writeStrongInterface(callback);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(ISettingsServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISettingsService.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void handleEvent(Intent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISettingsService.DESCRIPTOR);
                    // A null Intent is sent as a lone 0 flag, so the service's handleEvent
                    // receives null.
                    ISettingsServiceParcelHelper.writeNullableParcelable(_data, event, 0);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it and asInterface skips the proxy.
            attachInterface(this, ISettingsService.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local Stub when the binder lives in this process
         * and implements the interface. Otherwise it returns a new proxy on each call.
         */
        public static ISettingsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ISettingsService.DESCRIPTOR);
            if (iin == null || !(iin instanceof ISettingsService)) {
                return new ISettingsServiceProxy(obj);
            }
            return (ISettingsService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, and enforceInterface
            // throws if it differs. System codes such as INTERFACE_TRANSACTION are answered
            // without reading one.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ISettingsService.DESCRIPTOR);
            }
            // Arguments are read in the order the proxy wrote them, and writeNoException after the
            // method returns gives the proxy's readException a success status.
            switch (code) {
                case 1:
                    registerCallback(ISettingsServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    unregisterCallback(ISettingsServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    handleEvent(ISettingsServiceParcelHelper.readNullableParcelable(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(ISettingsService.DESCRIPTOR);
                    return true;
                // Unrecognised codes go to Binder, which handles its own system transactions.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public static class ISettingsServiceParcelHelper {
        /**
         * Writes 1 then the object's fields, or 0 alone for null. For example, a null Intent costs
         * a single int.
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
         * Any nonzero flag means an object follows, so this must pair with writeNullableParcelable
         * for the flag and payload to line up.
         */
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
