/*
 * On each frame, sets both scale axes of one view to the animator's current value.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

class ItemScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwItemTouchHelperEx.Callback callback;
    final View view;

    ItemScaleUpdateListener(HwItemTouchHelperEx.Callback callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (null == animation) {
            Log.e("HwItemTouchHelper", "getAlphaListener: onAnimationUpdate: animation is null");
            return;
        }
        // Get the current value
        float scale = (float) animation.getAnimatedValue();
        // The value is cast to float, so the animator must be created with float values.
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
