/*
 * Binds and unbinds an Android service, logging null arguments and the framework exceptions listed
 * below instead of passing them on. A binding made with bindServiceSafely is released by passing
 * the same connection object to unbindServiceSafely.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * 组件工具类
 *
 */
public class ComponentUtils {
    public static final String TAG = "ComponentUtil ";

    /**
     * 安全绑定服务
     *
     * @return 是否绑定成功
     */
    public static boolean bindServiceSafely(Context context, Intent intent, 
            ServiceConnection serviceConnection, int flag) {
        // Null arguments return false without calling the framework, the same result as a bind
        // that is refused or fails.
        if (context == null || intent == null || serviceConnection == null) {
            LogUtils.warn(TAG, "bindServiceSafely fail context or intent or serviceConnection null");
            return false;
        }
        try {
            // The boolean returned by bindService is passed back, so true here means the framework
            // accepted the binding.
            return context.bindService(intent, serviceConnection, flag);
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "IllegalArgumentException bindService exception");
        } catch (SecurityException e) {
            LogUtils.error(TAG, "SecurityException bindService exception");
        }
        // Reached only after IllegalArgumentException or SecurityException; any other runtime
        // exception still reaches the caller.
        return false;
    }

    /**
     * Unbind Service Safely
     */
    public static void unbindServiceSafely(Context context, ServiceConnection serviceConnection) {
        if (context == null || serviceConnection == null) {
            LogUtils.warn(TAG, "bindServiceSafely fail context or intent or serviceConnection null");
            return;
        }
        // The framework throws IllegalArgumentException when the connection was never bound or is
        // already unbound; that case is caught and logged here.
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalStateException e) {
            LogUtils.error(TAG, "IllegalStateException startService exception");
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "IllegalArgumentException startService exception");
        } catch (SecurityException e) {
            LogUtils.error(TAG, "SecurityException startService exception");
        }
    }
}
