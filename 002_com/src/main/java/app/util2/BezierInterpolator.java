/*
 * Implements an Android animation interpolator as a cubic Bezier curve from (0,0) to (1,1) with
 * two control points supplied by the caller. getInterpolation treats its input as an x value and
 * solves for the curve parameter with Newton's method in calculateXFromGivenT. It then returns the
 * curve's y at that parameter. bezierX and bezierY store their polynomial coefficients in the
 * shared term fields, and derivativeX reads the x coefficients left there by the last bezierX
 * call.
 */
package app.util2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    public PointF startPoint;
    public PointF endPoint;
    public PointF cubicTerm = new PointF();
    public PointF quadTerm = new PointF();
    public PointF linearTerm = new PointF();

    /**
     * Only the x coordinates are checked; y may leave [0, 1], which lets the curve overshoot.
     */
    public BezierInterpolator(PointF firstPoint, PointF secondPoint) throws IllegalArgumentException {
        if (firstPoint.x < 0.0f || firstPoint.x > 1.0f) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (secondPoint.x < 0.0f || secondPoint.x > 1.0f) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        this.startPoint = firstPoint;
        this.endPoint = secondPoint;
    }

    public BezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    @Override
    public float getInterpolation(float input) {
        return bezierY(calculateXFromGivenT(input));
    }

    public final float bezierX(float t) {
        // B(t) = 3*(1-t)^2*t*P0.x + 3*(1-t)*t^2*P1.x + t^3 = 3*t*P0.x + t^2*(3*(P1.x - P0.x) - 3*P0.x) + t^3*(1 - 3*P0.x - (3*(P1.x - P0.x) - 3*P0.x))
        this.linearTerm.x = this.startPoint.x * 3.0f;
        this.quadTerm.x = ((this.endPoint.x - this.startPoint.x) * 3.0f) - this.linearTerm.x;
        this.cubicTerm.x = (1.0f - this.linearTerm.x) - this.quadTerm.x;
        // Evaluated in Horner form. Example with both control points at x 0.25: the terms are
        // 0.75, -0.75 and 1, so t = 0.5 gives 0.3125.
        return ((((this.cubicTerm.x * t) + this.quadTerm.x) * t) + this.linearTerm.x) * t;
    }

    public final float bezierY(float t) {
        // B(t) = 3*(1-t)^2*t*P0.y + 3*(1-t)*t^2*P1.y + t^3 = 3*t*P0.y + t^2*(3*(P1.y - P0.y) - 3*P0.y) + t^3*(1 - 3*P0.y - (3*(P1.y - P0.y) - 3*P0.y))
        this.linearTerm.y = this.startPoint.y * 3.0f;
        this.quadTerm.y = ((this.endPoint.y - this.startPoint.y) * 3.0f) - this.linearTerm.y;
        this.cubicTerm.y = (1.0f - this.linearTerm.y) - this.quadTerm.y;
        return ((((this.cubicTerm.y * t) + this.quadTerm.y) * t) + this.linearTerm.y) * t;
    }

    public final float derivativeX(float t) {
        // Derivative of the x polynomial. It depends on bezierX having set the terms first, which
        // calculateXFromGivenT does on each iteration.
        return this.linearTerm.x + (t * ((2.0f * this.quadTerm.x) + (3.0f * this.cubicTerm.x * t)));
    }

    // Newton's method: finds the curve parameter whose x equals the given value
    public final float calculateXFromGivenT(float t) {
        float guessT = t;
        // Runs at most 13 steps and stops early once the x error is under 0.001. The latest guess
        // is returned even if it has not converged.
        for (int i = 1; i < 14; i++) {
            float tx = bezierX(guessT) - t;
            if (Math.abs(tx) < 1.0E-3d) {
                break;
            }
            guessT -= tx / derivativeX(guessT);
        }
        return guessT;
    }
}
