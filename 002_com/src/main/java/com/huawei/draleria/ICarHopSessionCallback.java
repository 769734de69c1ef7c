/*
 * Binder interface that delivers a cross-device message, a JSON string plus a byte array, to a
 * callback. Stub.asInterface turns an IBinder into an ICarHopSessionCallback: within the same
 * process it returns the local Stub, otherwise a Proxy that sends the call. The Proxy writes the
 * interface token, the string and then the bytes, and Stub.onTransact reads them back in that same
 * order before calling onMessageReceived, so both sides must keep that order.
 */
package com.huawei.draleria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨端消息接收
 *
 */
public interface ICarHopSessionCallback extends IInterface {
    /**
     * 跨端消息描述
     */
    String DESCRIPTOR = "com.huawei.draleria.ICarHopSessionCallback";

    /**
     * 跨端消息回调
     *
     * @param json 跨端消息JSON
     * @param buff 跨端消息数据二进制
     * @throws RemoteException 远程服务异常
     */
    void onMessageReceived(String json, byte[] buff) throws RemoteException;

    /**
     * Stub类
     */
    abstract class Stub extends Binder implements ICarHopSessionCallback {
        /**
         * 跨端消息回调
         */
        static final int TRANSACTION_onMessageReceived = 1;

        /**
         * 构造方法
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 远程binder转换为本地binder
         *
         * @param obj 远程binder
         * @return 本地binder
         */
        public static ICarHopSessionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is local, so calls skip parceling; otherwise they
            // go through Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICarHopSessionCallback) {
                return (ICarHopSessionCallback) iin;
            } else {
                return new ICarHopSessionCallback.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For ordinary call codes, enforceInterface rejects a parcel whose leading token is
            // not DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // The interface query is answered with the descriptor and never reaches
            // onMessageReceived.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than 1 go to the Binder default handling.
            if (code != TRANSACTION_onMessageReceived) {
                return super.onTransact(code, data, reply, flags);
            }
            // The read order, string then byte array, must match the write order in
            // Proxy.onMessageReceived.
            onMessageReceived(data.readString(), data.createByteArray());
            // Marks the reply as successful so that readException on the calling side returns
            // normally.
            reply.writeNoException();
            return true;
        }

        /**
         * Proxy
         */
        private static class Proxy implements ICarHopSessionCallback {
            // no checkstyle
            private IBinder mRemote;

            /**
             * 构造方法
             *
             * @param remote binder
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMessageReceived(String json, byte[] buff) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    data.writeByteArray(buff);
                    // Flags 0 makes this a two-way call that waits for the reply before
                    // readException runs.
                    mRemote.transact(TRANSACTION_onMessageReceived, data, reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
