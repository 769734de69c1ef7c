package com.huawei.hicar.voicesdk.recognize;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.recognize.BaseRecognizeListener;
import com.huawei.hiassistant.platform.base.northinterface.ui.BaseUiListener;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;

/**
 * 语音识别客户端
 */
public interface IRecognizeClient {
    BaseUiListener getBaseUiListener();

    void addSolleDorListener(VoiceRecognizeListener listener);

    void removeSolleDorListener(VoiceRecognizeListener listener);

    BaseRecognizeListener getBaseRecognizeListener();

    Intent createVoiceEngineIntent(Context context);

    void addCenterCallback(IVoiceClientRecognizeCallback callback);
}
