/*
 * Cross-process one-way listener for events identified by two strings, a category and an event
 * name. The Proxy packs the DESCRIPTOR token and both strings, then fires transaction 1 with flag
 * 1 (FLAG_ONEWAY) and returns immediately. On the receiving side, Stub.onTransact verifies the
 * token and unpacks the strings in the same order before calling onEvent. asInterface returns the
 * local Stub in-process and a Proxy otherwise.
 */
package app.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EventListener extends IInterface {
    void onEvent(String category, String eventName) throws RemoteException;

    public static abstract class Stub extends Binder implements EventListener {
        public static final String DESCRIPTOR = "com.huawei.ailife.service.aidl.IEventListener";
        public static final int TRANSACTION_onEvent = 1;

        public static class Proxy implements EventListener {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onEvent(String category, String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(eventName);
                    // The reply is null because one-way calls get no result; exceptions thrown by
                    // the receiver's onEvent do not come back to this caller.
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

        public static EventListener asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            // A binder without a matching local interface is treated as remote and wrapped, so
            // each call goes through transact.
            if (iin == null || !(iin instanceof EventListener)) {
                return new Proxy(remote);
            }
            return (EventListener) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    // Codes other than 1 and the interface query are left to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // category is read first and eventName second, matching the Proxy's write order.
            onEvent(data.readString(), data.readString());
            return true;
        }
    }
}
