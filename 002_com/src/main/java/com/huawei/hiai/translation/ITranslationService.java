/*
 * Defines a Binder contract with two calls: one returns a per-key ITranslationInterface binder,
 * and the other releases that binder by key. Callers turn an IBinder into this interface with
 * Stub.asInterface. When the binder lives in the same process, that call returns the local object;
 * otherwise it wraps the binder in a Proxy that marshals each call into a Parcel. On the serving
 * side, Stub.onTransact reads the same layout (interface token, then one string) and dispatches to
 * the implementation. A process-wide default implementation can be set once, and a Proxy falls
 * back to it when a transaction returns false.
 */
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslationService extends IInterface {
    ITranslationInterface getInterface(String translationKey) throws RemoteException;

    void releaseInterface(String translationKey) throws RemoteException;

    public static abstract class Stub extends Binder implements ITranslationService {
        /**
         * The Proxy writes this as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationService";
        /**
         * Proxy and onTransact use the literals 1 and 2 rather than these constants, so the values
         * here and those literals must stay in step.
         */
        static final int TRANSACTION_getInterface = 1;
        static final int TRANSACTION_releaseInterface = 2;

        private static class Proxy implements ITranslationService {
            /**
             * Shared by every Proxy, set only through Stub.setDefaultImpl, and read only when
             * transact returns false.
             */
            public static ITranslationService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public ITranslationInterface getInterface(String regex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(regex);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is set, is the call rerouted locally. Otherwise
                    // readException rethrows any exception the server wrote before the result is
                    // read.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ITranslationInterface _result = ITranslationInterface.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    return Stub.getDefaultImpl().getInterface(regex);
                } finally {
                    // Parcels come from a pool, so both are recycled on every path, including when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void releaseInterface(String regex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(regex);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().releaseInterface(regex);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor that is not an ITranslationService
            // is still wrapped in a Proxy rather than cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITranslationService)) {
                return new Proxy(iBinder);
            }
            return (ITranslationService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                ITranslationInterface translationInterface = getInterface(data.readString());
                reply.writeNoException();
                // A null result from getInterface is written as a null binder rather than being
                // dereferenced.
                reply.writeStrongBinder(translationInterface != null ? translationInterface.asBinder() : null);
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                releaseInterface(data.readString());
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Only the first non-null value is kept: this returns false when a default is already set
         * or the argument is null.
         */
        public static boolean setDefaultImpl(ITranslationService translationService) {
            if (Proxy.sDefaultImpl != null || translationService == null) {
                return false;
            }
            Proxy.sDefaultImpl = translationService;
            return true;
        }

        public static ITranslationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Inert implementation: getInterface yields null, releaseInterface does nothing and asBinder
     * returns null.
     */
    public static class Default implements ITranslationService {
        public ITranslationInterface getInterface(String regex) throws RemoteException {
            return null;
        }

        public void releaseInterface(String regex) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
