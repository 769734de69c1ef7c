package com.huawei.quamezo;

import app.util2.LogUtil;

/**
 * 动效界面视图接口
 */
public interface VoiceAnimator {
    /**
     * Log tag shared by the default methods below.
     */
    String TAG = "VoiceAnimator";

    /**
     * 进入空闲状态
     */
    void transferToIdle();

    /**
     * 直接进入语音输入中状态
     */
    default void transferToListeningDirectly() {
        // Implementations that don't override this only log; the state stays as it was.
        LogUtil.info(TAG, "not support");
    }

    /**
     * 进入开始状态
     */
    default void transferToInitial() {
        LogUtil.info(TAG, "not support");
    }

    /**
     * 进入语音输入中状态
     */
    void transferToListening();

    /**
     * 进入识别中状态
     */
    void transferToThinking();

    /**
     * 进入结果播报状态
     */
    void transferToTts();

    /**
     * 上报当前语音音量值
     *
     * @param soundLevel 动效音量值
     */
    void reportSoundLevel(int soundLevel);

    /**
     * 当前动效视图是否处于语音输入状态
     *
     * @return 返回true 表示语音输入状态
     */
    boolean isListening();

    /**
     * 当前动效视图是否处于语音识别状态
     *
     * @return 返回true 表示语音识别状态
     */
    boolean isThinking();

    /**
     * 当前动效视图是否处于开始状态
     *
     * @return 返回true 表示开始状态
     */
    boolean isInitial();

    /**
     * 当前动效视图是否处于空闲状态
     *
     * @return 返回true 表示空闲状态
     */
    boolean isIdle();

    /**
     * 暂停动效视图
     */
    void onPause();

    /**
     * 恢复动效视图
     */
    void onResume();

    /**
     * 退出
     */
    default void quit() {
        // Default does nothing but log.
        LogUtil.info(TAG, "not support");
    }

    /**
     * Pauses the view.
     *
     * @param isRuning Whether the animation is running.
     * @param callBack Callback for the pause.
     */
    default void onPause(boolean isRuning, Runnable callBack) {
        // The default never runs callBack, so a caller waiting on it gets no signal unless the
        // implementation overrides this.
        LogUtil.info(TAG, "not support");
    }
}
