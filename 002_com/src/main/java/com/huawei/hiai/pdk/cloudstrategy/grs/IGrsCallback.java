/*
 * Binder plumbing for a callback that carries one int and one String across processes. The
 * implementing side extends Stub, which receives transaction code 1 in onTransact and hands the
 * two values to onGrsResult. A caller turns an IBinder into the interface with asInterface and
 * gets either the local object or a Proxy, which writes the values into a Parcel in the same order
 * the Stub reads them. Both sides must use the same descriptor string and transaction code.
 */
package com.huawei.hiai.pdk.cloudstrategy.grs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGrsCallback extends IInterface {
    void onGrsResult(int i, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IGrsCallback {
        /**
         * The Proxy writes this token into every request and the Stub checks it with
         * enforceInterface, so a binder for a different interface is refused before any arguments
         * are read.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback";
        static final int TRANSACTION_onGrsResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in the same process, the local object is returned and calls skip
         * parcelling. Otherwise it is wrapped in a Proxy, and null input gives null.
         */
        public static IGrsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IGrsCallback)) {
                return new Proxy(iBinder);
            }
            return (IGrsCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The int is read before the String, matching the Proxy's write order.
         * INTERFACE_TRANSACTION is answered with the descriptor, and any other code goes to
         * Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onGrsResult) {
                data.enforceInterface(DESCRIPTOR);
                onGrsResult(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IGrsCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onGrsResult(int i, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeString(str);
                    this.mRemote.transact(Stub.TRANSACTION_onGrsResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }
}
