/*
 * Gives scroll positions over time on top of SpringModelBase. The spring runs relative to the
 * start position, from 0 to endPosition minus start. Each advance call samples it at the time
 * elapsed since construction and converts the result back into absolute position and velocity.
 * Once the spring is at equilibrium, the position snaps to the end and the velocity becomes 0.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.animation.AnimationUtils;

import com.huawei.dynamicanimation.SpringModelBase;

/*
 * Spring motion model for simulating trajectory of scrolling.
 */
class ScrollSpringModel extends SpringModelBase {
    private static final float VALUE_THRESHOLD = 1.0f;
    private static final float EPSILON = 0.001f;
    private static final long UNSET_TIME = -1;
    private static final float MILLIS_PER_SECOND = 1000.0f;

    private long mStartTime;
    private float velocity;
    private float start;
    private float current;

    ScrollSpringModel(float stiffness, float damping, float startPosition, float endPosition, float initialVelocity) {
        super(stiffness, damping, EPSILON);
        start = startPosition;
        current = startPosition;
        velocity = initialVelocity;
        setValueThreshold(VALUE_THRESHOLD);
        snap(0.0f);
        // Example: start 100 and end 400 give a relative spring from 0 to 300, and the reported
        // positions run from 100 to 400.
        setEndPosition(endPosition - start, initialVelocity, UNSET_TIME);
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public boolean advance() {
        float timeSecond = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / MILLIS_PER_SECOND;
        velocity = getVelocity(timeSecond);
        current = getPosition(timeSecond) + start;
        if (isAtEquilibrium(current - start, velocity)) {
            current = getEndPosition() + start;
            velocity = 0.0f;
            return true;
        }
        return false;
    }

    public void adjustStartTime(long time) {
        // Moving the start time back by the given milliseconds makes the next advance sample that
        // much further along the curve.
        mStartTime -= time;
    }

    float getCurrentPosition() {
        return current;
    }

    float getCurrentVelocity() {
        return velocity;
    }
}
