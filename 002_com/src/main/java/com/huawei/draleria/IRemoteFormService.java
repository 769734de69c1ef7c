package com.huawei.draleria;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 卡片服务: the park card on the phone's home screen hands its events to DraleRia.
 *
 */
public interface IRemoteFormService extends IInterface {
    /**
     * 服务名称
     */
    String DESCRIPTOR = "com.huawei.draleria.IRemoteFormService";

    /**
     * 处理停车卡片事件
     *
     * @param bundle 事件参数，可能为null
     * @param event 事件类型
     * @return 事件是否被接受
     * @throws RemoteException 远程服务异常
     */
    boolean handleParkFormEvent(Bundle bundle, int event) throws RemoteException;

    /**
     * Stub类
     */
    public abstract class Stub extends Binder implements IRemoteFormService {
        static final int TRANSACTION_handleParkFormEvent = 1;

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
            if (code == TRANSACTION_handleParkFormEvent) {
                // A leading 0 marks a null bundle, as a generated stub writes it.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                boolean isAccepted = handleParkFormEvent(bundle, data.readInt());
                reply.writeNoException();
                reply.writeInt(isAccepted ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
