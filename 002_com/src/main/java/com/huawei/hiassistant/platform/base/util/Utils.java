package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Read the contents of an asset file and convert the contents to a string.
     *
     * @param context     application context
     * @param pathName    The file path in assets
     * @param charsetName Input String encoding
     * @return the file content as a string, or an empty string on failure
     */
    public static String getContentsFromAssets(Context context, String pathName, String charsetName) {
        KitLog.debug(TAG, "getContentsFromAssets");
        // Bad arguments return "" rather than null, as every failure path here does.
        if (context == null || TextUtils.isEmpty(pathName) || TextUtils.isEmpty(charsetName)) {
            KitLog.warn(TAG, "invalid input param.");
            return "";
        }
        String returnStr = "";
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            KitLog.error(TAG, "assetManager is null");
            return "";
        }
        // Try-with-resources closes the stream on every path, including the early return after a
        // short read.
        try (InputStream file = assetManager.open(pathName)) {
            // The buffer is sized from available() and filled by a single read. If fewer bytes
            // arrive, "" is returned instead of partial content.
            int readByte = file.available();
            byte[] bytes = new byte[readByte];
            if (readByte != file.read(bytes)) {
                KitLog.error(TAG, "read failed: " + readByte);
                return "";
            }
            returnStr = new String(bytes, charsetName);
        } catch (IOException e) {
            // This also covers a missing asset and an unsupported charset name
            // (UnsupportedEncodingException is an IOException); returnStr stays "".
            KitLog.error(TAG, "IOException");
        }
        return returnStr;
    }

    public static boolean isTablet() {
        // The literal comes first, so a null device type yields false instead of throwing.
        boolean isTabletDevice = "tablet".equals(getLocalDeviceType());
        Log.d("Utils", "isTablet =" + isTabletDevice);
        return isTabletDevice;
    }

    /**
     * Returns whether a device is a smart screen.
     *
     * @return TRUE: smart screen; FALSE: not smart screen
     */
    public static boolean isTv() {
        boolean isTvDevice = "tv".equals(getLocalDeviceType());
        Log.d("Utils", "isTv =" + isTvDevice);
        return isTvDevice;
    }

    private static String getLocalDeviceType() {
        return SystemProxyFactory.getProxy().getDeviceType();
    }

    /**
     * Get the Udid.
     */
    public static String getUdid() {
        return DeviceUtil.getUdid();
    }

    /**
     * Returns the TTS text only for voice input with TTS enabled.
     *
     * @param ttsText tts text
     * @return the tts text, or an empty string if it should not be spoken
     */
    public static String getTtsTextFromInput(String ttsText) {
        // Both conditions are required. "isTts" counts as true when it is not set in the SDK
        // context.
        if (ModuleInstanceFactory.State.platformState().getSessionState().isUserVoiceInput()
                && VoiceKitSdkContext.getInstance().get("isTts", Boolean.class).orElse(true)) {
            return ttsText;
        }
        KitLog.info(TAG, "not voice input or isTts false, do not speak");
        return "";
    }
}
