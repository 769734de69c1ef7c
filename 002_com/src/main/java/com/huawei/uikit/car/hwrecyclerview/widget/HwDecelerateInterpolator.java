package com.huawei.uikit.car.hwrecyclerview.widget;

import android.view.animation.Interpolator;

/**
 * This interpolator makes the animation start with a large velocity
 * and then decelerate until it comes to an end.
 */
public class HwDecelerateInterpolator implements Interpolator {
    private static final float DECELERATION_RATE = -4.2F;
    private static final float FRICTION_SCALE = 46.875F;
    private static final float MILLIS_PER_SECOND = 1000.0f;
    private static final float MIN_VELOCITY = 50.0f;
    private static final int DEFAULT_SIGN = 1;
    private static final int SIGN_POSITIVE = 1;
    private static final int SIGN_NEGATIVE = -1;

    private int duration = 0;
    private int distance = 0;
    private int sign = 0;
    private float ratio = 0.0f;
    private float deceleration = 0.0f;
    private float velocity = 0.0f;
    private float progress = 0.0f;

    /**
     * Constructor of HwDecelerateInterpolator, which takes a velocity, deceleration, and coefficient.
     *
     * @param initVelocity the initial velocity of the animation
     * @param deceleration the scale of DECELERATION_RATE; 0.0f uses DECELERATION_RATE unscaled
     * @param factor floating point coefficient
     */
    public HwDecelerateInterpolator(int initVelocity, float deceleration, float factor) {
        setVelocity(initVelocity, factor);

        // A scale of exactly 0.0f means DECELERATION_RATE is used unscaled.
        this.deceleration = (Float.compare(deceleration, 0.0f) != 0)
                ? DECELERATION_RATE * deceleration : DECELERATION_RATE;

        // Velocity is at least 50, so ratio is below 1 and its log is negative. A negative
        // deceleration then makes the duration positive. Example: velocity 4687.5 gives ratio
        // 0.01, ln -4.605, so ceil(4605 / 4.2) = 1097 ms.
        duration = (int) Math.ceil(
            Math.log(ratio) * 1000.0 / this.deceleration);
        // Same example: (46.875 - 4687.5) / -4.2 = 1104.9, truncated to 1104 and given the sign of
        // the velocity.
        distance = sign * (int) (FRICTION_SCALE / this.deceleration - velocity / this.deceleration);
    }

    /**
     * Constructor of HwDecelerateInterpolator, which takes a velocity, ratio, and user-defined distance.
     *
     * @param initVelocity the initial velocity of the animation
     * @param ratio coefficient of the initial velocity
     * @param overDistance a user-defined final distance of the scroller
     */
    public HwDecelerateInterpolator(int initVelocity, float ratio, int overDistance) {
        setVelocity(initVelocity, ratio);

        // A zero distance would make the deceleration divide by zero.
        this.distance = overDistance == 0 ? 1 : overDistance;
        // The velocity is always above FRICTION_SCALE, so the deceleration is negative. The
        // distance keeps the sign given by the caller.
        this.deceleration = (FRICTION_SCALE - velocity) / Math.abs(this.distance);
        this.duration = (int) Math.ceil((Math.log(this.ratio) * 1000.0 / this.deceleration));
    }

    private void setVelocity(int velocity, float ratio) {
        progress = 0.0f;
        // A zero velocity counts as negative.
        sign = (velocity > 0) ? SIGN_POSITIVE : SIGN_NEGATIVE;
        // The 50 floor keeps ratio below 1, so the log stays negative and ratio - 1 in
        // getInterpolation is never zero.
        this.velocity = Math.max(MIN_VELOCITY, Math.abs(velocity * ratio));
        this.ratio = FRICTION_SCALE / this.velocity;
    }

    /**
     * This method is used to get the final distance of the scroller.
     *
     * @return the final distance of the scroller
     */
    public int getDistance() {
        return distance;
    }

    /**
     * This method is used to get the final duration of the scroller.
     *
     * @return the final duration of the scroller
     */
    public int getDuration() {
        return duration;
    }

    /**
     * This method is used to get the current velocity for Scroller which uses this interpolator.
     *
     * @return the current velocity of the animation
     */
    public int getCurrentVelocity() {
        // The velocity decays exponentially with elapsed time, progress * duration in ms.
        double currentVelocity = sign * velocity * Math.exp(deceleration * progress * getDuration()
                / MILLIS_PER_SECOND);
        return (int) currentVelocity;
    }

    /**
     * This method is used to trigger a rendering animation.
     *
     * @param input the normalized time (0.0f~1.0f) of the animation.
     * @return value of the animation completion ratio [0~1.0]
     */
    @Override
    public float getInterpolation(float input) {
        // Clamps the input and records progress for getCurrentVelocity.
        if (input <= 0.0f) {
            progress = 0.0f;
            return 0.0f;
        }
        if (input >= 1.0f) {
            progress = 1.0f;
            return 1.0f;
        }
        progress = input;

        // Normalized exponential curve: y = (ratio^x - 1) / (ratio - 1),
        // which is 0 when x = 0 and 1 when x = 1.
        float x = input * 1.0f;
        // Because ratio < 1, the curve rises fast, then flattens. With ratio 0.01 and x 0.5: (0.1
        // - 1) / (0.01 - 1) = 0.909.
        return (power(ratio, x) - 1.0f) / (ratio - 1.0f);
    }

    private float power(float base, float param) {
        return (float) Math.pow(base, param);
    }
}
