/*
 * Implements most of IDeviceAssistant by delegating each call to the VoiceKitProxy singleton.
 * Recognition start and stop, cancellation, listener setup, feature checks and release are left to
 * subclasses. The one piece of shared state is the mIsRecognize flag. Query, data update, event,
 * switch, user-data, voice-context and full-duplex calls set it to true before delegating. Engine
 * init and release, speaking, wakeup and delete calls leave it untouched. VoiceKitAssistantWrapper
 * clears the flag on stop, cancel and release, and reports cancellation as its negation, so these
 * setters decide what that check sees.
 */
package com.huawei.deviceai.nlu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.deviceai.IDeviceAiKitCallback;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.tts.ITtsListener;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.deviceai.wakeup.IWakeupListener;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备助手基类
 */
public abstract class BaseDeviceAssistant implements IDeviceAssistant {
    private static final String TAG = "BaseDeviceAssistant";

    /**
     * 识别状态标志
     */
    protected AtomicBoolean mIsRecognize = new AtomicBoolean(false);

    @Override
    public Optional<Bundle> queryData(Bundle queryTrigger) {
        // The flag is raised before delegating, so a subclass that derives cancellation from it
        // reports an active operation for the whole query.
        mIsRecognize.set(true);
        return VoiceKitProxy.getInstance().queryData(queryTrigger);
    }

    @Override
    public void startRecognizeForFullduplex(Intent paramIntent, Context context) {
        // The context argument is unused here; this base version only raises the flag and calls
        // the proxy's original full-duplex entry, which a subclass may replace with its own
        // session handling.
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().startRecognizeForFullduplexOriginal(paramIntent);
    }

    @Override
    public void updateData(Bundle updateTrigger, IBaseDataServiceListener dataListener) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateData(updateTrigger, dataListener);
    }

    @Override
    public void updateEvent(String cardEvent) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateEvent(cardEvent);
    }

    @Override
    public void updateSwitch(Intent switchIntent) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateSwitch(switchIntent);
    }

    @Override
    public void updateUserData(Intent userDataIntent, String userSentence, IDeviceAiKitCallback recognizeListener) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateUserData(userDataIntent, userSentence, recognizeListener);
    }

    @Override
    public void updateVoiceContext(String deviceContexts) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateVoiceContext(deviceContexts);
    }

    @Override
    public void updateVoiceEvent(String cardEvent) {
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().updateVoiceEvent(cardEvent);
    }

    @Override
    public void cancelSpeak() {
        // Stopping speech is independent of recognition, so mIsRecognize is not touched here or by
        // the other TTS calls.
        VoiceKitProxy.getInstance().cancelSpeak();
    }

    @Override
    public void deleteData(Bundle deleteTrigger, IBaseDataServiceListener dataListener) {
        // Unlike updateData, deleting does not raise mIsRecognize.
        VoiceKitProxy.getInstance().deleteData(deleteTrigger, dataListener);
    }

    @Override
    public void initRecognizeEngine(Intent deviceAiIntent) {
        VoiceKitProxy.getInstance().initRecognizeEngine(deviceAiIntent);
    }

    @Override
    public void initTtsEngine(Intent deviceAiIntent, ITtsListener ttsListener) {
        VoiceKitProxy.getInstance().initTtsEngine(deviceAiIntent, ttsListener);
    }

    @Override
    public void initWakeUpEngine(Intent paramIntent, IWakeupListener wakeupListener) {
        VoiceKitProxy.getInstance().initWakeupEngine(paramIntent, wakeupListener);
    }

    @Override
    public boolean isRecognizeCanceled() {
        // Always reports not canceled at this level; a subclass that tracks mIsRecognize can
        // override it to reflect the flag.
        return false;
    }

    @Override
    public boolean isSpeaking() {
        return VoiceKitProxy.getInstance().isSpeaking();
    }

    @Override
    public void onIdle() {
        // Only logs; no engine, timer or flag state changes when the assistant goes idle.
        LogUtils.i(TAG, "onTimeOut");
    }

    @Override
    public void recycleWakeupEngine() {
        VoiceKitProxy.getInstance().recycleWakeupEngine();
    }

    @Override
    public void releaseRecognizeEngine() {
        VoiceKitProxy.getInstance().releaseRecognizeEngine();
    }

    /**
     * 释放TTS引擎
     *
     * @param paramIntent 意图信息
     */
    @Override
    public void releaseTtsEngine(Intent paramIntent) {
        VoiceKitProxy.getInstance().releaseTtsEngine(paramIntent);
    }

    @Override
    public void renewSession(Intent paramIntent) {
        // Subclasses may extend this, as the wrapper does, to refresh a pending timeout after the
        // proxy renews the session.
        VoiceKitProxy.getInstance().renewSession(paramIntent);
    }

    @Override
    public void stopBusiness(Intent stopBusinessIntent) {
        VoiceKitProxy.getInstance().stopBusiness(stopBusinessIntent);
    }

    @Override
    public void stopSpeak() {
        VoiceKitProxy.getInstance().stopSpeak();
    }

    @Override
    public void textToSpeak(String orderLists, Intent ttsIntent) {
        VoiceKitProxy.getInstance().textToSpeak(orderLists, ttsIntent);
    }

    @Override
    public void uploadWakeupWords(String address, String packageName) {
        VoiceKitProxy.getInstance().uploadWakeupWords(address, packageName);
    }

    @Override
    public void writeAudio(byte[] audio) {
        VoiceKitProxy.getInstance().writeAudio(audio);
    }
}
