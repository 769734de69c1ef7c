/*
 * Callback that receives gesture coordinates as floats, plus a separate signal when scrolling
 * ends.
 */
package com.huawei.draleria.base.animation;

public interface IFloatGestureCallback {
    void onGestureCallback(float x, float y);

    void onScrollEndCallback();
}
