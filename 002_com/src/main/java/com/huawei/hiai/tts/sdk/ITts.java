package com.huawei.hiai.tts.sdk;

import android.content.Intent;

import com.huawei.hiai.pdk.interfaces.tts.InitParams;

import java.util.List;

/**
 * Tts service interface class,
 * classes that inherit this interface are the core of the Tts service
 */
interface ITts {
    /**
     * Argument-free counterpart of doRelease(Intent).
     */
    void doRelease();

    void doOnlySynthesis(String text, String msgID);

    void doBatchSpeak(List<String> texts, String msgID);

    void doSpeak(String text, String msgID);

    /**
     * Tts initialization method.
     *
     * @param initParams ITts initialization parameters
     * @return return boolean, true means initialization is successful, false means initialization failed
     */
    boolean doInit(InitParams initParams);

    boolean initOnAppStart();

    int prepare(Intent intent);

    boolean isSpeaking();

    /**
     * Intent-based counterpart of doInit(InitParams). It reports its outcome as an int rather than
     * a boolean.
     */
    int doInit(Intent intent);

    /**
     * Intent-based speak; unlike doSpeak(String, String) it returns an int.
     */
    int doSpeak(String text, Intent intent);

    /**
     * Callers treat a value of zero or below as "no limit reported" and fall back to their own
     * default.
     */
    long getSupportMaxLength();

    void doSpeakStop(Intent intent);

    void doRelease(Intent intent);

    boolean checkServerVersion(int versionCode);

    void doSpeakStop();

    boolean isSpeaking(Intent intent);

    String getVersion();

    int getVersionCode();

    void downloadTargetEngine(String engineName);

    boolean isEngineExist(String engineName);

    int deleteTargetEngine(Intent intent);

    boolean setLogLevel(int logLevel, boolean flush);

    boolean setLanguageType(String packageName);

    boolean setStreamType(int streamType);

    void doSpeakOnlyPreDecode(String text, String msgID, int synthesisWav);

    void doSpeakLongText(String text, String msgID);

    /**
     * Update TTS parameters
     *
     * @param initParams ITts initialization parameters
     * @return boolean, true means update is successful, false means update failed
     */
    boolean setParams(InitParams initParams);

    /**
     * Enable or disable saving the relevant data of the TTS conversion process
     *
     * @param isSaveTtsData: whether to enable TTS data saving
     */
    void setIsSaveTtsData(boolean isSaveTtsData);
}
