/*
 * Holds the timing state of one animation: duration, delay, repeat, fill options, interpolator and
 * listener. Its setters normalise out-of-range input. Subclasses and AnimationSet in this package
 * read and write the package-private fields directly. Cloning gives fresh bounds, clip bounds and
 * matrix objects, while other references stay shared.
 */
package app.animation;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.animation.Animation;

public class BaseAnimation implements Cloneable {
    Interpolator interpolator;
    boolean ended = false;
    boolean started = false;
    long startTime;
    Animation.AnimationListener listener;
    boolean cancelled = false;
    boolean paused = false;
    boolean fillAfter = true;
    boolean fillBefore = false;
    boolean fillEnabled = false;
    /**
     * Defaults to -1; AnimationSet overrides it with 0.
     */
    long startDelay = -1;
    long duration = 500;
    int repeatCount = 0;
    int currentRepeat = 0;
    int repeatMode = 1;
    private float speed = 1;
    private boolean running = false;
    private boolean visible = true;
    private boolean enabled = true;

    RectF bounds = new RectF();
    RectF clipBounds = new RectF();
    AffineMatrix matrix = new AffineMatrix();
    @Override
    public BaseAnimation clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so interpolator and listener stay shared; bounds and matrix get
        // new empty objects rather than copies of the values.
        BaseAnimation clone = (BaseAnimation) super.clone();
        clone.bounds = new RectF();
        clone.clipBounds = new RectF();
        clone.matrix = new AffineMatrix();
        return clone;
    }

    /**
     * Sets the accelerate-decelerate default only when none is set, so an interpolator chosen
     * earlier is kept.
     */
    protected void initInterpolator() {
        if (this.interpolator == null) {
            this.interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public BaseAnimation() {
        // Any failure is printed and swallowed, leaving interpolator null.
        try {
            this.initInterpolator();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        listener = animationListener;
    }

    public void setDuration(long durationMillis) {
        // Negative durations are clamped, so -50 is stored as 0.
        if (durationMillis < 0) {
            durationMillis = 0;
        }
        duration = durationMillis;
    }

    public void setFillBefore(boolean value) {
        fillBefore = value;
    }

    public void setFillAfter(boolean value) {
        fillAfter = value;
    }

    public void setFillEnabled(boolean value) {
        fillEnabled = value;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRepeatCount(int count) {
        // Every negative count collapses to -1, so -5 and -1 store the same value.
        if (count < 0) {
            count = -1;
        }
        repeatCount = count;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }
    /**
     * Returns true by default; AnimationSet answers instead from flags gathered from its children.
     */
    public boolean shouldApplyStart() {
        return true;
    }

    public boolean shouldApplyEnd() {
        return true;
    }
}
