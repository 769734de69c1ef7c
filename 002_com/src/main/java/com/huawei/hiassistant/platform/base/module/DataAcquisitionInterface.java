package com.huawei.hiassistant.platform.base.module;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

/**
 * init hands over the CallBack that receives every event from this module. onResult,
 * onWakeupResult, onDmResult and onNluResult take a method-level type T, so the compiler does not
 * tie the payload type to the event; sender and receiver must agree on it. onStart, onStop and
 * onCancel report isAcquisitionServiceRunning, and cancel takes the same flag, so the service
 * state travels with each lifecycle step. Normal recording and free-wakeup recording have separate
 * start and stop callbacks. stop returns whether sound pickup should stop rather than stopping
 * unconditionally. judgeUpdateInteractionId gives no return value; its outcome comes back through
 * onJudgeUpdateIdResult. onError carries the Session and one ErrorType, so a receiver can tell an
 * engine init timeout from an acquisition timeout, an error, a missing permission or illegal
 * input.
 */
public interface DataAcquisitionInterface {
    /**
     * 错误类型
     */
    enum ErrorType {
        /**
         * EngineInitTimeOut
         */
        ENGINE_INIT_TIMEOUT,

        /**
         * acquisition timeout
         */
        ACQUISITION_TIMEOUT,

        /**
         * acquisition error
         */
        ACQUISITION_ERROR,

        /**
         * no permission
         */
        ACQUISITION_NO_PERMISSION,

        /**
         * illegal input
         */
        ACQUISITION_ILLEGAL_INPUT

    }

    /**
     * CallBack
     */
    interface CallBack {

        /**
         * onStart
         *
         * @param assistantMessage AssistantMessage
         * @param isAcquisitionServiceRunning isAcquisitionServiceRunning
         */
        void onStart(AssistantMessage<?> assistantMessage, boolean isAcquisitionServiceRunning);

        /**
         * onResult
         *
         * @param session Session
         * @param t       出参
         * @param <T>     泛型
         */
        <T> void onResult(Session session, T t);

        /**
         * onWakeupResult
         *
         * @param t   t
         * @param <T> t
         */
        <T> void onWakeupResult(T t);

        /**
         * onDmResult
         *
         * @param intent Intent
         * @param t      参数
         * @param <T>    泛型
         */
        <T> void onDmResult(Intent intent, T t);

        /**
         * onNluResult
         *
         * @param session Session
         * @param t       t
         * @param <T>     t
         */
        <T> void onNluResult(Session session, T t);

        /**
         * stopRecord
         */
        void stopRecord();

        /**
         * startRecord
         */
        void startRecord();

        /**
         * stopLorveDorRecord
         */
        void stopLorveDorRecord();

        /**
         * startLorveDorRecord
         */
        void startLorveDorRecord();

        /**
         * onError
         *
         * @param session Session
         * @param type ErrorType 错误类型
         * @param error error
         */
        void onError(Session session, ErrorType type, ErrorInfo error);

        /**
         * onStop
         *
         * @param session Session
         * @param isAcquisitionServiceRunning isAcquisitionServiceRunning
         */
        void onStop(Session session, boolean isAcquisitionServiceRunning);

        /**
         * onCancel
         *
         * @param session Session
         * @param isAcquisitionServiceRunning isAcquisitionServiceRunning
         */
        void onCancel(Session session,boolean isAcquisitionServiceRunning);

        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 结束录音
         */
        void onRecordEnd();

        /**
         * 回调更新交互id的结果
         * @param updateStatus 更新交互id的结果
         */
        void onJudgeUpdateIdResult(AssistantMessage<?> updateStatus);
    }

    /**
     * init
     *
     * @param callBack CallBack
     */
    void init(CallBack callBack);

    /**
     * startByWakeUp
     *
     * @param assistantMessage AssistantMessage
     */
    void startByWakeUp(AssistantMessage<?> assistantMessage);

    /**
     * stopByWakeUp
     *
     * @param assistantMessage AssistantMessage
     */
    void stopByWakeUp(AssistantMessage<?> assistantMessage);

    /**
     * 开始
     *
     * @param assistantMessage AssistantMessage
     */
    void start(AssistantMessage<?> assistantMessage);

    /**
     * 停止
     *
     * @param session Session
     * @return 是否要停止拾音
     */
    boolean stop(Session session);

    /**
     * 写入音频
     *
     * @param assistantMessage AssistantMessage
     */
    void writeAudio(AssistantMessage<?> assistantMessage);

    /**
     * 取消
     *
     * @param session Session
     * @param isAcquisitionServiceRunning isAcquisitionServiceRunning
     */
    void cancel(Session session, boolean isAcquisitionServiceRunning);

    /**
     * release
     */
    void release();

    /**
     * 全双工开始
     * @param assistantMessage AssistantMessage
     */
    void startByFullduplex(AssistantMessage<?> assistantMessage);

    /**
     * 全双工结束
     * @param assistantMessage AssistantMessage
     */
    void stopByFullduplex(AssistantMessage<?> assistantMessage);

    /**
     * 重启音量检测
     * @param assistantMessage AssistantMessage
     */
    void restartVolumeDetection(AssistantMessage<?> assistantMessage);

    /**
     * 判断是否需要更新交互id
     * @param assistantMessage AssistantMessage
     */
    void judgeUpdateInteractionId(AssistantMessage<?> assistantMessage);

    /**
     * 停止语音检测
     */
    void stopSpeechCheck();
}
