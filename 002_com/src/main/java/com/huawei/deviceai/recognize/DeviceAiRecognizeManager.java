/*
 * Fronts a voice assistant engine for callers. createEngine starts a domain classifier and a cloud
 * intent classifier and turns their two reports into one "engine_type_recognizer" ready signal.
 * initRecognizeEngine builds the assistant that the other calls forward to. Most commands are
 * wrapped in a task for ThreadPoolManager's postInvoke, and each task checks mAssistantRecognizer
 * for null, so a command whose task runs before the assistant exists does nothing. The plain
 * getters read the assistant on the caller's thread and return an empty or false default when it
 * is absent.
 */
package com.huawei.deviceai.recognize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.deviceai.IDeviceAiKitCallback;
import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.IDeviceAiTtsListener;
import com.huawei.deviceai.IDeviceAiWakeupListener;
import com.huawei.deviceai.acquisition.AudioAcquisition;
import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.nlu.IDeviceAssistant;
import com.huawei.deviceai.nlu.VoiceKitAssistantWrapper;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.nlu.devicenlu.domain.DomainClassifier;
import com.huawei.deviceai.nlu.dialog.SessionManager;
import com.huawei.deviceai.nlu.intent.VoiceIntentManager;
import com.huawei.deviceai.policy.BaseTtsControlPolicy;
import com.huawei.deviceai.policy.BaseWakeupControlPolicy;
import com.huawei.deviceai.policy.TtsControlPolicy;
import com.huawei.deviceai.policy.WakeupControlPolicy;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.tts.TtsListener;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.deviceai.wakeup.WakeupListener;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DeviceAiRecognizeManager: DeviceAi识别管理接口实现类
 *
 */
public class DeviceAiRecognizeManager {
    private static final String TAG = "DeviceAiRecognizeManager";

    /**
     * Only initRecognizeEngine's task sets this, and each later call replaces it with a new
     * wrapper. Until it is set, every forwarding method skips its call. Pool tasks and the
     * caller's thread both read it without a lock.
     */
    private IDeviceAssistant mAssistantRecognizer;

    /**
     * Kept for the manager's lifetime. It is passed to the allowed-intent setup, to both
     * classifiers and to the start-recognize calls.
     */
    private Context mContext;

    /**
     * Set inside createEngine's task. RecognizeManagerInitListener reads it when it reports, and
     * while it is null those reports are dropped.
     */
    private IInitListener mOuterInitListener;

    /**
     * Set when a classifier reports "engine_type_cloud_classify". Together with
     * isDomainClassifierInit it gates the combined ready signal. release clears both, so a later
     * createEngine must collect both reports again.
     */
    private AtomicBoolean isCloudIntentClassifierInit = new AtomicBoolean(false);

    private AtomicBoolean isDomainClassifierInit = new AtomicBoolean(false);

    public DeviceAiRecognizeManager(Context context) {
        mContext = context;
    }

    /**
     * cancelRecognize: cancelRecognize.
     */
    public void cancelRecognize() {
        LogUtils.i(TAG, "cancelRecognize");
        // The null check sits inside the task, so it sees the assistant as it is when the task
        // runs, not as it was when this method was called.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.cancelRecognize();
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the posted commands. With no assistant it returns a new
     * empty Bundle rather than null.
     */
    public Bundle checkFeatures(String types, Intent intent) {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.checkFeatures(types, intent);
        }
        return new Bundle();
    }

    /**
     * Returns an empty string when no assistant exists, so that case looks the same as an
     * assistant that has no address.
     */
    public String getHiVoiceAddress() {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.getHiVoiceAddress();
        }
        return "";
    }

    public boolean isCloudRecognizeAvailable() {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.isCloudRecognizeAvailable();
        }
        return false;
    }

    /**
     * A false here also covers the time before initRecognizeEngine's task has run, not only an
     * idle assistant.
     */
    public boolean isRecognizing() {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.isRecognizing();
        }
        return false;
    }

    public boolean isSpeaking() {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.isSpeaking();
        }
        return false;
    }

    /**
     * Unlike the other void commands, this forwards inline on the caller's thread. It is skipped
     * without notice when no assistant exists.
     */
    public void prepareHttpsConnect(Intent intent) {
        if (mAssistantRecognizer != null) {
            mAssistantRecognizer.prepareHttpsConnect(intent);
        }
    }

    /**
     * An empty Optional means either no assistant or no result from the assistant; the caller
     * cannot tell which.
     */
    public Optional<Bundle> queryData(Bundle queryData) {
        if (mAssistantRecognizer != null) {
            return mAssistantRecognizer.queryData(queryData);
        }
        return Optional.empty();
    }

    /**
     * release: release.
     */
    public void release() {
        LogUtils.i(TAG, "release");
        // Each classifier's flag is cleared right after that classifier is released. Audio
        // acquisition, the assistant and the session manager are released in that order
        // afterwards. The assistant field itself is released but keeps its reference, so later
        // forwarded calls still reach that instance.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            DomainClassifier.getInstance().release();
            isDomainClassifierInit.set(false);
            VoiceKitProxy.getInstance().release();
            isCloudIntentClassifierInit.set(false);
            AudioAcquisition.getInstance().release();
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.release();
            }
            SessionManager.getInstance().release();
        });
    }

    /**
     * releaseRecognizeEngine: releaseRecognizeEngine.
     */
    public void releaseRecognizeEngine() {
        LogUtils.i(TAG, "releaseRecognizeEngine");
        // Releases only the engine inside the assistant. The wrapper, both classifiers and their
        // init flags are left as they are.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.releaseRecognizeEngine();
            }
        });
    }

    /**
     * startRecognize: startRecognize.
     *
     * @param intent Recognizer input parameter
     */
    public void startRecognize(Intent intent) {
        LogUtils.i(TAG, "startRecognize");
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                // Passes the Context held since construction, not one supplied per call.
                mAssistantRecognizer.startRecognize(intent, mContext);
            }
        });
    }

    /**
     * startRecognizeForFullduplex: startRecognizeForFullduplex.
     *
     * @param intent Recognizer input parameter
     */
    public void startRecognizeForFullduplex(Intent intent) {
        LogUtils.i(TAG, "startRecognizeForFullduplex");
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.startRecognizeForFullduplex(intent, mContext);
            }
        });
    }

    /**
     * cancelSpeak: cancelSpeak.
     */
    public void cancelSpeak() {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.cancelSpeak();
            }
        });
    }

    /**
     * createEngine: createEngine.
     *
     * @param listener initListener
     * @param input input
     */
    public void createEngine(IInitListener listener, Intent input, DeviceAiSdkConfig mDeviceAiSdkConfig) {
        // The outer listener is stored before either classifier starts, so an onInit or onError
        // raised during their init already finds it. A single RecognizeManagerInitListener is
        // shared by both classifiers, which lets its synchronized onInit combine their two
        // reports. The allowed intents are loaded before either classifier is initialised.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            LogUtils.i(TAG, "createEngine");
            mOuterInitListener = listener;
            RecognizeManagerInitListener managerInitListener = new RecognizeManagerInitListener();
            VoiceIntentManager.getInstance().initAllowIntents(mContext);
            DomainClassifier.getInstance().init(input, managerInitListener, mContext, mDeviceAiSdkConfig);
            VoiceKitProxy.getInstance().init(input, managerInitListener, mContext, mDeviceAiSdkConfig);
        });
    }

    /**
     * deleteData: deleteData.
     *
     * @param param param
     * @param listener IBaseDataServiceListener
     */
    public void deleteData(Bundle param, IBaseDataServiceListener listener) {
        // With no assistant the request is dropped inside the task and the listener is never
        // called. A caller waiting on it gets no reply.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.deleteData(param, listener);
            }
        });
    }

    /**
     * initRecognizeEngine: initRecognizeEngine.
     *
     * @param input input
     * @param listener IDeviceAiRecognizeListener
     */
    public void initRecognizeEngine(Intent input, IDeviceAiRecognizeListener listener) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            // Each call builds a new wrapper and replaces the field, so commands whose tasks run
            // afterwards go to the new instance.
            mAssistantRecognizer = new VoiceKitAssistantWrapper();
            mAssistantRecognizer.initRecognizeListener(listener, input);
            mAssistantRecognizer.initRecognizeEngine(input);
        });
    }

    /**
     * initTtsEngine: initTtsEngine.
     *
     * @param input input
     * @param listener IDeviceAiTtsListener
     */
    public void initTtsEngine(Intent input, IDeviceAiTtsListener listener) {
        // The caller's listener is wrapped twice: TtsControlPolicy receives it, and TtsListener
        // feeds engine events into that policy. If the assistant has not been set yet, the chain
        // is dropped and no TTS engine is initialised for this call.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            BaseTtsControlPolicy controlPolicy = new TtsControlPolicy(); // 控制策略接收到的listener消息
            controlPolicy.initPolicy(listener); // listener回调收到的的TTS消息
            TtsListener ttsListener = new TtsListener(controlPolicy);
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.initTtsEngine(input, ttsListener);
            }
        });
    }

    /**
     * initWakeupEngine: initWakeupEngine.
     *
     * @param input input
     * @param listener IDeviceAiWakeupListener
     */
    public void initWakeupEngine(Intent input, IDeviceAiWakeupListener listener) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            // Built the same way as the TTS chain. WakeupListener feeds WakeupControlPolicy, which
            // holds the caller's listener, and the chain is dropped when no assistant exists.
            BaseWakeupControlPolicy controlPolicy = new WakeupControlPolicy();
            controlPolicy.initPolicy(listener);
            WakeupListener wakeupListener = new WakeupListener(controlPolicy);
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.initWakeUpEngine(input, wakeupListener);
            }
        });
    }

    /**
     * recycleWakeupEngine: recycleWakeupEngine.
     */
    public void recycleWakeupEngine() {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.recycleWakeupEngine();
            }
        });
    }

    /**
     * releaseTtsEngine: releaseTtsEngine.
     *
     * @param input input
     */
    public void releaseTtsEngine(Intent input) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.releaseTtsEngine(input);
            }
        });
    }

    /**
     * renewSession: renewSession.
     *
     * @param input input
     */
    public void renewSession(Intent input) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.renewSession(input);
            }
        });
    }

    /**
     * startRecognizeOnfullDuplexMod: startRecognizeOnfullDuplexMod.
     *
     * @param input input
     */
    public void startRecognizeOnfullDuplexMod(Intent input) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.startRecognizeOnfullDuplexMod(input);
            }
        });
    }

    /**
     * stopBusiness: stopBusiness.
     *
     * @param input input
     */
    public void stopBusiness(Intent input) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.stopBusiness(input);
            }
        });
    }

    /**
     * stopRecognize: stopRecognize.
     *
     * @param input input
     */
    public void stopRecognize(Intent input) {
        // The input argument is not forwarded, because the assistant's stopRecognize takes no
        // parameters.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.stopRecognize();
            }
        });
    }

    /**
     * stopSpeak: stopSpeak.
     */
    public void stopSpeak() {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.stopSpeak();
            }
        });
    }

    /**
     * textToSpeak: textToSpeak.
     *
     * @param text text
     * @param input input
     */
    public void textToSpeak(String text, Intent input) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.textToSpeak(text, input);
            }
        });
    }

    /**
     * updateData: updateData.
     *
     * @param updateData data
     * @param listener IBaseDataServiceListener
     */
    public void updateData(Bundle updateData, IBaseDataServiceListener listener) {
        // As with deleteData, the listener hears nothing if the assistant is absent when the task
        // runs.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateData(updateData, listener);
            }
        });
    }

    /**
     * updateEvent: updateEvent.
     *
     * @param event event
     */
    public void updateEvent(String event) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateEvent(event);
            }
        });
    }

    /**
     * updateSwitch: updateSwitch.
     *
     * @param intent intent
     */
    public void updateSwitch(Intent intent) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateSwitch(intent);
            }
        });
    }

    /**
     * updateUserData: updateUserData.
     *
     * @param input input
     * @param updateUserData updateUserData
     * @param callback IDeviceAiKitCallback
     */
    public void updateUserData(Intent input, String updateUserData, IDeviceAiKitCallback callback) {
        // The callback is invoked only by the assistant. When it is absent, the update and the
        // callback are both dropped.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateUserData(input, updateUserData, callback);
            }
        });
    }

    /**
     * updateVoiceContext: updateVoiceContext.
     *
     * @param voiceContext voiceContext
     */
    public void updateVoiceContext(String voiceContext) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateVoiceContext(voiceContext);
            }
        });
    }

    /**
     * updateVoiceEvent: updateVoiceEvent.
     *
     * @param voiceEvent voiceEvent
     */
    public void updateVoiceEvent(String voiceEvent) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.updateVoiceEvent(voiceEvent);
            }
        });
    }

    /**
     * uploadWakeupWords: uploadWakeupWords.
     *
     * @param uploadWakeupWords uploadWakeupWords
     * @param wakeupWordsFileDir wakeupWordsFileDir
     */
    public void uploadWakeupWords(String uploadWakeupWords, String wakeupWordsFileDir) {
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.uploadWakeupWords(uploadWakeupWords, wakeupWordsFileDir);
            }
        });
    }

    /**
     * writeAudio: writeAudio.
     *
     * @param data data
     */
    public void writeAudio(byte[] data) {
        // The lambda captures a copy of the array, so the assistant receives the audio as it was
        // at call time even if the caller refills the same buffer before the task runs.
        final byte[] audioCopy = data == null ? null : data.clone();
        // A null array is passed through as null rather than skipped; the assistant decides how to
        // handle it.
        ThreadPoolManager.getInstance().postInvoke(() -> {
            if (mAssistantRecognizer != null) {
                mAssistantRecognizer.writeAudio(audioCopy);
            }
        });
    }

    /**
     * Shared by both classifiers during createEngine. It merges their per-engine callbacks into
     * the outer listener's "engine_type_recognizer" events and delivers them through postListener.
     */
    public class RecognizeManagerInitListener implements IInitListener {
        @Override
        public void onError(String engineType, int errorCode, String errorMessage) {
            LogUtils.i(TAG, "onError:" + engineType);
            // Any classifier's error is forwarded at once under the combined engine type. One
            // failing classifier therefore reports an error even if the other initialises later.
            // The original engineType reaches only the log.
            ThreadPoolManager.getInstance().postListener(() -> {
                if (mOuterInitListener != null) {
                    mOuterInitListener.onError("engine_type_recognizer",
                            errorCode, errorMessage);
                }
            });
        }

        @Override
        public synchronized void onInit(String engineType) {
            // An engine type other than the two classifier names sets no flag but still reaches
            // the combined check below.
            if (TextUtils.equals(engineType, "engine_type_cloud_classify")) {
                isCloudIntentClassifierInit.set(true);
            }
            if (TextUtils.equals(engineType, "engine_type_domain_classify")) {
                isDomainClassifierInit.set(true);
            }
            // report ready only after both classifiers have initialized
            if (isCloudIntentClassifierInit.get() && isDomainClassifierInit.get()) {
                // Trace: the cloud classifier reports first, so only its flag is true and nothing
                // is posted. The domain classifier reports next, both flags are true, and one
                // onInit is posted. Any further onInit after that, even a repeat from one
                // classifier, posts another ready signal.
                ThreadPoolManager.getInstance().postListener(() -> {
                    if (mOuterInitListener != null) {
                        mOuterInitListener.onInit("engine_type_recognizer");
                    }
                });
            }
        }
    }
}
