package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

import java.util.UUID;

/**
 * create and store uuid for privacy
 */
public class UuidUtils {
    private UuidUtils() {
    }

    /**
     * get uuid
     *
     * @return uuid
     */
    public static String getUuid() {
        // Makes a new random value on every call; nothing is stored, unlike getPrivacyUuid.
        return UUID.randomUUID().toString();
    }

    /**
     * set the privacy uuid
     *
     * @param uuid privacy uuid, ignored if empty
     */
    public static void setPrivacyUuid(String uuid) {
        // Null or empty values are ignored, so any previously stored app uuid stays in place.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ModuleInstanceFactory.State.platformState().setAppUuid(uuid);
    }

    /**
     * get the privacy uuid
     *
     * @return uuid
     */
    public static String getPrivacyUuid() {
        return ModuleInstanceFactory.State.platformState().getAppUuid();
    }
}
