/*
 * Blends two dot layout states into a third on each animator frame. The fraction is eased by the
 * options' interpolator, and each geometric value of startState and endState is blended through
 * the owning animation's interpolate method. This covers content height, horizontal inset, logical
 * start and end X, top, bottom, the outer rectangle and each dot size. The results are written
 * into outState, which is then passed to the options' update listener. The same outState object is
 * reused for every frame.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

/**
 * Interpolates between two dot layout states
 */
class StateInterpolator implements ValueAnimator.AnimatorUpdateListener {
    final HwDotsPageIndicatorAnimation animation;

    final HwDotsPageIndicatorAnimation.Options options;

    final ArgbEvaluator argbEvaluator;

    final DotLayoutState startState;

    final DotLayoutState endState;

    final DotLayoutState outState;

    /**
     * constructor
     *
     * @param animation HwDotsPageIndicatorAnimation
     * @param options mOptions
     * @param argbEvaluator ArgbEvaluator
     * @param startState startState
     * @param endState endState
     * @param outState outState
     */
    StateInterpolator(HwDotsPageIndicatorAnimation animation, HwDotsPageIndicatorAnimation.Options options, ArgbEvaluator argbEvaluator, DotLayoutState startState, DotLayoutState endState, DotLayoutState outState) {
        this.animation = animation;
        this.options = options;
        this.argbEvaluator = argbEvaluator;
        this.startState = startState;
        this.endState = endState;
        this.outState = outState;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        float temp = (float) (animation.getAnimatedValue());
        temp = options.getInterpolator().getInterpolation(temp);

        // The blended height is cast to int, dropping any fraction.
        outState.setContentHeight((int) this.animation.interpolate(startState.getContentHeight(), endState.getContentHeight(), temp));

        float horizontalInset = this.animation.interpolate(startState.getHorizontalInset(), endState.getHorizontalInset(), temp);
        // Start and end X are logical edges from getStartX and getEndX, so a reversed state
        // contributes its right edge as the start.
        float startX = this.animation.interpolate(startState.getStartX(), endState.getStartX(), temp);
        float endX = this.animation.interpolate(startState.getEndX(), endState.getEndX(), temp);
        float top = this.animation.interpolate(startState.getTop(), endState.getTop(), temp);
        float bottom = this.animation.interpolate(startState.getBottom(), endState.getBottom(), temp);

        // Both endpoint states need non-null outer bounds, since they are read here without a
        // check.
        float leftOut = this.animation.interpolate(startState.getOuterBounds().left, endState.getOuterBounds().left, temp);
        float topOut = this.animation.interpolate(startState.getOuterBounds().top, endState.getOuterBounds().top, temp);
        float rightOut = this.animation.interpolate(startState.getOuterBounds().right, endState.getOuterBounds().right, temp);
        float bottomOut = this.animation.interpolate(startState.getOuterBounds().bottom, endState.getOuterBounds().bottom, temp);

        outState.setOuterBoundsValues(leftOut, topOut, rightOut, bottomOut);
        outState.setHorizontalInset(horizontalInset);
        // setBounds routes startX to the start edge and endX to the end edge, with the sides
        // chosen by outState's own reversed flag.
        outState.setBounds(startX, top, endX, bottom);

        // A new array is built each frame, sized by endState. startState needs at least as many
        // sizes, or the loop throws ArrayIndexOutOfBoundsException.
        float[] sizes = new float[endState.getDotSizes().length];
        for (int i = 0; i < endState.getDotSizes().length; i++) {
            sizes[i] = this.animation.interpolate(startState.getDotSizes()[i], endState.getDotSizes()[i], temp);
        }
        outState.setDotSizes(sizes);
        // Radius is not blended; outState takes the end value from the first frame on.
        outState.setRadius(endState.getRadius());

        if (options.getUpdateListener() != null) {
            // The listener receives the same outState object each frame, so its values last only
            // until the next update overwrites them.
            options.getUpdateListener().onAnimationUpdate(outState);
        }
    }
}
