/*
 * Defines a binder interface with three calls, sendCommand, log and getVersionCode, together with
 * both ends of its wire format. asInterface gives a caller the local Stub when the binder lives in
 * the same process and otherwise wraps it in a Proxy. The Proxy writes the interface token and
 * arguments into a Parcel and makes a blocking transact call. The Stub's onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method and writes a
 * no-exception marker followed by the int result, which the Proxy reads back. Transaction codes
 * and argument order must match on both sides.
 */
package com.huawei.dis.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDirectiveInteractionService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDirectiveInteractionService {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface; both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.dis.service.IDirectiveInteractionService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; a Proxy and Stub built with different
         * offsets would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_sendCommand = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_log = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getVersionCode = Binder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Convert an IBinder to an Service interface.
         */
        public static IDirectiveInteractionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the Stub itself only when the binder was created in this
            // process, so a same-process call skips parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDirectiveInteractionService) {
                return (IDirectiveInteractionService) iin;
            }
            return new IDirectiveInteractionService.Stub.Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without requiring an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int messageType = data.readInt();
                    String message = data.readString();
                    // A null binder from the caller yields a null callback, which reaches
                    // sendCommand unchanged.
                    IDisCallback callback =
                            IDisCallback.Stub.asInterface(data.readStrongBinder());
                    int result = this.sendCommand(messageType, message, callback);
                    // Written before the result because the Proxy calls readException first and
                    // readInt second.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_log: {
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    int result = this.log(message);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVersionCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Remote IPC proxy class.
         */
        private static class Proxy implements IDirectiveInteractionService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public int sendCommand(int messageType, String data, IDisCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(messageType);
                    _data.writeString(data);
                    // The order type, data, callback binder must match the reads in onTransact; a
                    // null callback is sent as a null binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // remote onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    // Rethrows an exception the remote side reported in the reply, so _result is
                    // read only after a clean reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int log(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_log, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVersionCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersionCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy, so it can be parceled
                // again or compared with other binders.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Obtains the version code.
     *
     * @return DIS Version Code.
     * @throws RemoteException
     */
    int getVersionCode() throws RemoteException;

    /**
     * Sends the log to DIS.
     *
     * @param data DisLog format data to report logs to DIS.
     * @return the report result.
     * @throws RemoteException
     */
    int log(String data) throws RemoteException;

    /**
     * Sends the command to DIS.
     *
     * @param messageType message type.
     * @param data message data.
     * @param callback callback{@link IDisCallback}.
     * @return the send result.
     * @throws RemoteException
     */
    int sendCommand(int messageType, String data, IDisCallback callback) throws RemoteException;
}
