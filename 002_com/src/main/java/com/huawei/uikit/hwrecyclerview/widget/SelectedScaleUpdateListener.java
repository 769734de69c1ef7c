/*
 * Scales up a selected item. Each frame maps the animated value to a scale of 1 plus 5 percent of
 * that value, passes the scale to the callback, applies it to the view and turns the shadow on
 * when a shadow engine is present.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwgraphiceffect.widget.HwShadowEngine;

class SelectedScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;
    final HwItemTouchHelperEx.Callback callback;
    final HwItemTouchHelper helper;
    final HwShadowEngine shadowEngine;

    SelectedScaleUpdateListener(HwItemTouchHelper helper, HwItemTouchHelperEx.Callback callback, View view,
                                HwShadowEngine shadowEngine) {
        this.helper = helper;
        this.callback = callback;
        this.view = view;
        this.shadowEngine = shadowEngine;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // Example: an animated value of 1 gives 1.05, and 0.5 gives 1.025.
        float scale = 1.0f + ((float) animation.getAnimatedValue()) * 0.05f;
        callback.updateSelectedScale(scale);
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (shadowEngine != null) {
            shadowEngine.setShadowEnabled(true);
        }
    }
}
