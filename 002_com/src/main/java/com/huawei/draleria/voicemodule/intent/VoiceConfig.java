package com.huawei.draleria.voicemodule.intent;

/**
 * 语音会话配置: whether a turn's context text is kept and whether replies may be spoken.
 */
public class VoiceConfig {
    private static VoiceConfig instance;

    private final boolean contextTextEnabled = true;

    private final boolean speakDisabled = false;

    private VoiceConfig() {
    }

    /**
     * 获取单例
     *
     * @return VoiceConfig
     */
    public static synchronized VoiceConfig getInstance() {
        if (instance == null) {
            instance = new VoiceConfig();
        }
        return instance;
    }

    /**
     * 是否保存上下文文本
     *
     * @return true when the context text of each turn is kept
     */
    public boolean isContextTextEnabled() {
        return contextTextEnabled;
    }

    /**
     * 是否禁止播报
     *
     * @return true when replies must not be spoken
     */
    public boolean isSpeakDisabled() {
        return speakDisabled;
    }
}
