package com.huawei.draleria.base.listener;

/**
 * voice result listener
 *
 */
public interface VoiceResultListener {
    /**
     * when voice result update, this interface will be get called
     *
     * @param voiceResult voice result
     */
    void onVoiceResultCallback(int voiceResult);
}
