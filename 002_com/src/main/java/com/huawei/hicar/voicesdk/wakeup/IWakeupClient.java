package com.huawei.hicar.voicesdk.wakeup;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hicar.voicesdk.client.VoiceWakeupListener;

/**
 * 语音唤醒客户端
 */
public interface IWakeupClient {
    void addVoiceWakeupListener(VoiceWakeupListener listener);

    void removeVoiceWakeupListener(VoiceWakeupListener listener);

    Intent createWakeupIntent();

    void addCenterCallback(IVoiceClientWakeupCallback callback);

    BaseWakeupListener getBaseWakeupListener();
}
