/*
 * Draws one capsule-shaped ball on an Android Canvas, filled with a region of a bitmap, across
 * several animation phases. Each public draw method works out a center x, radius, vertical stretch
 * (amplitude) and alpha for one frame and hands them to drawArc, which builds the outline and
 * masks the bitmap into it. The start values of each phase match the end values of another:
 * drawTimed moves from startPoint to centerPoint, drawAmplitude stretches the ball there and
 * records lastAmplitude, drawExpanding carries that to endPoint, drawPulse oscillates there and
 * records lastRadius and lastAlpha, and drawMorph fades from those toward startPoint. Instances
 * come only from Builder, which derives the pulse phase so drawPulse begins where drawExpanding
 * ends.
 */
package com.huawei.voiceball.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import app.util2.BezierInterpolator;

import com.huawei.quamezo.lite.Constants;

public class LiteBallRenderer {

    /**
     * Limits value to [0, 1]; used for time fractions and for the asin argument in Builder.build.
     */
    private static double clamp01(double value) {
        return Double.min(Double.max(0, value), 1.0);
    }

    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * One easing curve shared by drawTimed, drawExpanding and drawMorph to shape their 0..1
     * progress.
     */
    private BezierInterpolator interpolator = new BezierInterpolator(0.33f, 0f, .33f, 1f);
    /**
     * Per-ball index into Constants.barRotations (wave offset in nextWave) and Constants.barAlphas
     * (start delay in drawTimed).
     */
    private int index;
    private float startRadius;

    private float minAmplitude;
    private float maxAmplitude;

    private Point centerPoint;
    private int size;

    private Point endPoint;

    private float waveMin;
    private float waveMax;

    private float endRadius;
    /**
     * Radian offset for drawPulse's sine, chosen in Builder.build so pulse time 0 reproduces
     * endRadius and endAlpha.
     */
    private double phase;
    private float endAlpha;
    private RectF bounds = new RectF();
    /**
     * Degrees advanced by nextWave on every call; resetAngle returns it to 0.
     */
    private float angle = 0f;
    private Bitmap bitmap;
    private Point bitmapCenter;
    /**
     * Written by drawAmplitude and read by drawExpanding, so the expansion starts from the last
     * drawn wave height.
     */
    public float lastAmplitude;
    /**
     * lastRadius and lastAlpha are written by drawPulse (seeded with endRadius and 1 by the
     * builder) and read by drawMorph as its starting values.
     */
    public float lastRadius;
    public float lastAlpha;
    private float targetRadius;

    private Point startPoint;

    public void resetAngle() {
        this.angle = 0;
    }

    /**
     * Returns a value between min and max following a sine of twice the angle, shifted by this
     * ball's bar rotation, then steps the angle; because the angle is doubled, one full cycle
     * takes 180 / 11.25 = 16 calls. Example: when angle minus the rotation is 45, sin(90°) = 1 and
     * the result is max; when it is 0 the result is the midpoint.
     */
    private float nextWave(float min, float max) {
        final float target = (float) (
                min +
                        (max - min) *
                                (1 + Math.sin(Math.toRadians((angle - Constants.barRotations[index]) * 2))) *
                                .5
        );
        //11.25 = 90/8
        angle += 11.25f;
        return target;
    }

    /**
     * Linear blend: t 0 gives amp1, t 1 gives amp2; t is not clamped here.
     */
    private float lerp(double t, float amp1, float amp2) {
        return (float) (amp1 + (amp2 - amp1) * t);
    }

    /**
     * Moves from the drawAmplitude state (centerPoint.x, half size, lastAmplitude, full alpha) to
     * the pulse start (endPoint.x, endRadius, no stretch, endAlpha) as t goes from 0 to 1 through
     * the easing curve.
     */
    public void drawExpanding(Canvas canvas, double t) {
        final double lerp = interpolator.getInterpolation((float) t);

        final int centerX = (int) lerp(lerp, centerPoint.x, endPoint.x);
        final float radius = lerp(lerp, size * .5f, endRadius);
        final float amplitude = lerp(lerp, lastAmplitude, 0.0f);
        final float alpha = lerp(lerp, 1.0f, endAlpha);
        drawArc(canvas, centerX, radius, amplitude, alpha);
    }

    private void drawBitmap(Canvas canvas, float alpha) {
        //draw bitmap
        Rect source = new Rect();
        // Takes the bitmap region centered on bitmapCenter with the size of bounds plus one pixel
        // on each side, clipped to the bitmap's edges; near an edge the clipped region is smaller
        // and is stretched onto bounds.
        source.left = Integer.max(0,(int) (bitmapCenter.x - (bounds.width() * .5f) - 1));
        source.top = Integer.max(0, (int) (bitmapCenter.y - (bounds.height() * .5f) - 1));
        source.right = Integer.min((int) (bitmapCenter.x + (bounds.width() * .5f) + 1), bitmap.getWidth());
        source.bottom = Integer.min((int) (bitmapCenter.y + (bounds.height() * .5f) + 1), bitmap.getHeight());

        // alpha 0..1 maps to paint alpha 0..255, e.g. 0.4 gives 102.
        paint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(bitmap, source, bounds, paint);
    }

    /**
     * Builds a vertical capsule: a top half circle centered amplitude/2 above the ball's y, a
     * bottom half circle centered amplitude/2 below it, and straight sides between them when
     * amplitude is positive; with amplitude 0 the halves form a plain circle of the given radius.
     */
    private void drawArc(Canvas canvas, int centerX, float radius, float amplitude, float alpha) {
        path.reset();
        final float arcLeft = centerX - radius;
        final float ballY = centerPoint.y;
        // sun arc top
        final float topY = ballY - (radius + amplitude * .5f);
        // sun arc right
        final float rightX = arcLeft + radius * 2;
        // sun arc bottom
        final float bottomY = ballY + (radius + amplitude * .5f);
        // top arc
        path.addArc(
                arcLeft,
                topY,
                rightX,
                topY + radius * 2,
                180,
                180
        );
        // Right side, from the end of the top arc down to the bottom arc's center line.
        if (amplitude > 0.0f) {
            path.lineTo(
                    rightX,
                    ballY + amplitude * .5f
            );
        }
        // bottom arc
        path.arcTo(
                arcLeft,
                bottomY - radius * 2,
                rightX,
                bottomY,
                360,
                180,
                true
        );
        if (amplitude > 0.0f) {
            path.lineTo(
                    arcLeft,
                    ballY - amplitude * .5f
            );
        }

        // The capsule's bounding box, grown by one pixel per side; it limits the offscreen layer
        // and is the bitmap's destination.
        bounds.set(
                arcLeft,
                topY,
                rightX,
                bottomY
        );
        bounds.inset(-1, -1);

        // Reset clears the SRC_IN transfer mode left by the previous call, so the path itself is
        // drawn normally.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        // The path is drawn opaque into a separate layer; the bitmap drawn next with SRC_IN keeps
        // only pixels where the path was drawn, and restoreToCount composites that result onto the
        // canvas.
        int saveCount = canvas.saveLayer(
                bounds,
                paint
        );

        canvas.drawPath(
                path,
                paint
        );

        //draw image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawBitmap(canvas, alpha);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Entrance animation: nothing is drawn until this ball's delay from Constants.barAlphas has
     * passed, then over the next 300 time units alpha, position (startPoint to centerPoint) and
     * radius (startRadius to half size) ease in together. Example: delay 100 and diff 250 give
     * alphaT 0.5.
     */
    public void drawTimed(Canvas canvas, long startTime, long currentTime) {
        final int delay = Constants.barAlphas[index];

        final long diff = currentTime - startTime;
        if (diff < delay) return;
        final double alphaTime = (diff - delay) * 1.0f / (300);
        final float alphaT = (float) clamp01(alphaTime);
        final float alpha = interpolator.getInterpolation(alphaT);

        final int centerX = (int) lerp(alpha, startPoint.x, centerPoint.x);
        final float radius = lerp(alpha, startRadius, size * .5f);

        float amplitude = 0;

        // Stretch starts 200 units after the delay and eases from 0 toward minAmplitude, its
        // fraction taken over 300 - delay units. Example: delay 0 and diff 350 give (350 - 200) /
        // 300 = 0.5.
        if (diff >= delay + 200) {
            final float ampAlpha = interpolator.getInterpolation((diff - 200L - delay) * 1.0f / (300 - delay));
            amplitude = lerp(ampAlpha, 0, minAmplitude);
        }

        drawArc(canvas, centerX, radius, amplitude, alpha);
    }

    /**
     * The absolute sine repeats every 1.0 of t, starting from the phase offset; radius spans
     * waveMin..waveMax and alpha 0.4..1 in step, and both are kept for drawMorph.
     */
    public void drawPulse(Canvas canvas, double t) {
        final double lerp = Math.abs(Math.sin(t * Math.PI + phase));
        final float radius = lerp(lerp, waveMin, waveMax);
        final float alpha = lerp(lerp, .4f, 1.0f);
        drawArc(canvas, endPoint.x, radius, 0, alpha);

        this.lastRadius = radius;
        this.lastAlpha = alpha;
    }

    /**
     * amplitude scales the wave's upper bound: 0.5 makes it swing between minAmplitude and half of
     * maxAmplitude, while the ball stays at centerPoint with half-size radius and full alpha.
     */
    public void drawAmplitude(Canvas canvas, float amplitude) {
        float amp = this.nextWave(minAmplitude, maxAmplitude * amplitude);
        drawArc(canvas, centerPoint.x, size * .5f, amp, 1.0f);
        this.lastAmplitude = amp;
    }

    /**
     * Exit transition over 300 time units with no delay: from the last pulse state at endPoint
     * toward startPoint and targetRadius, fading from lastAlpha to 0, with no stretch.
     */
    public void drawMorph(Canvas canvas, long startTime, long currentTime) {
        final double alphaTime = (currentTime - startTime) * 1.0f / (300);
        final float alphaT = (float) clamp01(alphaTime);
        final float alpha = interpolator.getInterpolation(alphaT);

        final int centerX = (int) lerp(alpha, endPoint.x, startPoint.x);
        final float radius = lerp(alpha, lastRadius, targetRadius);
        float amplitude = 0;

        final float endAlpha = lerp(alpha, lastAlpha, 0);

        drawArc(canvas, centerX, radius, amplitude, endAlpha);
    }

    /**
     * Private; instances are created only by Builder.build.
     */
    private LiteBallRenderer(int index) {
        this.index = index;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Collects settings for one renderer; a setter that is not called leaves the Java default (0
     * or null) in place.
     */
    public static class Builder {

        private int index;
        private Point startPoint;
        private float startRadius;
        private Point centerPoint;
        private float minAmplitude;
        private float maxAmplitude;
        private Point endPoint;
        private float endRadius;
        private int size;
        private float waveMin;
        private float waveMax;
        private Bitmap bitmap;
        private Point bitmapCenter;
        private float targetRadius;

        public Builder() {
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }
        public Builder setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
            return this;
        }
        public Builder setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }
        public Builder setCenterPoint(Point centerPoint) {
            this.centerPoint = centerPoint;
            return this;
        }
        public Builder setAmplitudes(float minAmplitude, float maxAmplitude) {
            this.minAmplitude = minAmplitude;
            this.maxAmplitude = maxAmplitude;
            return this;
        }
        public Builder setEndPoint(Point endPoint) {
            this.endPoint = endPoint;
            return this;
        }
        /**
         * Stores the radius the expansion ends at as endRadius, which build also uses to seed
         * lastRadius.
         */
        public Builder setLastRadius(float endRadius) {
            this.endRadius = endRadius;
            return this;
        }
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }
        public Builder setWaveRange(float waveMin, float waveMax) {
            this.waveMin = waveMin;
            this.waveMax = waveMax;
            return this;
        }
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }
        public Builder setBitmapCenter(Point bitmapCenter) {
            this.bitmapCenter = bitmapCenter;
            return this;
        }
        public Builder setTargetRadius(float targetRadius) {
            this.targetRadius = targetRadius;
            return this;
        }

        public LiteBallRenderer build() {
            final LiteBallRenderer renderer = new LiteBallRenderer(index);
            renderer.startPoint = startPoint;
            renderer.startRadius = startRadius;
            renderer.size = size;

            renderer.centerPoint = centerPoint;
            renderer.minAmplitude = minAmplitude;
            renderer.maxAmplitude = maxAmplitude;

            // initial second animation
            renderer.endPoint = endPoint;
            renderer.waveMin = waveMin;
            renderer.waveMax = waveMax;
            renderer.endRadius = endRadius;
            renderer.lastRadius = endRadius;
            // asin of the clamped fraction gives a phase in [0, π/2] whose sine equals where
            // endRadius lies between waveMin and waveMax, so drawPulse at t 0 yields endRadius.
            // Example: waveMin 10, waveMax 20, endRadius 15 give 0.5, phase π/6.
            renderer.phase = Math.asin(clamp01((endRadius - waveMin) / (waveMax - waveMin)));
            // Same formula as drawPulse's alpha; for the example above, 0.4 + 0.6 × 0.5 = 0.7, so
            // drawExpanding ends at the alpha the pulse begins with.
            renderer.endAlpha = (float) (.4f + .6f * Math.abs(Math.sin(renderer.phase)));
            renderer.lastAlpha = 1.0f;

            renderer.targetRadius = targetRadius;


            renderer.bitmap = bitmap;
            renderer.bitmapCenter = bitmapCenter;

            return renderer;
        }
    }
}
