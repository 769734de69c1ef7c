package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDdsDataObserverBinder extends IInterface {
    void onChange(DdsChangedData ddsChangedData) throws RemoteException;

    /**
     * Server-side base for receiving change notifications over Binder. A subclass implements
     * onChange; the constructor registers this object under DESCRIPTOR so same-process callers get
     * it back directly.
     */
    public static abstract class Stub extends Binder implements IDdsDataObserverBinder {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder";
        static final int TRANSACTION_onChange = 1;

        /**
         * Returns null for a null binder. A binder in the same process is returned as is, so calls
         * stay direct. Any other binder is wrapped in a Proxy that marshals each call.
         */
        public static IDdsDataObserverBinder asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDdsDataObserverBinder)) {
                return new Proxy(iBinder);
            }
            return (IDdsDataObserverBinder) queryLocalInterface;
        }

        /**
         * Can be set only once, and null is rejected. Later calls return false and keep the first
         * value.
         */
        public static boolean setDefaultImpl(IDdsDataObserverBinder iDdsDataObserverBinder) {
            if (Proxy.sDefaultImpl != null || iDdsDataObserverBinder == null) {
                return false;
            }
            Proxy.sDefaultImpl = iDdsDataObserverBinder;
            return true;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Code 1 is onChange. 1598968902 is IBinder.INTERFACE_TRANSACTION, which replies with
            // the descriptor. Any other code goes to Binder's default handling.
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // The int flag is read before the payload, in the same order Proxy.onChange writes
            // them. A flag of 0 delivers null.
            onChange(parcel.readInt() != 0 ? DdsChangedData.CREATOR.createFromParcel(parcel) : null);
            parcel2.writeNoException();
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
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IDdsDataObserverBinder {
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
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must be written first because onTransact checks it with
                    // enforceInterface before reading anything else.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading 1 or 0 marks whether a DdsChangedData follows, so null can be
                    // sent.
                    if (ddsChangedData != null) {
                        obtain.writeInt(1);
                        ddsChangedData.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // If the remote reports the code as unhandled and a default implementation is
                    // set, the call goes to that local fallback instead. Otherwise readException
                    // rethrows any exception the remote side wrote.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChange(ddsChangedData);
                    } else {
                        obtain2.readException();
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation, usable as the fallback for setDefaultImpl. It has no binder.
     */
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
