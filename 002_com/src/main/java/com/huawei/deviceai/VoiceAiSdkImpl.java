/*
 * Acts as the single process-wide entry point of the SDK and forwards each voice operation
 * (recognition, speech output, wakeup, data and session updates) to one DeviceAiRecognizeManager.
 * createSdk must run first: it stores the caller's init listener, starts the shared thread pool,
 * builds the manager and asks it to create its engine. Until then each forwarding method does
 * nothing or returns a neutral value: an empty Bundle, an empty string, false or Optional.empty().
 * Engine init results come back through an inner listener, which relays them to the stored caller
 * listener under a fixed engine name.
 */
package com.huawei.deviceai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.recognize.DeviceAiRecognizeManager;
import com.huawei.deviceai.threadpool.ThreadPoolManager;

import java.util.Optional;

/**
 * Voice AI sdk implement. it is a singleton class
 */
public class VoiceAiSdkImpl extends VoiceAiSdk {
    /**
     * Outside call back listener
     */
    private IInitListener mOuterInitListener;

    /**
     * Device AI recognize manager
     */
    private DeviceAiRecognizeManager mRecognizeManager;

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {
        /**
         * The JVM creates this lazily and thread-safely the first time getInstance touches the
         * holder class, because class initialization runs once.
         */
        private static final VoiceAiSdkImpl INSTANCE = new VoiceAiSdkImpl();
    }

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private VoiceAiSdkImpl() {
    }


    public static VoiceAiSdkImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must be called before any other method has an effect. Calling it again replaces both the
     * stored listener and the manager, so later calls go to the new manager. The listener is
     * stored before createEngine runs, so a callback made during engine creation can already reach
     * the caller.
     */
    public void createSdk(Context context, Intent intent, IInitListener listener, DeviceAiSdkConfig config) {
        mOuterInitListener = listener;
        ThreadPoolManager.getInstance().initThread();
        mRecognizeManager = new DeviceAiRecognizeManager(context);
        mRecognizeManager.createEngine(new RecognizerManagerInitListener(), intent, config);
    }

    /**
     * Like every forwarding method below, this silently does nothing while no manager has been
     * built by createSdk.
     */
    @Override
    public void cancelRecognize() {
        if (mRecognizeManager != null) {
            mRecognizeManager.cancelRecognize();
        }
    }

    @Override
    public void cancelSpeak() {
        if (mRecognizeManager != null) {
            mRecognizeManager.cancelSpeak();
        }
    }

    @Override
    public Bundle checkFeatures(String command, Intent text) {
        if (mRecognizeManager != null) {
            return mRecognizeManager.checkFeatures(command, text);
        }
        // A new empty Bundle rather than null, so callers can read keys from the result without a
        // null check before createSdk.
        return new Bundle();
    }

    @Override
    public void deleteData(Bundle info, IBaseDataServiceListener listener) {
        if (mRecognizeManager != null) {
            mRecognizeManager.deleteData(info, listener);
        }
    }

    @Override
    public String getHiVoiceAddress() {
        if (mRecognizeManager != null) {
            return mRecognizeManager.getHiVoiceAddress();
        }
        // An empty string instead of null when no manager exists.
        return "";
    }

    @Override
    public void initRecognizeEngine(Intent intent, IDeviceAiRecognizeListener listener) {
        if (mRecognizeManager != null) {
            mRecognizeManager.initRecognizeEngine(intent, listener);
        }
    }

    @Override
    public void initTtsEngine(Intent intent, IDeviceAiTtsListener listener) {
        if (mRecognizeManager != null) {
            mRecognizeManager.initTtsEngine(intent, listener);
        }
    }

    @Override
    public void initWakeupEngine(Intent intent, IDeviceAiWakeupListener listener) {
        if (mRecognizeManager != null) {
            mRecognizeManager.initWakeupEngine(intent, listener);
        }
    }

    @Override
    public boolean isCloudRecognizeAvailable() {
        if (mRecognizeManager != null) {
            return mRecognizeManager.isCloudRecognizeAvailable();
        }
        // Reports the cloud path as unavailable until createSdk has built a manager.
        return false;
    }

    @Override
    public boolean isRecognizing() {
        if (mRecognizeManager != null) {
            return mRecognizeManager.isRecognizing();
        }
        // No manager means nothing can be recognizing, so false is the neutral answer.
        return false;
    }

    @Override
    public boolean isSpeaking() {
        if (mRecognizeManager != null) {
            return mRecognizeManager.isSpeaking();
        }
        return false;
    }

    @Override
    public void prepareHttpsConnect(Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.prepareHttpsConnect(intent);
        }
    }

    @Override
    public Optional<Bundle> queryData(Bundle query) {
        if (mRecognizeManager != null) {
            return mRecognizeManager.queryData(query);
        }
        // An empty Optional lets callers tell "no manager yet" apart from a real result.
        return Optional.empty();
    }

    @Override
    public void recycleWakeupEngine() {
        if (mRecognizeManager != null) {
            mRecognizeManager.recycleWakeupEngine();
        }
    }

    /**
     * The field is not cleared here, so later calls still reach the same manager object; only
     * createSdk builds a new one.
     */
    @Override
    public void release() {
        if (mRecognizeManager != null) {
            mRecognizeManager.release();
        }
    }

    @Override
    public void releaseRecognizeEngine() {
        if (mRecognizeManager != null) {
            mRecognizeManager.releaseRecognizeEngine();
        }
    }

    @Override
    public void releaseTtsEngine(Intent params) {
        if (mRecognizeManager != null) {
            mRecognizeManager.releaseTtsEngine(params);
        }
    }

    @Override
    public void renewSession(Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.renewSession(intent);
        }
    }

    @Override
    public void startRecognize(Intent params) {
        if (mRecognizeManager != null) {
            // The params Intent is passed through unchanged; this class reads no values from it.
            mRecognizeManager.startRecognize(params);
        }
    }

    @Override
    public void startRecognizeForFullduplex(Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.startRecognizeForFullduplex(intent);
        }
    }

    @Override
    public void startRecognizeOnfullDuplexMod(Intent interet) {
        if (mRecognizeManager != null) {
            mRecognizeManager.startRecognizeOnfullDuplexMod(interet);
        }
    }

    @Override
    public void stopBusiness(Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.stopBusiness(intent);
        }
    }

    @Override
    public void stopRecognize(Intent params) {
        if (mRecognizeManager != null) {
            mRecognizeManager.stopRecognize(params);
        }
    }

    @Override
    public void stopSpeak() {
        if (mRecognizeManager != null) {
            mRecognizeManager.stopSpeak();
        }
    }

    @Override
    public void textToSpeak(String text, Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.textToSpeak(text, intent);
        }
    }

    @Override
    public void updateData(Bundle info, IBaseDataServiceListener listener) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateData(info, listener);
        }
    }

    @Override
    public void updateEvent(String event) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateEvent(event);
        }
    }

    @Override
    public void updateSwitch(Intent intent) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateSwitch(intent);
        }
    }

    @Override
    public void updateUserData(Intent intent, String sceneId, IDeviceAiKitCallback userData) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateUserData(intent, sceneId, userData);
        }
    }

    @Override
    public void updateVoiceContext(String keyword) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateVoiceContext(keyword);
        }
    }

    @Override
    public void updateVoiceEvent(String wakeupText) {
        if (mRecognizeManager != null) {
            mRecognizeManager.updateVoiceEvent(wakeupText);
        }
    }

    @Override
    public void uploadWakeupWords(String word, String sceneid) {
        if (mRecognizeManager != null) {
            mRecognizeManager.uploadWakeupWords(word, sceneid);
        }
    }

    @Override
    public void writeAudio(byte[] data) {
        if (mRecognizeManager != null) {
            // The audio buffer is passed through as is; it is dropped when no manager exists.
            mRecognizeManager.writeAudio(data);
        }
    }

    /**
     * Recognizer Manager Init Listener
     */
    private class RecognizerManagerInitListener implements IInitListener {
        /**
         * Replaces the engine name reported by the manager with the fixed SDK engine name, keeping
         * errCode and errMsg unchanged, so callers see one engine identity whichever internal
         * engine failed.
         */
        @Override
        public void onError(String engine, int errCode, String errMsg) {
            if (mOuterInitListener != null) {
                mOuterInitListener.onError("engine_type_deviceai_sdk", errCode, errMsg);
            }
        }

        @Override
        public void onInit(String engine) {
            if (mOuterInitListener != null) {
                mOuterInitListener.onInit("engine_type_deviceai_sdk");
            }
        }
    }
}
