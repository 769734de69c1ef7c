package com.huawei.draleria;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.draleria.callback.IRemoteDeviceCallBack;

/**
 * 远程设备服务: a command that another device's app sends to DraleRia, answered through the callback.
 *
 */
public interface IRemoteDeviceService extends IInterface {
    /**
     * 服务名称
     */
    String DESCRIPTOR = "com.huawei.draleria.IRemoteDeviceService";

    /**
     * 发送事件
     *
     * @param bundle 事件参数
     * @param remoteDeviceCallBack 结果回调
     * @throws RemoteException 远程服务异常
     */
    void sendEvent(Bundle bundle, IRemoteDeviceCallBack remoteDeviceCallBack) throws RemoteException;

    /**
     * Stub类
     */
    public abstract class Stub extends Binder implements IRemoteDeviceService {
        static final int TRANSACTION_sendEvent = 1;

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
            if (code != TRANSACTION_sendEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            sendEvent(bundle, IRemoteDeviceCallBack.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
    }
}
