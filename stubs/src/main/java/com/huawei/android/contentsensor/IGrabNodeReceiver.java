/*
 * Stand-in for the maker's content node receiver interface (com.huawei.android.contentsensor.IGrabNodeReceiver).
 */
package com.huawei.android.contentsensor;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGrabNodeReceiver extends IInterface {
    /**
     * Receives the content nodes.
     *
     * @param resultCode the result
     * @param bundle the nodes
     * @param flag the flag
     * @throws RemoteException when the receiver is gone
     */
    void onNodeCallBack(int resultCode, Bundle bundle, int flag) throws RemoteException;

    /** The binder side of the receiver. */
    abstract class Stub extends Binder implements IGrabNodeReceiver {
        private static final String DESCRIPTOR = "com.huawei.android.contentsensor.IGrabNodeReceiver";
        private static final int TRANSACTION_ON_NODE_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the receiver behind the binder, or null. */
        public static IGrabNodeReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGrabNodeReceiver) {
                return (IGrabNodeReceiver) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_NODE_CALLBACK) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onNodeCallBack(resultCode, bundle, data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGrabNodeReceiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNodeCallBack(int resultCode, Bundle bundle, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flag);
                    remote.transact(TRANSACTION_ON_NODE_CALLBACK, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
