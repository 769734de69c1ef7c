/*
 * Turns a non-negative input into a follow rate that falls exponentially from 1 at input zero. The
 * input is divided by range and capped at 1, so the rate stops falling once the input reaches
 * range.
 */
package animation;

import com.huawei.animation.physical2.util.FollowHandRate;

public class ExponentialFollowRate implements FollowHandRate {
    private float scale = 0.75f;
    private float range;
    private float coefficient;

    public ExponentialFollowRate(float range, float coefficient) {
        this.range = range;
        this.coefficient = coefficient;
    }

    @Override
    public float getRate(float input) {
        if (input < 0.0f) {
            throw new IllegalArgumentException("input can not less than zero!!");
        } else if (this.range == 0.0f) {
            // With a zero range the ratio cannot be formed, so the rate is simply 0 for every
            // non-negative input.
            return 0.0f;
        } else {
            float ratio = input / this.range;
            if (Float.compare(ratio, 1.0f) > 0) {
                ratio = 1.0f;
            }
            // Example: range 100, coefficient 2, input 50 gives ratio 0.5, exponent 0.5 × 0.75 × 2
            // = 0.75, rate exp(-0.75) ≈ 0.47.
            return (float) Math.exp(-(this.coefficient * (double) (ratio * this.scale)));
        }
    }

    public ExponentialFollowRate setCoefficient(float coefficient) {
        this.coefficient = coefficient;
        return this;
    }
}
