/*
 * Front door for cloud speech recognition that forwards every call to a CloudRecognizeClient. The
 * constructor creates that client only when the listener, context and task name are all usable;
 * otherwise the client stays null. Each public method logs its name and forwards only while the
 * client exists, so after a failed construction or after destroy every call is a silent no-op.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceRecognizerListener;

import java.util.Optional;

/**
 * 云端语音识别入口，将各项识别操作转发给识别客户端
 *
 */
public class HiVoiceRecognizer {
    // TAG
    private static final String TAG = "HiVoiceRecognizer";
    /**
     * Null until the constructor succeeds and again after destroy; every method checks it before
     * use.
     */
    private CloudRecognizeClient recognizeClient;

    /**
     * 初始化语音识别
     *
     * @param context 上下文
     * @param listener 识别回调
     * @param taskName 任务名
     */
    public HiVoiceRecognizer(Context context, HiVoiceRecognizerListener listener, String taskName) {
        KitLog.debug(TAG, "HiVoiceRecognizer");
        // With no listener there is nowhere to report the failure, so construction just logs and
        // leaves the client null.
        if (listener == null) {
            KitLog.error(TAG, "recognize listener is null");
            return;
        }
        if (context == null || TextUtils.isEmpty(taskName)) {
            // The error is reported synchronously from inside the constructor, with a session
            // stamped with the current session, message and interaction ids from BusinessFlowId.
            listener.onError(-10002, "input error", new Session()
                    .setSessionId(BusinessFlowId.getInstance().getSessionId())
                    .setMessageId(BusinessFlowId.getInstance().getMessageId())
                    .setInteractionId(BusinessFlowId.getInstance().getInteractionId()));
            KitLog.error(TAG, "create null");
            return;
        }
        // Created last, so it exists only when every input check above has passed.
        recognizeClient = new CloudRecognizeClient(context, listener, taskName);
    }

    /**
     * 初始化云端识别
     *
     * @param bundle 参数列表
     */
    public void initCloudRecognize(Bundle bundle) {
        KitLog.debug(TAG, "initCloudRecognize");
        if (recognizeClient != null) {
            recognizeClient.initCloudRecognize(bundle);
        }
    }

    /**
     * switchRealMachineTestMode
     *
     * @param bundle 参数列表
     */
    public void switchRealMachineTestMode(Bundle bundle) {
        KitLog.debug(TAG, "switchRealMachineTestMode");
        if (recognizeClient != null) {
            recognizeClient.switchRealMachineTestMode(bundle);
        }
    }

    /**
     * startTextRecognize
     *
     * @param bundle 参数列表
     */
    public void startTextRecognize(Bundle bundle) {
        KitLog.debug(TAG, "startTextRecognize");
        if (recognizeClient != null) {
            recognizeClient.startTextRecognize(bundle);
        }
    }

    /**
     * 重新发送NLU
     *
     * @param bundle 参数列表
     */
    public void resendNlu(Bundle bundle) {
        KitLog.debug(TAG, "resendNlu");
        if (recognizeClient != null) {
            recognizeClient.resendNlu(bundle);
        }
    }

    /**
     * 更新事件
     *
     * @param bundle 参数列表
     */
    public void updateEvent(Bundle bundle) {
        KitLog.debug(TAG, "updateEvent");
        if (recognizeClient != null) {
            recognizeClient.updateEvent(bundle);
        }
    }

    /**
     * 发送全双工模式下的识别音频事件
     *
     * @param bundle 参数列表
     */
    public void sendFullDuplexAudioEvent(Bundle bundle) {
        KitLog.debug(TAG, "sendFullDuplexAudioEvent");
        // Optional.ofNullable(...).ifPresent is the same null guard as the if checks used by the
        // other methods.
        Optional.ofNullable(recognizeClient).ifPresent(obj -> dispatchFullDuplexAudioEvent(bundle, obj));
    }

    private static void dispatchFullDuplexAudioEvent(Bundle bundle, CloudRecognizeClient obj) {
        obj.sendFullDuplexAudioEvent(bundle);
    }

    /**
     * 发送全双工模式下的识别事件
     *
     * @param bundle 参数列表
     */
    public void sendFullDuplexRecognizeEvent(Bundle bundle) {
        KitLog.debug(TAG, "sendFullDuplexRecognizeEvent");
        Optional.ofNullable(recognizeClient).ifPresent(obj -> dispatchFullDuplexRecognizeEvent(bundle, obj));
    }

    private static void dispatchFullDuplexRecognizeEvent(Bundle bundle, CloudRecognizeClient obj) {
        obj.sendFullDuplexRecognizeEvent(bundle);
    }

    /**
     * 开始语音识别
     *
     * @param bundle      参数列表
     * @param needConnect 是否需要连接
     */
    public void startSolleDor(Bundle bundle, boolean needConnect) {
        KitLog.debug(TAG, "startSolleDor");
        if (recognizeClient != null) {
            recognizeClient.startSolleDor(bundle, needConnect);
        }
    }

    /**
     * 销毁识别客户端
     */
    public void destroy() {
        KitLog.debug(TAG, "destroy");
        if (recognizeClient != null) {
            recognizeClient.destroy();
            // Clearing the field makes later calls, including a second destroy, do nothing instead
            // of reaching a destroyed client.
            recognizeClient = null;
        }
    }

    /**
     * 发送全双工模式下的StreamRequestBody事件
     *
     * @param bundle               参数列表
     * @param needRecognizeContent 是否需要识别文本
     */
    public void sendFullDuplexStreamRequestBodyEvent(Bundle bundle, boolean needRecognizeContent) {
        KitLog.debug(TAG, "sendFullDuplexStreamRequestBodyEvent");
        // needRecognizeContent is passed through unchanged together with the bundle.
        Optional.ofNullable(recognizeClient).ifPresent(
                obj -> dispatchFullDuplexStreamRequestBodyEvent(bundle, needRecognizeContent, obj));
    }

    private static void dispatchFullDuplexStreamRequestBodyEvent(
            Bundle bundle, boolean needRecognizeContent, CloudRecognizeClient obj) {
        obj.sendFullDuplexStreamRequestBodyEvent(bundle, needRecognizeContent);
    }

    /**
     * 取消
     */
    public void cancelLorveDorRecognize() {
        KitLog.debug(TAG, "cancelLorveDorRecognize");
        if (recognizeClient != null) {
            recognizeClient.cancelLorveDorRecognize();
        }
    }

    /**
     * 取消
     */
    public void cancelRecognize() {
        KitLog.debug(TAG, "cancelRecognize");
        if (recognizeClient != null) {
            recognizeClient.cancelRecognize();
        }
    }

    /**
     * 停止语音识别
     *
     * @param session Session
     */
    public void stopRecognize(Session session) {
        KitLog.debug(TAG, "stopRecognize");
        if (recognizeClient != null) {
            recognizeClient.stopRecognize(session);
        }
    }

    /**
     * 写音频数据
     *
     * @param data 音频数据
     */
    public void writeAudio(byte[] data) {
        // Logs on every audio chunk before forwarding it, even when no client exists.
        KitLog.debug(TAG, "writeAudio");
        if (recognizeClient != null) {
            recognizeClient.writeAudio(data);
        }
    }

    /**
     * 上传唤醒词
     *
     * @param params 请求参数
     * @param headers 请求header
     */
    public void uploadWakeupWords(Bundle params, String headers) {
        KitLog.debug(TAG, "uploadWakeupWords");
        if (recognizeClient != null) {
            // The headers string is passed to the client as given, alongside the params bundle.
            recognizeClient.uploadWakeupWords(params, headers);
        }
    }
}
