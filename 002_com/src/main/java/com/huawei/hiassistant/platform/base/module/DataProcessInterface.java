package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

/**
 * init hands over the CallBack for all processing events. ErrorType has only REQUEST_ERROR, so
 * every onError from this module carries it, and details must come from ErrorInfo. onLastResult
 * tags its payload with LastResultCode, DATA or CTL, so a receiver should branch on the code
 * before treating T as a particular type. onFinalResult, onIntermediateResult,
 * onUploadWakeupResult and onLastResult use a method-level T that the compiler does not tie to the
 * event. Both sender and receiver must agree on the payload type. startProcess takes the message
 * to work on, while cancelProcess takes no argument and applies to whatever is in progress.
 */
public interface DataProcessInterface {
    /**
     * assistant 结果编码
     */
    enum LastResultCode {
        /**
         * data
         */
        DATA,

        /**
         * ctl
         */
        CTL
    }

    /**
     * 错误类型
     */
    enum ErrorType {
        /**
         * RequestError
         */
        REQUEST_ERROR
    }

    /**
     * CallBack
     */
    interface CallBack {
        /**
         * init
         */
        void onInit();

        /**
         * onRelease
         */
        void onRelease();

        /**
         * onLastAsrAcquired
         *
         * @param session Session
         */
        void onLastAsrAcquired(Session session);

        /**
         * onStart
         *
         * @param session Session
         */
        void onStart(Session session);

        /**
         * onFinalResult
         *
         * @param t 参数
         * @param <T> 泛型
         */
        <T> void onFinalResult(T t);

        /**
         * onIntermediateResult
         *
         * @param t 泛型
         * @param <T> 泛型
         */
        <T> void onIntermediateResult(T t);

        /**
         * onFullDuplexLastAsr
         * @param session Session
         */
        void onFullDuplexLastAsr(Session session);

        /**
         * onCommonRejectionLastAsr
         *
         * @param session Session
         */
        void onCommonRejectionLastAsr(Session session);

        /**
         * onUploadWakeupResult
         *
         * @param t t
         * @param <T> t
         */
        <T> void onUploadWakeupResult(T t);

        /**
         * onLastResult
         *
         * @param lastResultCode 编码
         * @param t t
         * @param <T> t
         */
        <T> void onLastResult(LastResultCode lastResultCode, T t);

        /**
         * onFullDuplexVadFrontPoint
         *
         * @param session Session
         */
        void onFullDuplexVadFrontPoint(Session session);

        /**
         * onFullDuplexVadEndpoint
         *
         * @param session Session
         */
        void onFullDuplexVadEndpoint(Session session);

        /**
         * onCommonRejectionVadEndpoint
         *
         * @param session Session
         */
        void onCommonRejectionVadEndpoint(Session session);

        /**
         * 人说话结束
         */
        void onSpeechEnd();

        /**
         * 人说话开始
         */
        void onSpeechStart();

        /**
         * onError
         *
         * @param errortype errortype
         * @param errorInfo errorInfo
         */
        void onError(ErrorType errortype, ErrorInfo errorInfo);
    }

    /**
     * init
     *
     * @param callBack  CallBack
     */
    void init(CallBack callBack);

    /**
     * 处理中间结果
     *
     * @param assistantMessage assistantMessage
     */
    void handleIntermediateResult(AssistantMessage<?> assistantMessage);

    /**
     * 处理结果
     *
     * @param assistantMessage assistantMessage
     */
    void handleFinalResult(AssistantMessage<?> assistantMessage);

    /**
     * 处理最后的结果
     *
     * @param assistantMessage AssistantMessage
     */
    void handleLastResult(AssistantMessage<?> assistantMessage);

    /**
     * 开始处理
     */
    void startProcess(AssistantMessage<?> assistantMessage);

    /**
     * 取消处理
     */
    void cancelProcess();
}
