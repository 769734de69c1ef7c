package com.huawei.voice.cs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Consumer;

/**
 * Handed out by VoiceControlManager in its request bundle: the app whose views are parsed sends
 * the parsed views, its ViewCallback and its statistics back through it.
 */
public interface ViewController extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ViewController {
        private static final String DESCRIPTOR = "com.huawei.voice.cs.ViewController";
        static final int TRANSACTION_onViewParsed2Json = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setCallback = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getStatisticsString = Binder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Convert an IBinder to a ViewController interface.
         */
        public static ViewController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ViewController) {
                return (ViewController) iin;
            }
            return new ViewController.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onViewParsed2Json:
                    data.enforceInterface(DESCRIPTOR);
                    this.onViewParsed2Json(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.setCallback(ViewCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStatisticsString:
                    data.enforceInterface(DESCRIPTOR);
                    this.getStatisticsString(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ViewController {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Consumer<Parcel> args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.accept(data);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onViewParsed2Json(String jsonArray) throws RemoteException {
                call(TRANSACTION_onViewParsed2Json, data -> data.writeString(jsonArray));
            }

            @Override
            public void setCallback(ViewCallback callback) throws RemoteException {
                call(TRANSACTION_setCallback,
                        data -> data.writeStrongBinder(callback == null ? null : callback.asBinder()));
            }

            @Override
            public void getStatisticsString(String cost) throws RemoteException {
                call(TRANSACTION_getStatisticsString, data -> data.writeString(cost));
            }
        }
    }

    void onViewParsed2Json(String jsonArray) throws RemoteException;

    void setCallback(ViewCallback callback) throws RemoteException;

    void getStatisticsString(String cost) throws RemoteException;
}
