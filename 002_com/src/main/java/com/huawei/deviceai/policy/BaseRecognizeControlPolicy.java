/*
 * Supplies default behaviour for a recognition callback policy. It holds the listener, assistant
 * and continuous-speech flag for subclasses to read, logs the end callback, and leaves the record,
 * ASR, cloud and domain hooks as no-ops. It forwards requests for the recognition context to the
 * listener. initPolicy must be called before getRecognizeContext can return anything other than an
 * empty string. Interface methods not implemented here, such as processOnInit and processOnError,
 * must be supplied by concrete subclasses.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.nlu.IDeviceAssistant;
import com.huawei.deviceai.util.LogUtils;

/**
 * 识别结果基础处理策略
 *
 */
public abstract class BaseRecognizeControlPolicy implements IRecognizeControlPolicy {
    private static final String TAG = "BaseRecognizeControlPolicy";

    /**
     * 识别监听对象
     */
    protected IDeviceAiRecognizeListener mRecognizeListener;

    /**
     * Recognizer对象
     */
    protected IDeviceAssistant mAssistantRecognizer;

    /**
     * 全双工标志位
     */
    protected boolean isContinueSpeech;

    /**
     * 初始化监听对象
     * @param listener 识别监听对象
     */
    public void initPolicy(IDeviceAiRecognizeListener listener) {
        this.mRecognizeListener = listener;
    }

    @Override
    public void processOnEnd() {
        LogUtils.i(TAG, "process on End");
    }

    @Override
    public void processStartRecord(Session session) {

    }

    @Override
    public void processStopRecord(Session session) {

    }

    @Override
    public void processOnAsrResult(String asrResult, String extraData) {

    }

    @Override
    public void processOnPartialAsrResult(String asrResult, String extraData) {

    }

    @Override
    public void processOnPartialAsrResult(Session session) {

    }

    @Override
    public String getRecognizeContext() {
        // If no listener has been set yet, the method logs an error and returns an empty string,
        // so callers never get null from it.
        if (mRecognizeListener != null) {
            return mRecognizeListener.getRecognizeContext();
        }
        LogUtils.e(TAG, "mRecognizeListener is null");
        return "";
    }

    @Override
    public void processOnCloudResult(Session session) {

    }

    @Override
    public void processOnDomainResult(Session session) {

    }

    /**
     * 设置识别对象
     *
     * @param recognizer 语音助手类
     */
    public void setRecognizer(IDeviceAssistant recognizer) {
        this.mAssistantRecognizer = recognizer;
    }

    /**
     * 设置是否全双工
     *
     * @param isContinueSpeech 是否连续对话
     */
    public void setIsContinueSpeech(boolean isContinueSpeech) {
        // The flag is only stored here and nothing in this base class reads it; subclasses decide
        // what continuous mode changes.
        this.isContinueSpeech = isContinueSpeech;
    }
}
