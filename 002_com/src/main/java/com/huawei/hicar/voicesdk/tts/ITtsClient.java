package com.huawei.hicar.voicesdk.tts;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.tts.BaseTtsListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;

/**
 * 语音播报客户端
 */
public interface ITtsClient {
    void addVoiceTtsListener(VoiceTtsListener listener);

    void removeVoiceTtsListener(VoiceTtsListener listener);

    Intent createTtsIntent();

    BaseTtsListener getBaseTtsListener();
}
