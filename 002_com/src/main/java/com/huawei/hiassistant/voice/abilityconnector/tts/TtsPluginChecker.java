package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;

import com.huawei.hiassistant.platform.base.util.PluginUtil;

/**
 * tts 插件的check
 *
 */
public class TtsPluginChecker {

    /**
     * 检测tts 插件是否可用
     *
     * @param context 上下文
     * @return boolean tts 插件是否可用
     */
    public static boolean isTtsPluginAvailable(Context context) {
        // Null context counts as unavailable. Otherwise both the "tts" plugin check and the SDK
        // class lookup must pass.
        if (context == null) {
            return false;
        }
        return PluginUtil.checkPlugin(context, "tts")
                && PluginUtil.hasClass("com.huawei.hiai.tts.sdk.TTSAPIMulService");
    }
}
