package com.huawei.draleria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 导航流转服务: what an app on the phone asks of DraleRia about the navigation and the car-hop
 * sessions.
 *
 */
public interface INaviTransService extends IInterface {
    /**
     * 服务名称
     */
    String DESCRIPTOR = "com.huawei.draleria.INaviTransService";

    /**
     * 查询导航目的地，结果通过callback返回
     *
     * @param callback 查询回调
     * @throws RemoteException 远程服务异常
     */
    void queryNaviDestination(INaviCallback callback) throws RemoteException;

    /**
     * 获取前台应用包名
     *
     * @return 包名
     * @throws RemoteException 远程服务异常
     */
    String getTopPackage() throws RemoteException;

    /**
     * 获取真实的前台应用包名
     *
     * @return 包名
     * @throws RemoteException 远程服务异常
     */
    String getRealTopPackage() throws RemoteException;

    /**
     * 发送会话数据
     *
     * @param sessionNumber 会话号
     * @param data 数据
     * @param callback 会话回调
     * @return 结果码
     * @throws RemoteException 远程服务异常
     */
    int sendSessionData(String sessionNumber, byte[] data, ICarHopSessionCallback callback) throws RemoteException;

    /**
     * 关闭会话
     *
     * @param sessionNumber 会话号
     * @return 结果码
     * @throws RemoteException 远程服务异常
     */
    int closeSession(String sessionNumber) throws RemoteException;

    /**
     * Stub类
     */
    public abstract class Stub extends Binder implements INaviTransService {
        static final int TRANSACTION_queryNaviDestination = 1;
        static final int TRANSACTION_getTopPackage = 2;
        static final int TRANSACTION_getRealTopPackage = 3;
        static final int TRANSACTION_sendSessionData = 4;
        static final int TRANSACTION_closeSession = 5;

        /**
         * 构造方法
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_queryNaviDestination:
                    queryNaviDestination(INaviCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTopPackage:
                    String topPackage = getTopPackage();
                    reply.writeNoException();
                    reply.writeString(topPackage);
                    return true;
                case TRANSACTION_getRealTopPackage:
                    String realTopPackage = getRealTopPackage();
                    reply.writeNoException();
                    reply.writeString(realTopPackage);
                    return true;
                case TRANSACTION_sendSessionData:
                    int sendResult = sendSessionData(data.readString(), data.createByteArray(),
                            ICarHopSessionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(sendResult);
                    return true;
                case TRANSACTION_closeSession:
                    int closeResult = closeSession(data.readString());
                    reply.writeNoException();
                    reply.writeInt(closeResult);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
