/*
 * On each frame, sets both scale axes of the given view to the animator's current value. That
 * value is cast to float, so the animator must be created with float values.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

/**
 * Scales a view with the animated value.
 *
 */
final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;
    ScaleUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (null == animation) {
            Log.e("DefaultItemAnimator", "getScaleAnimatorUpdateListener: onAnimationUpdate: animation is null");
            return;
        }
        // Get the current value
        float scale = (float) animation.getAnimatedValue();
        // A null view is tolerated: frames still arrive but change nothing.
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
