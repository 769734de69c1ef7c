package com.huawei.draleria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主题服务: what an app on the phone asks of DraleRia about the car theme.
 *
 */
public interface IRemoteThemeService extends IInterface {
    /**
     * 服务名称
     */
    String DESCRIPTOR = "com.huawei.draleria.IRemoteThemeService";

    /**
     * 获取主题模式
     *
     * @return 主题模式
     * @throws RemoteException 远程服务异常
     */
    int getThemeMode() throws RemoteException;

    /**
     * 获取当前主题名称
     *
     * @return 主题名称
     * @throws RemoteException 远程服务异常
     */
    String getCurrentThemeName() throws RemoteException;

    /**
     * 获取默认主题名称
     *
     * @return 主题名称
     * @throws RemoteException 远程服务异常
     */
    String getDefaultThemeName() throws RemoteException;

    /**
     * Stub类
     */
    public abstract class Stub extends Binder implements IRemoteThemeService {
        static final int TRANSACTION_getThemeMode = 1;
        static final int TRANSACTION_getCurrentThemeName = 2;
        static final int TRANSACTION_getDefaultThemeName = 3;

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
                case TRANSACTION_getThemeMode:
                    int themeMode = getThemeMode();
                    reply.writeNoException();
                    reply.writeInt(themeMode);
                    return true;
                case TRANSACTION_getCurrentThemeName:
                    String currentThemeName = getCurrentThemeName();
                    reply.writeNoException();
                    reply.writeString(currentThemeName);
                    return true;
                case TRANSACTION_getDefaultThemeName:
                    String defaultThemeName = getDefaultThemeName();
                    reply.writeNoException();
                    reply.writeString(defaultThemeName);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
