package com.huawei.hicar.voicesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;
import com.huawei.hicar.voicesdk.client.VoiceWakeupListener;

import java.util.Optional;

/**
 * 语音接口定义
 */
public interface IVoiceClient {
    /**
     * create VoiceClient
     *
     * @param context context
     * @param callback callback for result
     */
    static void create(Context context, IVoiceEventCallback callback) {
        // The new instance is not returned. The caller only receives it through callback.onResult,
        // which fires after the SDK finishes initializing and after the recognize, TTS and wake-up
        // engines have been set up. If SDK creation fails, callback.onError(FAILED) is called
        // instead. A null callback means no notification at all. Every call starts a separate SDK
        // creation with its own random session id, and a null context is passed on to the SDK
        // unchanged.
        new VoiceClientImpl(context, callback);
    }

    /**
     * Add the identification result listener.
     *
     * @param listener the identification result listener
     */
    void addRecognizeListener(VoiceRecognizeListener listener);

    /**
     * Add the voice tts listener.
     *
     * @param listener the voice tts listener
     */
    void addTtsListener(VoiceTtsListener listener);

    /**
     * Add the voice wakeup listener.
     *
     * @param listener the voice wakeup listener
     */
    void addWakeupListener(VoiceWakeupListener listener);

    /**
     * 取消当前流程
     */
    void cancelRecognize();

    /**
     * cancel speak
     */
    void cancelSpeak();

    /**
     * clear data
     */
    void clearData();

    /**
     * delete Data by dataBean
     *
     * @param bundle dataBean
     * @param listener dataListener
     */
    void deleteData(Bundle bundle, BaseDataServiceListener listener);

    /**
     * 停止所有流程
     */
    void destroy();

    /**
     * check is speaking
     *
     * @return boolean
     */
    boolean isSpeaking();

    /**
     * query data by dataBean
     *
     * @param bundle dataBean
     * @return Optional
     */
    Optional<Bundle> queryData(Bundle bundle);

    /**
     * Remove the identification result listener.
     * 
     * @param listener the identification result listener
     */
    void removeRecognizeListener(VoiceRecognizeListener listener);

    /**
     * remove tts listener
     *
     * @param listener tts listener
     */
    void removeTtsListener(VoiceTtsListener listener);

    /**
     * remove wakeup listener
     * @param listener wakeup listener
     */
    void removeWakeupListener(VoiceWakeupListener listener);

    /**
     * 重置识别流程
     */
    void renewSession();

    /**
     * 启动语音识别
     *
     * @param intent intent
     * @param callback 结果回调
     */
    void startRecognize(Intent intent, IVoiceEventCallback callback);

    /**
     * 启动全双工语音识别
     *
     * @param intent intent
     * @param callback callback
     */
    void startRecognizeForFullDuplexMode(Intent intent, IVoiceEventCallback callback);

    /**
     * 暂停业务
     */
    void stopBusiness();

    /**
     * stop speak
     */
    void stopSpeak();

    /**
     * text to speak
     *
     * @param text text
     * @param intent intent
     */
    void textToSpeak(String text, Intent intent);

    /**
     * update data
     *
     * @param bundle dataBean
     * @param listener dataListener
     */
    void updateData(Bundle bundle, BaseDataServiceListener listener);

    /**
     * 更新开关
     *
     * @param intent intent
     */
    void updateSwitch(Intent intent);

    /**
     * update voice context
     *
     * @param voiceContext context
     */
    void updateVoiceContext(String voiceContext);

    /**
     * write audio
     *
     * @param buffer data
     */
    void writeAudio(byte[] buffer);

    /**
     * 语音接入是否成功
     * @return true if success
     */
    boolean isVoiceInitSuccess();
}
