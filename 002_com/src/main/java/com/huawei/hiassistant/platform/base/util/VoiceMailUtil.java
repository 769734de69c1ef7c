/*
 * Static helpers that read the device's voicemail number and voicemail label. Each returns an
 * empty string instead of null when the value cannot be obtained.
 */
package com.huawei.hiassistant.platform.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * [语音信箱信息工具类]
 */
public class VoiceMailUtil {
    private static final String TAG = "VoiceMailUtil";

    private VoiceMailUtil() {
    }

    /**
     * 获取电话号
     *
     * @param context context
     * @return 电话号
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailNumber(Context context) {
        // Returns "" when the context is null, when READ_PHONE_STATE is not granted, when no
        // TelephonyManager is available, or when the number is empty.
        if (context == null) {
            KitLog.warn(TAG, "context is null.");
            return "";
        }
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            KitLog.warn(TAG, "getVoiceMailNumber has no permission "
                    + Manifest.permission.READ_PHONE_STATE);
            return "";
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            KitLog.warn(TAG, "getVoiceMailNumber: get telephony service fail.");
            return "";
        }
        String voiceMailNumber = telephonyManager.getVoiceMailNumber();
        KitLog.debug(TAG, "getVoiceMailNumber: "
                + "voiceMailNumber: " + voiceMailNumber);
        if (TextUtils.isEmpty(voiceMailNumber)) {
            return "";
        }
        return voiceMailNumber;
    }

    /**
     * 语音信箱tag
     *
     * @return VoiceMailTag
     */
    public static String getVoiceMailTag() {
        // getIdentifier returns 0 when the framework has no such string resource. The id is
        // resolved through IAssistantConfig, and an empty result becomes "".
        int id = Resources.getSystem().getIdentifier("defaultVoiceMailAlphaTag", "string", "android");
        String voiceMailTag = IAssistantConfig.getInstance().getString(id);
        KitLog.debug(TAG, "getVoiceMailTag: "
                + "voiceMailTag: " + voiceMailTag);
        if (TextUtils.isEmpty(voiceMailTag)) {
            return "";
        }
        return voiceMailTag;
    }
}
