/*
 * One-way Binder listener that carries a single string event across processes. The Proxy writes
 * DESCRIPTOR and the string into a Parcel and sends it as transaction 1 with flag 1 (FLAG_ONEWAY).
 * On the receiving side, Stub.onTransact checks the token, reads the string back and calls the
 * subclass's onEvent. asInterface chooses between the local Stub and a Proxy, so callers use the
 * same interface either way.
 */
package app.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceAlarmEventListener extends IInterface {
    void onEvent(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements DeviceAlarmEventListener {
        public static final String DESCRIPTOR = "com.huawei.ailife.service.aidl.IDeviceAlarmEventListener";
        public static final int TRANSACTION_onEvent = 1;

        public static class Proxy implements DeviceAlarmEventListener {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onEvent(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    // No reply parcel is passed, since with the one-way flag the caller does not
                    // wait for onEvent to run.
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

        public static DeviceAlarmEventListener asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface(DESCRIPTOR);
            // Falls back to a Proxy when the binder has no matching local object, which is the
            // case when it lives in another process.
            if (iin == null || !(iin instanceof DeviceAlarmEventListener)) {
                return new Proxy(remote);
            }
            return (DeviceAlarmEventListener) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Answers the framework's interface-name query with this listener's token.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws if the sender wrote a different interface token, so a mismatched caller never
            // reaches onEvent.
            data.enforceInterface(DESCRIPTOR);
            onEvent(data.readString());
            return true;
        }
    }
}
