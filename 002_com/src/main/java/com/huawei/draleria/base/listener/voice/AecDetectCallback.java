package com.huawei.draleria.base.listener.voice;

/**
 * Result of an echo cancellation (AEC) detection run.
 *
 */
public interface AecDetectCallback {
    /**
     * The detection finished.
     *
     * @param isSupportAec whether the car supports echo cancellation
     */
    void onDetectResult(boolean isSupportAec);

    /**
     * The detection stopped before a result.
     */
    void onDetectInterrupt();
}
