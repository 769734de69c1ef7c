/*
 * Reads default text-to-speech settings from the shared VoiceKitSdkContext, returning -1 when no
 * mode or synthesis mode is stored.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.northinterface.Constants;

/**
 * TtsUtils
 */
public class TtsUtils {

    private TtsUtils() {
    }

    public static int getDefaultTtsMode() {
        return VoiceKitSdkContext.getInstance().get("ttsMode",
            Integer.class).orElse(-1);
    }

    public static int getDefaultTtsTone() {
        // Tone precedence: a stored toneColor wins; otherwise the toneColor extra of the
        // tts_init_params Intent is used, with DEFAULT_TONE_COLOR passed as the fallback.
        int defaultTone = SecureIntentUtil.getSecureIntentInt(VoiceKitSdkContext.getInstance().get("tts_init_params",
            Intent.class).orElse(new Intent()), "toneColor", Constants.Tts.DEFAULT_TONE_COLOR);

        return VoiceKitSdkContext.getInstance().get("toneColor",
            Integer.class).orElse(defaultTone);
    }

    public static int getDefaultSynthesisMode() {
        return VoiceKitSdkContext.getInstance().get("synthesisMode",
            Integer.class).orElse(-1);
    }
}
