/*
 * Draws one bitmap onto a Canvas in three phases, each called once per frame with a start time and
 * the current time in milliseconds: drawEntering fades and grows it in after a delay, drawRotated
 * pulses its scale and may spin it, and drawFading fades it out while it keeps pulsing. All
 * drawing goes through drawBitmap, which rotates by the stored rotation and scales about the
 * bitmap centre. The phases share state: drawEntering records startTime and the last scale,
 * computePhase turns that scale into a sine phase so the pulse starts where entering ended, and
 * drawFading pulses from startTime. reset clears time, phase and rotation before a new run.
 */
package draleria.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.util2.BezierInterpolator;
import interpolator.EaseInterpolator;

/**
 * 弹出位图动画类
 */
public class BitmapAnimator {
    /**
     * End of the entering phase in ms; drawEntering spreads its progress over the span between its
     * delay and this value.
     */
    private static final long ANIMATION_DURATION = 400L;
    private static final int THEME_ANIMATION_DURATION = 250;
    private static final long BIT_MAP_ANIMATION_DURATION = 150L;
    private static final float OPACITY_CONVERSION_FACTOR = 255.0f;
    private static final double ZERO = 0.0d;
    private static final double ONE = 1.0d;
    /**
     * Period in ms of the pulse in pulseScale; elapsed time wraps at this value.
     */
    private static final float PHASE_SHIFT_PERIOD = 2500.0f;
    private static final float START_VALUE = 0.8f;
    private static final float END_VALUE = 0.2f;
    private static final float ROTATE_INIT_VALUE = 0.03f;
    private static final float BEZIER_MIDPOINT = 0.33f;
    private static final float BEZIER_NEAR_ZERO = 0f;
    private static final float BEZIER_NEAR_ONE = 1f;
    public Matrix matrix = new Matrix();
    public Bitmap bitmap;
    public Paint paint;
    public float scale = 0.0f;
    public double phase = 0.0d;
    public long startTime;
    public float rotation = 0.0f;
    public boolean rotating;
    public BezierInterpolator alphaInterpolator = new BezierInterpolator(BEZIER_MIDPOINT, BEZIER_NEAR_ZERO,
        BEZIER_MIDPOINT, BEZIER_NEAR_ONE);
    public EaseInterpolator scaleInterpolator = new EaseInterpolator();

    public BitmapAnimator(Bitmap bitmap, boolean rotating) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFlags(this.paint.getFlags() | 2);
        this.rotating = rotating;
    }

    public final float scaleFactor(float input) {
        // The clamped input is eased and mapped to 0.8 plus 0.2 times the eased value, the same
        // mapping that computePhase inverts.
        return 0.19999999f * scaleInterpolator.getInterpolation((float) clamp(input)) + START_VALUE;
    }

    public static double clamp(double input) {
        return Double.min(Double.max(ZERO, input), ONE);
    }

    public final float fadeAlpha(long start, long end) {
        // Alpha falls over 150 ms from start: 75 ms elapsed gives input 0.5, and from 150 ms on
        // the input stays clamped at 1.
        return 1.0f - alphaInterpolator.getInterpolation((float) clamp((((float) (end - start)) * 1.0f) / BIT_MAP_ANIMATION_DURATION));
    }

    public static float rotationAngle(long start, long end) {
        // The angle in degrees grows by 0.03 per ms, so 1000 ms elapsed gives 30 degrees.
        return ((float) (end - start)) * ROTATE_INIT_VALUE;
    }

    public void setStartTime(long start) {
        this.startTime = start;
    }

    public void computePhase() {
        // Inverts the scale mapping so the pulse continues from the current size: scale 0.9 gives
        // asin(0.5), about 0.524, and pulseScale then returns 0.9 at zero elapsed time.
        this.phase = Math.asin((scale - START_VALUE) / 0.19999999f);
    }

    public void reset() {
        this.startTime = 0L;
        this.phase = 0.0d;
        this.rotation = 0.0f;
    }

    public final float pulseScale(long start, long end) {
        // Elapsed time wraps every 2500 ms and is mapped to 0..π before phase is added; the
        // absolute sine keeps the scale between 0.8 and 1.0. With phase 0 and 1250 ms elapsed this
        // gives sin(π/2) = 1, so the scale is 1.0.
        return (float) (Math.abs(Math.sin(
            (Math.PI * clamp((((float) ((end - start) % 2500)) * 1.0f) / PHASE_SHIFT_PERIOD)) + this.phase)) * END_VALUE
            + START_VALUE);
    }

    public void drawEntering(Canvas canvas, long start, long end) {
        // Rotating bitmaps wait 250 ms and others 150 ms; nothing is drawn before that.
        int animationDuration = this.rotating ? THEME_ANIMATION_DURATION : (int) BIT_MAP_ANIMATION_DURATION;
        long timeElapsed = end - start;
        if (timeElapsed >= animationDuration) {
            // startTime is captured only on the first drawn frame after reset, and drawFading
            // times its pulse from it.
            if (this.startTime <= 0) {
                this.startTime = System.currentTimeMillis();
            }
            // Progress over the rest of the 400 ms: rotating at 325 ms gives 75/150 = 0.5, and
            // non-rotating at 275 ms gives 125/250 = 0.5. It can pass 1, which the clamps absorb.
            float linearProgress = (((float) (timeElapsed - ((long) animationDuration))) * 1.0f) / (ANIMATION_DURATION - ((long) animationDuration));
            float scale = scaleFactor(linearProgress);
            drawBitmap(canvas, scale, alphaInterpolator.getInterpolation((float) clamp((double) linearProgress)));
            // Kept so computePhase can start the pulse from this size.
            this.scale = scale;
        }
    }

    public void drawFading(Canvas canvas, long start, long end) {
        float alpha = fadeAlpha(start, end);
        if (alpha > 0.0f) {
            // The pulse is timed from startTime, not start, so it keeps the rhythm that began when
            // the bitmap first appeared.
            drawBitmap(canvas, pulseScale(this.startTime, end), alpha);
        }
    }

    public void drawRotated(Canvas canvas, long start, long end) {
        float scale = pulseScale(start, end);
        if (this.rotating) {
            // When rotating is false, rotation keeps its last value, which is zero after reset.
            this.rotation = rotationAngle(start, end);
        }
        drawBitmap(canvas, scale, 1.0f);
    }

    public final void drawBitmap(Canvas canvas, float scale, float alpha) {
        Bitmap bitmap = this.bitmap;
        this.matrix.setRotate(this.rotation, ((float) bitmap.getWidth()) * 0.5f, ((float) bitmap.getHeight()) * 0.5f);
        this.matrix.postScale(scale, scale, ((float) bitmap.getWidth()) * 0.5f,
            ((float) bitmap.getHeight()) * 0.5f);
        // Alpha in 0..1 becomes a paint alpha in 0..255, truncated.
        this.paint.setAlpha((int) (OPACITY_CONVERSION_FACTOR * alpha));
        canvas.drawBitmap(bitmap, this.matrix, this.paint);
        // Leaves the shared matrix at identity after each draw.
        this.matrix.reset();
    }
}
