package com.huawei.draleria;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.huawei.hicarsdk.ICarCallback;

/**
 * 卡片服务: what an app on the phone asks of DraleRia about its cards on the car screen.
 *
 */
public interface IDrasaFenService extends IInterface {
    /**
     * 服务名称
     */
    String DESCRIPTOR = "com.huawei.draleria.IDrasaFenService";

    /**
     * 注册插件回调
     *
     * @param packageName 插件包名
     * @param tag 插件监听的标识
     * @param callback 动作回调
     * @throws RemoteException 远程服务异常
     */
    void registerCallback(String packageName, String tag, ICarCallback callback) throws RemoteException;

    /**
     * 注册卡片
     *
     * @param packageName 应用包名
     * @param extras 卡片参数
     * @return 卡片id，失败为-1
     * @throws RemoteException 远程服务异常
     */
    int registerCard(String packageName, Bundle extras) throws RemoteException;

    /**
     * 移除卡片
     *
     * @param manageId 卡片id
     * @throws RemoteException 远程服务异常
     */
    void removeCard(int manageId) throws RemoteException;

    /**
     * 设置值
     *
     * @param eventId 事件id
     * @param values 值
     * @throws RemoteException 远程服务异常
     */
    void setValue(int eventId, Bundle values) throws RemoteException;

    /**
     * 获取值
     *
     * @param eventId 事件id
     * @return 值
     * @throws RemoteException 远程服务异常
     */
    Bundle getValue(int eventId) throws RemoteException;

    /**
     * 更新卡片
     *
     * @param manageId 卡片id
     * @param view 卡片视图
     * @param extras 卡片参数
     * @throws RemoteException 远程服务异常
     */
    void updateCard(int manageId, RemoteViews view, Bundle extras) throws RemoteException;

    /**
     * Stub类. A Bundle or RemoteViews argument is an int 0 for null, else an int 1 and its data.
     */
    public abstract class Stub extends Binder implements IDrasaFenService {
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_registerCard = 2;
        static final int TRANSACTION_removeCard = 3;
        static final int TRANSACTION_setValue = 4;
        static final int TRANSACTION_getValue = 5;
        static final int TRANSACTION_updateCard = 6;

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

        private static <T> T readNullable(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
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
                case TRANSACTION_registerCallback:
                    registerCallback(data.readString(), data.readString(),
                            ICarCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCard:
                    int cardId = registerCard(data.readString(), readNullable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(cardId);
                    return true;
                case TRANSACTION_removeCard:
                    removeCard(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setValue:
                    setValue(data.readInt(), readNullable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getValue:
                    Bundle value = getValue(data.readInt());
                    reply.writeNoException();
                    if (value == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        value.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    return true;
                case TRANSACTION_updateCard:
                    updateCard(data.readInt(), readNullable(data, RemoteViews.CREATOR),
                            readNullable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
