/*
 * Turns recognition events for non-full-duplex sessions into listener callbacks, each posted
 * through ThreadPoolManager.postListener. RecognizeControlPolicy fills mRecognizeListener and
 * mAssistantRecognizer through initPolicy and setRecognizer; the recognizer is stored but not read
 * here.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.message.DeviceAiMessage;
import com.huawei.deviceai.nlu.IDeviceAssistant;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.util.CommonUtil;
import com.huawei.deviceai.util.LogUtils;

public class SimplexPolicy {
    private static final String TAG = "SimplexPolicy";
    protected IDeviceAssistant mAssistantRecognizer;

    protected IDeviceAiRecognizeListener mRecognizeListener;

    public void initPolicy(IDeviceAiRecognizeListener listener) {
        mRecognizeListener = listener;
    }

    public void setRecognizer(IDeviceAssistant recognizer) {
        mAssistantRecognizer = recognizer;
    }

    /**
     * 单工模式的云端返回结果处理回调
     */
    public void handleCloudResult(Session session) {
        // The message is built and stamped with the session id on the calling thread before
        // posting, so the task carries a finished message and never reads the session later.
        // session must not be null; RecognizeControlPolicy checks this before calling.
        DeviceAiMessage voiceResultMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(session.getCloudResult());
        voiceResultMessage.setSessionId(session.getSessionId());
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onResult(voiceResultMessage);
            }
        });
    }

    /**
     * 单工模式的云端部分结果返回
     */
    public void handleOnPartialResult(Session session) {
        // Partial results come from the same getCloudResult() value as final results; only the
        // listener method differs.
        DeviceAiMessage partialMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(session.getCloudResult());
        partialMessage.setSessionId(session.getSessionId());
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onPartialResult(partialMessage);
            }
        });
    }

    /**
     * 单工模式 开始录音
     */
    public void handleStartRecord() {
        LogUtils.i(TAG, "handleStartRecord");
        ThreadPoolManager.getInstance().postListener(() ->
        {
            // Copying the field to a local means a null listener, for example before initPolicy,
            // just skips the callback.
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.startRecord();
            }
        });
    }

    /**
     * 单工模式 停止录音
     */
    public void handleStopRecord() {
        LogUtils.i(TAG, "handleStopRecord");
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.stopRecord();
            }
        });
    }

    /**
     * 单工模式 通知语音开始
     */
    public void handleOnSpeechStart() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                // Always false, the same flag value that makes
                // RecognizeControlPolicy.processOnSpeechStart route here.
                listener.onSpeechStart(false);
            }
        });
    }
}
