/*
 * Stand-in for the maker's spring interpolator (com.huawei.dynamicanimation.interpolator): a damped
 * spring of unit mass pulls the value from 0 to the end distance, starting with the given velocity.
 * The animation lasts until the spring has settled within a thousandth of the distance, and the
 * interpolation is the spring's position at that share of the duration, divided by the distance
 * (so an underdamped spring overshoots 1).
 */
package com.huawei.dynamicanimation.interpolator;

public class b_2 extends PhysicalInterpolatorBase {
    private static final float SETTLE_SHARE = 0.001f;
    private static final double MAX_SECONDS = 10.0;
    private static final double STEP_SECONDS = 0.001;

    private final double stiffness;
    private final double damping;
    private final double distance;
    private final double velocity;
    private final float durationMs;

    /** A spring over a unit distance, starting at rest. */
    public b_2(float stiffness, float damping) {
        this(stiffness, damping, 1f, 0f);
    }

    /** A spring over the distance, starting with the velocity (distance per second). */
    public b_2(float stiffness, float damping, float distance, float velocity) {
        this.stiffness = Math.max(stiffness, 0.0001f);
        this.damping = Math.max(damping, 0f);
        this.distance = distance == 0f ? 1f : distance;
        this.velocity = velocity;
        this.durationMs = (float) (settleSeconds() * 1000.0);
    }

    /** Offset from the end at time t (seconds); starts at -distance. */
    private double offset(double t) {
        double omega = Math.sqrt(stiffness);
        double zeta = damping / (2 * omega);
        double x0 = -distance;
        double v0 = velocity;
        if (zeta < 1) {
            double wd = omega * Math.sqrt(1 - zeta * zeta);
            return Math.exp(-zeta * omega * t)
                * (x0 * Math.cos(wd * t) + (v0 + zeta * omega * x0) / wd * Math.sin(wd * t));
        } else if (zeta == 1) {
            return Math.exp(-omega * t) * (x0 + (v0 + omega * x0) * t);
        }
        double root = omega * Math.sqrt(zeta * zeta - 1);
        double r1 = -zeta * omega + root;
        double r2 = -zeta * omega - root;
        double c2 = (v0 - r1 * x0) / (r2 - r1);
        double c1 = x0 - c2;
        return c1 * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
    }

    private double settleSeconds() {
        double threshold = Math.abs(distance) * SETTLE_SHARE;
        double last = 0;
        for (double t = 0; t <= MAX_SECONDS; t += STEP_SECONDS) {
            if (Math.abs(offset(t)) >= threshold) {
                last = t;
            }
        }
        return Math.max(last + STEP_SECONDS, STEP_SECONDS);
    }

    @Override
    public float getDuration() {
        return durationMs;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        double t = Math.max(input, 0f) * durationMs / 1000.0;
        return (float) ((distance + offset(t)) / distance);
    }
}
