/*
 * Animates one view's scale, and optionally its alpha, from a ValueAnimator's fraction. When the
 * animation ends or is cancelled, it puts the view back to full alpha, zero translation and unit
 * scale.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import app.util3.DraleRiaLog;

/**
 * 默认的放大缩小动画类
 */
public class LauncherPagerAnimListener extends BaseAnimListener {
    private static final String TAG = "LauncherPagerAnimListen ";

    /**
     * scaleBase is 1 - scaleRatio and scaleDelta is scaleRatio. Scaling up therefore runs from
     * scaleBase to 1, and scaling down from 1 to scaleBase.
     */
    private final float scaleBase;

    private final float scaleDelta;

    private final boolean fadeEnabled;

    private final boolean scaleUp;

    private View pagerView;

    public LauncherPagerAnimListener(View cardView, float scaleRatio, boolean isFade, boolean isScaleUp) {
        pagerView = cardView;
        scaleDelta = scaleRatio;
        scaleBase = 1.0f - scaleRatio;
        fadeEnabled = isFade;
        scaleUp = isScaleUp;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        resetPagerView();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        resetPagerView();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, valueAnimator is null.");
            return;
        }
        if (pagerView == null) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, mPagerView is null.");
            return;
        }
        float progress = valueAnimator.getAnimatedFraction();
        applyAnimationFraction(progress);
    }

    private void applyAnimationFraction(float progress) {
        // Example with scaleRatio 0.1: at curve value 0, scaling up gives 0.9 and scaling down
        // gives 1.0. At curve value 1, scaling up gives 1.0 and scaling down gives 0.9.
        float progressScale = CUBIC_BEZIER_INTERPOLATOR_20_80.getInterpolation(progress) * scaleDelta;
        float scale = scaleUp ? (scaleBase + progressScale) : (1.0f - progressScale);
        pagerView.setScaleX(scale);
        pagerView.setScaleY(scale);

        if (fadeEnabled) {
            // The fade takes the 0 to 0.6 window of progress through its own curve. It is inverted
            // when scaling down, so alpha moves opposite to the scale-up case.
            float alpha = convertInterpolatorPercent(progress, 0.0f, 0.6f, CUBIC_BEZIER_INTERPOLATOR_33_33);
            alpha = scaleUp ? alpha : (1.0f - alpha);
            pagerView.setAlpha(alpha);
        }
    }

    /**
     * Translation is also cleared, although this listener does not set it, so end and cancel both
     * leave the view untransformed.
     */
    private void resetPagerView() {
        if (pagerView != null) {
            pagerView.setAlpha(1.0f);
            pagerView.setTranslationX(0.0f);
            pagerView.setTranslationY(0.0f);
            pagerView.setScaleX(1.0f);
            pagerView.setScaleY(1.0f);
        }
    }
}
