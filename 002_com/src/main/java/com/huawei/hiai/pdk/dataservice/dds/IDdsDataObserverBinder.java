/*
 * Defines a Binder interface with one callback, onChange, that delivers a DdsChangedData (possibly
 * null) to an observer, following the AIDL pattern. A caller gets an instance through
 * Stub.asInterface. An object in the same process is used directly; otherwise a Proxy writes the
 * call into a Parcel and transacts code 1 to the remote Stub, whose onTransact reads it back and
 * calls the concrete onChange. A static default implementation can be registered once through
 * setDefaultImpl, and it receives the call when the remote transact returns false. Default is a
 * no-op implementation.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDdsDataObserverBinder extends IInterface {
    void onChange(DdsChangedData ddsChangedData) throws RemoteException;

    public static abstract class Stub extends Binder implements IDdsDataObserverBinder {
        /**
         * Both sides must use the same descriptor, because the proxy writes it as the interface
         * token and onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder";
        static final int TRANSACTION_onChange = 1;

        /**
         * Returns null for a null binder.
         */
        public static IDdsDataObserverBinder asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object that is not an IDdsDataObserverBinder is also wrapped in a Proxy
            // instead of being cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDdsDataObserverBinder)) {
                return new Proxy(iBinder);
            }
            return (IDdsDataObserverBinder) queryLocalInterface;
        }

        /**
         * Succeeds only once: a second registration, or a null argument, returns false and keeps
         * the existing default.
         */
        public static boolean setDefaultImpl(IDdsDataObserverBinder iDdsDataObserverBinder) {
            if (Proxy.sDefaultImpl != null || iDdsDataObserverBinder == null) {
                return false;
            }
            Proxy.sDefaultImpl = iDdsDataObserverBinder;
            return true;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is onChange. IBinder.INTERFACE_TRANSACTION replies with
            // the descriptor. Any other code goes to Binder's default handling.
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The leading int is a presence flag. A nonzero value means a DdsChangedData follows
            // in the parcel; 0 means the caller passed null.
            onChange(data.readInt() != 0 ? DdsChangedData.CREATOR.createFromParcel(data) : null);
            // Lets the proxy's readException return normally instead of throwing.
            reply.writeNoException();
            return true;
        }

        public static IDdsDataObserverBinder getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IDdsDataObserverBinder {
            /**
             * Static and shared by every proxy; it is set only through Stub.setDefaultImpl.
             */
            public static IDdsDataObserverBinder sDefaultImpl;
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder
            public void onChange(DdsChangedData ddsChangedData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (ddsChangedData != null) {
                        data.writeInt(1);
                        ddsChangedData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and a default exists, the call runs locally on
                    // that default. Otherwise readException throws any exception the remote side
                    // wrote into the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChange(ddsChangedData);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IDdsDataObserverBinder {
        @Override // com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder
        public void onChange(DdsChangedData ddsChangedData) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
