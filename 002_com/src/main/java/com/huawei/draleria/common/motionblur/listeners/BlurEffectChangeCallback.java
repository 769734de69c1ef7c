/*
 * Callback with one no-argument notification that a blur effect has changed.
 */
package com.huawei.draleria.common.motionblur.listeners;

public interface BlurEffectChangeCallback {
    void onBlurEffectChange();
}
