/*
 * Binder plumbing for a result callback that crosses process boundaries. Stub.asInterface gives a
 * caller either the in-process Stub or a Proxy. Proxy.onResult packs the values into a Parcel and
 * sends transaction 1 with flag 1 (FLAG_ONEWAY), so the caller does not wait and gets no reply. In
 * the receiving process, Stub.onTransact checks the interface token, unpacks the values in the
 * same order and calls the subclass's onResult. Both ends must agree on DESCRIPTOR and on the
 * write and read order id, errorCode, errorMsg, result.
 */
package app.callback.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Four-field one-way result callback: an id, an int error code, a message and a result string.
 * ObnoRexManager treats code 0 as success.
 */
public interface CommCallback extends IInterface {
    void onResult(String id, int errorCode, String errorMsg, String result) throws RemoteException;

    public static abstract class Stub extends Binder implements CommCallback {
        /**
         * Interface token written first by the Proxy and checked by enforceInterface on the
         * receiving side; a mismatch makes the receiver throw instead of dispatching.
         */
        public static final String DESCRIPTOR = "com.huawei.hilink.framework.aidl.ICommCallback";
        public static final int TRANSACTION_onResult = 1;

        public static class Proxy implements CommCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(String id, int errorCode, String errorMsg, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    data.writeString(result);
                    // The reply parcel is null because flag 1 makes the call one-way; the code 1
                    // is the literal value of TRANSACTION_onResult.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back to the pool even when
                    // transact throws RemoteException.
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static CommCallback asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            // No matching local object means the binder belongs to another process, so calls must
            // go through transact via a Proxy.
            if (iin == null || !(iin instanceof CommCallback)) {
                return new Proxy(remote);
            }
            return (CommCallback) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The read order must mirror the Proxy's write order: string, int, string, string.
            onResult(data.readString(), data.readInt(), data.readString(), data.readString());
            return true;
        }
    }
}
