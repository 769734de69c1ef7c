/*
 * Forwards text-to-speech calls to the ExternalFeatureProxy singleton and adapts the plugin TTS
 * listener to its completion callback.
 */
package com.huawei.draleria.deviceai.tts;

import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.pluginsdk.DraleRiaPlugin;

/**
 * tts代理类
 *
 */
public class DraleriaTtsProxy implements DraleRiaPlugin.IDraleriaTtsProxy {
    private static volatile DraleriaTtsProxy sInstance;

    private static final Object LOCK_INSTANCE = new Object();

    /**
     * Get instance of DraleriaTtsProxy, Thread safety
     *
     * @return DraleriaTtsProxy instance
     */
    public static DraleriaTtsProxy getInstance() {
        // Locks on every call, so the single instance is created once even with concurrent
        // callers.
        synchronized (LOCK_INSTANCE) {
            if (sInstance == null) {
                sInstance = new DraleriaTtsProxy();
            }

            return sInstance;
        }
    }

    @Override
    public boolean isSpeaking() {
        return ExternalFeatureProxy.getInstance().isSpeaking();
    }

    @Override
    public void stopSpeak() {
        ExternalFeatureProxy.getInstance().stopSpeak();
    }

    @Override
    public void textToSpeak(String text, DraleRiaPlugin.ITtsListener listener) {
        // A null listener is accepted, and completion is then ignored.
        ExternalFeatureProxy.getInstance().textToSpeak(text, () -> {
            if (listener != null) {
                listener.onTtsComplete();
            }
        }, true);
    }
}
