package com.huawei.deviceai;

/**
 * DeviceAi TTS Listener
 */
public interface IDeviceAiTtsListener {
    /**
     * init speak engine
     */
    void onInit();

    /**
     * prepare speak engine and start
     * @param streamId streamId
     */
    void onTtsStart(String streamId);

    /**
     *errors when speaking
     * @param errorCode error code
     * @param streamId streamId
     * @param message error message
     */
    void onTtsError(int errorCode,String streamId,String message);

    /**
     *tts finish
     *
     * @param streamId streamId
     */
    void onTtsComplete(String streamId);

    /**
     *tts data finish
     *
     * @param streamId streamId
     */
    void onTtsDataFinish(String streamId);

    /**
     *tts data progress
     *
     * @param streamId streamId
     * @param datas Audio stream
     * @param percentage percentage
     */
    void onTtsDataProgress(String streamId,byte[] datas,int percentage);

    /**
     *tts data progress
     *
     * @param streamId streamId
     * @param count count
     */
    void onTtsProgressChanged(String streamId,int count);

    /**
     *Download TTS Tone Engine
     *
     * @param speechKey SpeechKey
     * @param errInfo error info
     */
    void onDownloadTtsToneEngine(int speechKey,String errInfo);

    /**
     *Phoneme progress
     *
     * @param streamId streamId
     * @param errInfo error info
     * @param speechKey SpeechKey
     * @param phoneme Phoneme code
     */
    void onPhonemeProgress(String streamId,String errInfo,int speechKey,String phoneme);

    /**
     *Phoneme finish
     *
     * @param streamId streamId
     * @param phoneme Phoneme code
     */
    void onPhonemeFinish(String streamId,String phoneme);
}
