/*
 * Binder interface for navigation query results, with two calls: a query success that carries a
 * string list and a status int, and a finish that carries one string. Stub.asInterface returns the
 * local Stub within the same process and otherwise wraps the binder in a Proxy. Each Proxy method
 * writes the token and arguments under its own transaction code, 1 or 2, and Stub.onTransact uses
 * that code to choose which arguments to read and which method to call, so code numbers and
 * argument order must match on both sides.
 */
package com.huawei.draleria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 导航查询回调
 *
 */
public interface INaviCallback extends IInterface {
    /**
     * 回调名称
     */
    String DESCRIPTOR = "com.huawei.draleria.INaviCallback";

    /**
     * 查询成功回调
     *
     * @param value 查询结果
     * @param naviStatus 导航状态
     * @throws RemoteException 远程服务异常
     */
    void onQuerySuccess(List<String> value, int naviStatus) throws RemoteException;

    /**
     * 导航获取完成回调
     *
     * @param str 查询结果
     * @throws RemoteException 远程服务异常
     */
    void onGetFinish(String str) throws RemoteException;

    /**
     * Stub类
     */
    public abstract class Stub extends Binder implements INaviCallback {
        /**
         * 查询成功回调
         */
        static final int TRANSACTION_onQuerySuccess = 1;
        /**
         * 查询完成回调
         */
        static final int TRANSACTION_onGetFinish = 2;

        /**
         * 构造方法
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that a same-process asInterface call
            // returns it without a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 远程binder转换为本地binder
         *
         * @param obj 远程binder
         * @return 本地binder
         */
        public static INaviCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local implementation is returned as is; only a remote binder gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INaviCallback) {
                return (INaviCallback) iin;
            }
            return new INaviCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface rejects ordinary calls whose parcel does not start with DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // The interface query returns the descriptor before the switch is reached.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onQuerySuccess:
                    // Reads the list and then the int, matching the order written in
                    // Proxy.onQuerySuccess.
                    onQuerySuccess(data.createStringArrayList(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetFinish:
                    // Reads the single string written by Proxy.onGetFinish.
                    onGetFinish(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than 1 and 2 fall through to the Binder default.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy类
         */
        private static class Proxy implements INaviCallback {
            /**
             * The remote binder that every call is sent to; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onQuerySuccess(List<String> value, int naviStatus) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written before the status; changing this order breaks the read
                    // in onTransact.
                    data.writeStringList(value);
                    data.writeInt(naviStatus);
                    // A two-way call with flags 0, so the caller waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_onQuerySuccess, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so that the parcels are returned even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGetFinish(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(str);
                    // Uses code 2, which onTransact routes to onGetFinish.
                    mRemote.transact(Stub.TRANSACTION_onGetFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
