package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * TTS 通用能力
 */
public interface TtsAbilityInterface extends AbilityInterface, ManageAbilityInterface {

    /**
     * Tts engine回调
     */
    interface Callback {
        /**
         * Tts引擎初始化回调
         */
        void onInit();

        /**
         * Tts开始播放
         */
        void onTtsStart(final Bundle data);

        /**
         * Tts引擎播放数据回调
         */
        void onTtsDataProgress(final Bundle data, final byte[] audio, int offset);

        /**
         * TTS播放完成
         */
        void onTtsFinish(final Bundle data);

        /**
         * TTS播放数据完成
         */
        void onTtsDataFinish(final Bundle data);

        /**
         * TTS播放中断
         */
        void onTtsInterrupted(final Bundle data);

        /**
         * Tts引擎发生错误回调
         *
         * @param errorCode 错误码
         * @param errorMsg 错误信息
         */
        void onTtsError(int errorCode, String errorMsg, final Bundle data);

        /**
         * Tts播放进度变化
         *
         * @param data 透传字段
         * @param progressTime 进度时间
         */
        void onTtsProgressChanged(final Bundle data, int progressTime);

        /**
         * Tts播放取消
         *
         * @param data 透传字段
         */
        void onCanceled(final Bundle data);

        /**
         * TTS播放音素中回调
         *
         * @param data 透传字段
         * @param phoneme 当前播放phoneme
         * @param currentTime 当前播放进度
         * @param harmonyId 本次tts hiassistantId
         */
        void onPhonemeProgress(final Bundle data, String phoneme, int currentTime, String harmonyId);

        /**
         * TTS播放音素结束回调
         *
         * @param harmonyId 本次tts hiassistantId
         */
        void onPhonemeFinish(final Bundle data, String harmonyId);

        /**
         * 播放音频格式变化时回调
         *
         * @param language 当前语言
         * @param data 透传字段
         */
        default void onFormatChange(String language, final Bundle data) {}

        /**
         * 文本转成语音时调用
         */
        default void onTextToSpeak(final Bundle data) {}

        /**
         * 下载引擎完成后回调
         */
        default void onDownloadTtsToneEngine(final Bundle data) {}
    }

    /**
     * tts引擎初始化
     */
    void initTtsEngine(final Intent data);

    /**
     * TTS返回播报
     *
     * @param utteranceId 本次session的Unique索引
     * @param text 即将播放的文字
     * @param bundle 透传字段
     */
    void textToSpeak(String text, String utteranceId, @Nullable Intent bundle);

    /**
     * 取消播报
     */
    void cancelSpeak();

    /**
     * 停止播报
     */
    void stopSpeak();

    /**
     * 取消交互指令要播放的语音
     */
    default void cancelDirectiveSpeak() {
        // By default, directive speech is cancelled the same way as any other speech.
        // Implementations that treat directive speech differently must override this.
        cancelSpeak();
    }

    /**
     * 获取tts是否正在播报
     *
     * @return true：正在播报中
     *         false：未进入播报
     */
    boolean isSpeaking();

    /**
     * 注册Tts引擎回调
     */
    void registerCallback(Callback callback, String bindTag);

    /**
     * 销毁tts引擎
     *
     * @param data 透传字段
     */
    void destroyEngine(final Intent data);

    /**
     * 适配 体验音播放 方法
     */
    void prepare();

    /**
     * 适配 下载TTS音库 方法
     */
    void downloadTtsToneEngine(final int[] type);

    /**
     *检测语言包是否存在
     * @param toneId 音色id
     */
    boolean isTtsToneEngineExist(final int toneId);

    /**
     * The overloads that take contextAbility ignore it by default and call the plain method. T is
     * unbounded, so any object can be passed. Implementations that need the context must override
     * these overloads.
     */
    default <T> void initTtsEngine(final Intent data, T contextAbility) {
        initTtsEngine(data);
    }

    default <T> boolean isSpeaking(T contextAbility) {
        return isSpeaking();
    }

    default <T> void stopSpeak(T contextAbility) {
        stopSpeak();
    }

    /**
     * The data Intent is passed through unchanged and may be null.
     */
    default <T> void textToSpeak(String text, String utteranceId, @Nullable Intent data, T contextAbility){
        textToSpeak(text, utteranceId, data);
    }

    /**
     * appId is passed through as the bindTag of registerCallback(Callback, String).
     */
    default <T> void registerCallback(Callback callback, String appId, T contextAbility) {
        registerCallback(callback, appId);
    }

    /**
     * By default this reports the inherited isInitEngineFinished and does not look at the context.
     */
    default <T> boolean isTtsEngineInitFinished(T contextAbility) {
        return isInitEngineFinished();
    }
}
