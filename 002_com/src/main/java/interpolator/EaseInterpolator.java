package interpolator;

import app.util2.BezierInterpolator;

/**
 * The standard "ease" timing curve: starts quickly, then slows to a gentle stop.
 */
public class EaseInterpolator extends BezierInterpolator {
    public EaseInterpolator() {
        super(0.25f, 0.1f, 0.25f, 1.0f);
    }
}
