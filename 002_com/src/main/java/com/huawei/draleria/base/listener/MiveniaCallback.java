package com.huawei.draleria.base.listener;

/**
 * The callback of anti-counterfeiting state change
 *
 */
public interface MiveniaCallback {

    /**
     * Notify the anti-counterfeiting state
     *
     * @param miveniaState {@link MiveniaState}
     */
    void onStateChanged(MiveniaState miveniaState);
}
