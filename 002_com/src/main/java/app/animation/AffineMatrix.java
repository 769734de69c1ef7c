/*
 * Holds the six coefficients of a 2D affine transform, each initialised to NaN.
 */
package app.animation;

public class AffineMatrix {
    public double scaleX = Double.NaN;
    public double skewY = Double.NaN;
    public double skewX = Double.NaN;
    public double scaleY = Double.NaN;
    public double translateX = Double.NaN;
    public double translateY = Double.NaN;
}
