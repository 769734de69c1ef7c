/*
 * One-way Binder callback that carries a result as an int code plus message and data strings. A
 * caller holding a remote binder gets a Proxy from Stub.asInterface. Calling onResult writes the
 * token, code, msg and data into a Parcel and sends transaction 1 with flag 1 (FLAG_ONEWAY). In
 * the receiving process, Stub.onTransact verifies the token and reads int, string, string back in
 * that order before invoking the subclass's onResult.
 */
package app.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    void onResult(int code, String msg, String data) throws RemoteException;

    /**
     * Declared without modifiers, but as a member of an interface it is implicitly public and
     * static.
     */
    abstract class Stub extends Binder implements RemoteCallback {
        public static final String DESCRIPTOR = "com.huawei.ailife.service.aidl.IRemoteCallback";
        public static final int TRANSACTION_onResult = 1;

        public static class Proxy implements RemoteCallback {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onResult(int code, String msg, String data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(code);
                    parcel.writeString(msg);
                    parcel.writeString(data);
                    // Flag 1 makes the call one-way, so no reply parcel is needed and the call
                    // does not wait for the receiver.
                    remote.transact(1, parcel, null, 1);
                } finally {
                    // Recycling in finally returns the Parcel even when transact throws.
                    parcel.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int txId, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (txId != 1) {
                if (txId != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(txId, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The int is read first, then msg and data, mirroring the Proxy's write order.
            onResult(data.readInt(), data.readString(), data.readString());
            return true;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface can return it directly in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCallback asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            // Wraps foreign or remote binders in a Proxy; a local RemoteCallback is returned as
            // is.
            if (iin == null || !(iin instanceof RemoteCallback)) {
                return new Proxy(remote);
            }
            return (RemoteCallback) iin;
        }
    }
}
