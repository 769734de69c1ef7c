/*
 * Defines an Android Binder interface with six calls, together with the code that carries them
 * between processes. Callers get an implementation from Stub.asInterface: in-process it is the
 * Stub subclass itself, and across processes it is a Proxy that writes the interface token and
 * arguments into a Parcel and transacts a fixed code. On the service side Stub.onTransact checks
 * the token, reads the arguments in the same order and dispatches to the abstract methods. A
 * process-wide default can be registered once, and the Proxy uses it only when transact reports
 * that the code was not handled; Default is a no-op implementation.
 */
package com.huawei.hiai.dm.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResidentDmService extends IInterface {
    /**
     * Through Proxy every method uses transact flag 0, so the caller waits for the reply; any call
     * may throw RemoteException on transport failure.
     */
    void doDialog(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException;

    void doDialogLlm(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException;

    void doEvent(String event) throws RemoteException;

    void onContactsUpdated(String contacts) throws RemoteException;

    void syncSkillTokens(IDmServiceCallback iDmServiceCallback) throws RemoteException;

    void unbindNlu() throws RemoteException;

    public static abstract class Stub extends Binder implements IResidentDmService {
        /**
         * Interface token that Proxy writes first and enforceInterface checks in onTransact; both
         * sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.dm.interfaces.IResidentDmService";
        /**
         * onTransact and Proxy use these numbers as literals, so any change here must be mirrored
         * there. The numbering does not follow declaration order: syncSkillTokens is 3 and doEvent
         * is 4.
         */
        static final int TRANSACTION_doDialog = 1;
        static final int TRANSACTION_doDialogLlm = 2;
        static final int TRANSACTION_doEvent = 4;
        static final int TRANSACTION_onContactsUpdated = 5;
        static final int TRANSACTION_syncSkillTokens = 3;
        static final int TRANSACTION_unbindNlu = 6;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, which lets
            // asInterface return it directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder whose local interface is an IResidentDmService
         * is returned unchanged, and anything else is wrapped in a Proxy that marshals each call.
         */
        public static IResidentDmService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResidentDmService)) {
                return new Proxy(iBinder);
            }
            return (IResidentDmService) queryLocalInterface;
        }

        public static IResidentDmService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Accepts a fallback only once: a second call, or a null argument, returns false and
         * leaves the stored value unchanged.
         */
        public static boolean setDefaultImpl(IResidentDmService iResidentDmService) {
            if (Proxy.sDefaultImpl != null || iResidentDmService == null) {
                return false;
            }
            Proxy.sDefaultImpl = iResidentDmService;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Service-side dispatcher: each case checks the token, reads the arguments in the order
         * Proxy wrote them, calls the method and writes an empty no-exception reply. Unknown codes
         * fall through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String str = DESCRIPTOR;
            // IBinder.INTERFACE_TRANSACTION's reply is just the descriptor
            // string, with no exception header.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface(str);
                        // The callback arrives as a raw binder and is turned back into an
                        // IDmServiceCallback before doDialog is called.
                        doDialog(data.readString(), IDmServiceCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(str);
                        doDialogLlm(data.readString(), IDmServiceCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(str);
                        syncSkillTokens(IDmServiceCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface(str);
                        doEvent(data.readString());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(str);
                        onContactsUpdated(data.readString());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface(str);
                        unbindNlu();
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(str);
                return true;
            }
        }

        private static class Proxy implements IResidentDmService {
            /**
             * Process-wide fallback, written through Stub.setDefaultImpl and read through
             * Stub.getDefaultImpl.
             */
            public static IResidentDmService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void doDialog(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(request);
                    // A null callback is sent as a null binder, so the request still goes out.
                    data.writeStrongBinder(iDmServiceCallback != null ? iDmServiceCallback.asBinder() : null);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is registered, is the call repeated locally on
                    // that default. Otherwise reply.readException rethrows any exception the
                    // service wrote into the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().doDialog(request, iDmServiceCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not one of the interface methods; returns the same token that the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void doDialogLlm(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(request);
                    data.writeStrongBinder(iDmServiceCallback != null ? iDmServiceCallback.asBinder() : null);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().doDialogLlm(request, iDmServiceCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * doEvent, onContactsUpdated and unbindNlu follow the same pattern as doDialog but
             * carry no callback; unbindNlu sends nothing but the token.
             */
            public void doEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(event);
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().doEvent(event);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onContactsUpdated(String contacts) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(contacts);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onContactsUpdated(contacts);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the callback binder, under code 3, which matches case 3 in onTransact.
             */
            public void syncSkillTokens(IDmServiceCallback iDmServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iDmServiceCallback != null ? iDmServiceCallback.asBinder() : null);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().syncSkillTokens(iDmServiceCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unbindNlu() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unbindNlu();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every call returns at once and asBinder returns null. With no binder
     * it can be used only in-process, for example as the argument to setDefaultImpl.
     */
    public static class Default implements IResidentDmService {
        public IBinder asBinder() {
            return null;
        }

        public void doDialog(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException {
        }

        public void doDialogLlm(String request, IDmServiceCallback iDmServiceCallback) throws RemoteException {
        }

        public void doEvent(String event) throws RemoteException {
        }

        public void onContactsUpdated(String contacts) throws RemoteException {
        }

        public void syncSkillTokens(IDmServiceCallback iDmServiceCallback) throws RemoteException {
        }

        public void unbindNlu() throws RemoteException {
        }
    }
}
