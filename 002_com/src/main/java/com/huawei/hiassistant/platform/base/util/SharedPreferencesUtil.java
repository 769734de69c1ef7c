/*
 * Opens private SharedPreferences in device-protected storage, with the file named after the
 * current process plus the given name. A null context or a failed open is reported as an empty
 * Optional.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Optional;

/**
 * 获取SharedPreferences统一使用本接口
 *
 */
public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";

    /**
     * 获取SP，通过MODE_PRIVATE类型
     *
     * @param appContext 上下文用于获取设备保护存储区的上下文
     * @param fileName SP文件的文件名
     * @return SharedPreferences
     */

    public static Optional<SharedPreferences> getSharedPreferences(Context appContext, String fileName) {
        if (appContext == null) {
            KitLog.error(TAG, "context is null at getSharedPreferences");
            return Optional.empty();
        }
        // Device-protected storage can be read before the user unlocks the device; if no such
        // context comes back, the app context is used instead.
        Context storageContext = appContext.createDeviceProtectedStorageContext();
        if (storageContext == null) {
            KitLog.warn(TAG, "storageContext is null at getSharedPreferences");
            storageContext = appContext;
        }
        SharedPreferences sp = null;
        try {
            // Prefixing the process name gives each process its own file for the same fileName,
            // e.g. process "p" with fileName "cfg" opens "pcfg".
            sp = storageContext.getSharedPreferences(BaseUtils.getMyProcessName(appContext) + fileName,
                Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            KitLog.error(TAG, "getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(sp);
    }
}
