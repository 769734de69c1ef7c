/*
 * Static helpers that hand ability connect, start and stop requests to the shared AbilityHelper
 * instance, unbind a connection directly through the Context, and read a device identifier over a
 * raw Binder transaction. The class keeps no state between calls, and disconnectAbility is the
 * only method that checks an argument before using it.
 */
package app.ability;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.Optional;

import ohos.ohos.ohos.ohos.ohos.AbilityHelper;

import app.common.CommonUtils;

/**
 * 能力代理
 */
public class AbilityProxy {
    /**
     * 连接能力
     *
     * @param context 上下文
     * @param intent 想要启动的能力
     * @param connection 连接回调
     * @return 是否连接成功
     */
    public static boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        // Returns whatever the helper reports, with no null checks on the context, intent or
        // connection at this level.
        return AbilityHelper.INSTANCE.connectAbility(context, intent, connection);
    }

    /**
     * 启动能力
     *
     * @param context 上下文
     * @param intent 想要启动的能力
     */
    public static void startAbility(Context context, Intent intent) {
        AbilityHelper.INSTANCE.startAbility(context, intent);
    }

    /**
     * 停止能力
     *
     * @param context 上下文
     * @param intent 想要停止的能力
     */
    public static void stopAbility(Context context, Intent intent) {
        AbilityHelper.INSTANCE.stopAbility(context, intent);
    }

    /**
     * 断开连接
     *
     * @param context 上下文
     * @param connection 连接回调
     */
    public static void disconnectAbility(Context context, ServiceConnection connection) {
        Log.d("AbilityProxy", "AbilityProxy::disconnectAbility");
        // A null context fails loudly with IllegalArgumentException instead of returning quietly,
        // so callers must catch it or guarantee a context.
        if (context == null) {
            Log.e("AbilityProxy", "AbilityProxy::disconnectAbility context is null!");
            throw new IllegalArgumentException("context is null, can't disconnect ability");
        }
        context.unbindService(connection);
    }

    /**
     * 获取设备Id
     *
     * @return 设备id
     */
    public static Optional<String> getDeviceUdid() {
        // If the service lookup yields null, the method logs a warning and falls through to the
        // final empty result.
        IBinder bundleMgr = CommonUtils.getDeviceIdService();
        if (bundleMgr == null) {
            Log.w("DeviceInfo", "getDeviceUdid failed, bundleMgr is null");
        } else {
            String udid = "";
            // Both parcels are obtained before the try so the finally block recycles them on every
            // path, including the early returns for an error code or a RemoteException.
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            try {
                request.writeInterfaceToken("ohos.system.IDeviceId");
                // Sends transaction code 1 with flags 0, a normal two-way call that blocks until
                // the reply parcel is filled.
                bundleMgr.transact(1, request, response, 0);
                // The reply starts with an int status; any nonzero value ends the call with an
                // empty Optional before the string is read.
                int ret = response.readInt();
                if (ret != 0) {
                    Log.e("DeviceInfo", "getDeviceUdid failed error code is: " + ret);
                    return Optional.empty();
                }
                udid = response.readString();
            } catch (RemoteException e) {
                Log.e("DeviceInfo", "getDeviceUDID RemoteException occur");
                return Optional.empty();
            } finally {
                request.recycle();
                response.recycle();
            }
            // readString can return null, and Optional.of would throw on null, so a null
            // identifier also yields an empty result.
            if (udid != null) {
                return Optional.of(udid);
            }
        }
        return Optional.empty();
    }
}
