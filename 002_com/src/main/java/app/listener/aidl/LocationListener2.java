/*
 * Binder listener interface whose single one-way method delivers one string event between
 * processes. Stub.asInterface returns the in-process Stub when one is registered under DESCRIPTOR;
 * otherwise it wraps the binder in a Proxy. The Proxy writes the token and the string and issues
 * transaction 1 with flag 1 (FLAG_ONEWAY). The receiving Stub.onTransact verifies the token, reads
 * the string and calls onEvent.
 */
package app.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationListener2 extends IInterface {
    void onEvent(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements LocationListener2 {
        /**
         * Both sides match on this string rather than on the Java type name, so renaming the
         * interface leaves the wire contract intact but changing this value breaks it.
         */
        public static final String DESCRIPTOR = "com.huawei.ailife.service.aidl.ILocationListener";
        public static final int TRANSACTION_onEvent = 1;

        public static class Proxy implements LocationListener2 {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    // Fire-and-forget: flag 1 lets transact return without a reply parcel.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LocationListener2 asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            // Wraps any binder that does not resolve to a local LocationListener2 so that calls go
            // through transact.
            if (iin == null || !(iin instanceof LocationListener2)) {
                return new Proxy(remote);
            }
            return (LocationListener2) iin;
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
            // The single string is read back exactly as the Proxy wrote it after the token.
            onEvent(data.readString());
            return true;
        }
    }
}
