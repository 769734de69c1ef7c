/*
 * Draws a row of rounded vertical bars along the bottom of the view whose heights pulse in a
 * looping animation. The constructor loads a fixed table of length ranges, directions and start
 * delays, plus the bar size, gap and paint, and builds an AnimatorSet of five repeating animators,
 * one per delay group. Each layout rebuilds the bar list to fit the width and re-centres the row
 * through padding. Each animator frame rewrites the lengths of the bars in its delay group, and
 * start and stop drive the shared AnimatorSet, which exists from construction on.
 */
package com.huawei.draleria.common.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.common.anim.AnimInterpolators;

import app.layout.ScreenCalculators;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

public class MusicFlowView extends View {
    private static final String TAG = "MuFlView ";

    /**
     * Rebuilt on every layout from barConfigs; onDraw and the animator callbacks both iterate it,
     * so it is empty until the first layout.
     */
    private List<Bar> bars;

    private int barCount;

    private float barGap;

    private AnimatorSet animatorSet;

    private float barWidth;

    /**
     * Filled by initBarConfigs with 50 rows; the delay column must match one of the animator start
     * delays, or that bar never moves.
     */
    private int[][] barConfigs;

    private Paint paint;

    /**
     * Multiplier from ScreenCalculators applied to each bar's lengths; Bar treats a negative value
     * as 1.
     */
    private float scale;

    public MusicFlowView(Context context) {
        this(context, null);
    }

    public MusicFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bars = new ArrayList<>(10);
        scale = 1.0f;
        init();
    }

    /**
     * Starts the set when it is not running, otherwise resumes it if stop(false) paused it;
     * calling it while already playing does nothing.
     */
    public void start() {
        if (!animatorSet.isRunning()) {
            animatorSet.start();
        } else if (animatorSet.isPaused()) {
            animatorSet.resume();
        }
    }

    /**
     * With isRelease true a running set is cancelled, so the next start() plays it from the
     * beginning; otherwise a playing set is only paused, and start() resumes it.
     */
    public void stop(boolean isRelease) {
        if (isRelease && animatorSet.isRunning()) {
            animatorSet.cancel();
        } else if (animatorSet.isRunning() && !animatorSet.isPaused()) {
            animatorSet.pause();
        }
    }

    /**
     * n bars take n*barWidth + (n-1)*barGap pixels, so the count that fits is floor((width + gap)
     * / (barWidth + gap)). For example width 100, barWidth 4 and barGap 6 give floor(106 / 10) =
     * 10 bars using 94 pixels, and the 6 spare pixels become 3 extra padding on each side.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bars.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        barCount = (int) Math.floor((width + barGap) / (barWidth + barGap));
        int padding = (int) (width - barCount * barWidth - (barCount - 1) * barGap);
        padding = padding / 2;
        // The spare space is added to the existing padding, and top and bottom padding are reset
        // to 0. On the next layout the width is measured inside the enlarged padding: in the
        // example it is 94, still 10 bars and 0 spare pixels.
        setPadding(getPaddingLeft() + padding, 0, padding + getPaddingRight(), 0);
        int start = 0;
        int configLen = barConfigs.length;
        // Takes the middle rows of the table when fewer bars fit: with 50 rows and 10 bars, start
        // is 20 and rows 20 to 29 are used.
        if (barCount < configLen) {
            start = (configLen - barCount) / 2;
        }
        for (int i = start; i < barCount + start; i++) {
            // The modulo wraps back to the first row when more bars fit than the table has rows.
            bars.add(new Bar(barConfigs[i % configLen][0], barConfigs[i % configLen][1],
                    barConfigs[i % configLen][2], barConfigs[i % configLen][3], scale));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            DraleRiaLog.warn(TAG, "onDraw, canvas is null");
            return;
        }
        // x starts at the centre of the first stroke, since a line is stroked around its centre.
        float cX = getPaddingLeft() + 0 + barWidth / 2;
        float cY = getHeight() - getPaddingBottom() - barWidth / 2;
        for (Bar bar : bars) {
            // A round cap reaches half a stroke width past each end point, so the bottom point
            // sits half a width above the content bottom and adding barWidth back makes the bar,
            // caps included, exactly currentLength tall: length 40 at width 4 gives points 36
            // apart plus two 2-pixel caps.
            canvas.drawLine(cX, cY, cX, cY - bar.getCurrentLength() + barWidth, paint);
            cX += barGap + barWidth;
        }
    }

    private void init() {
        initBarConfigs();
        // Overwritten by onLayout with the count that fits the width.
        barCount = 10;
        barWidth = getResources().getDimensionPixelSize(R.dimen.music_flow_width);
        barGap = getResources().getDimensionPixelSize(R.dimen.music_flow_bar_gap);
        paint = new Paint();
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getContext().getColor(R.color.music_flow_color));
        // The scale is read here, but the bars that use it are created later in onLayout.
        scale = loadScale();
        initAnimators();
    }

    private void initBarConfigs() {
        Context context = getContext();
        int a = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_one);
        int b = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_two);
        int c = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_three);
        int d = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_four);
        int e = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_five);
        int f = context.getResources().getDimensionPixelSize(R.dimen.music_flow_height_six);

        // Each row: start length, end length, direction, animation start delay
        barConfigs = new int[][]{{a, c, 1, 0}, {a, d, 1, 0}, {a, e, 1, 200},
                {a, d, 0, 200}, {a, e, 0, 200}, {a, f, 1, 400},
                {a, d, 0, 400}, {a, c, 1, 400}, {a, b, 1, 600},
                {a, c, 0, 600}, {a, d, 1, 600}, {a, e, 1, 800},
                {a, c, 1, 800}, {a, d, 1, 800}, {a, c, 1, 600},
                {a, b, 1, 600}, {a, c, 1, 600}, {a, e, 1, 400},
                {a, f, 1, 400}, {a, e, 1, 400}, {a, e, 1, 200},
                {a, b, 1, 200}, {a, c, 1, 200}, {a, c, 1, 0},
                {a, f, 1, 0}, {a, e, 1, 0}, {a, b, 1, 200},
                {a, c, 1, 200}, {a, f, 1, 200}, {a, b, 1, 400},
                {a, c, 1, 400}, {a, e, 1, 400}, {a, c, 1, 600},
                {a, b, 1, 600}, {a, e, 1, 600}, {a, f, 0, 800},
                {a, e, 0, 800}, {a, c, 0, 800}, {a, e, 1, 600},
                {a, c, 1, 600}, {a, c, 1, 600}, {a, b, 1, 400},
                {a, c, 1, 400}, {a, c, 1, 400}, {a, c, 1, 600},
                {a, b, 1, 600}, {a, c, 1, 600}, {a, d, 1, 0},
                {a, c, 1, 0}, {a, e, 1, 0}};
    }

    /**
     * One animator per delay in the table, so the groups start their pulses in staggered waves.
     * The duration and interpolator set on the AnimatorSet pass down to every child, so each child
     * runs 0 to 1 and back in 2000 ms.
     */
    private void initAnimators() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(createBarAnimator(0), createBarAnimator(200), createBarAnimator(400),
                createBarAnimator(600), createBarAnimator(800));
        animatorSet.setInterpolator(AnimInterpolators.tertiaryInterpolator);
        animatorSet.setDuration(2000L);
    }

    private ValueAnimator createBarAnimator(long delay) {
        // A repeat count of -1 loops the animator until the set is cancelled or paused.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setRepeatCount(-1);
        animator.setStartDelay(delay);
        animator.addUpdateListener(animation -> onBarAnimationUpdate(animation));
        return animator;
    }

    /**
     * Each animator finds its own group by comparing a bar's table delay with its own start delay.
     */
    private void onBarAnimationUpdate(ValueAnimator animation) {
        float ratio = 1.0f;
        Object object = animation.getAnimatedValue();
        if (object instanceof Float) {
            ratio = (float) object;
        }
        for (Bar bar : bars) {
            if (bar.getDelay() != animation.getStartDelay()) {
                continue;
            }
            int direction = bar.getDirection();
            float s = bar.getStartLength();
            float e = bar.getEndLength();
            // Direction 0 grows from start length to end length as the ratio rises; direction 1
            // shrinks from end to start. With start 10, end 40 and ratio 0.5 both give 25; the int
            // cast drops fractional pixels.
            if (direction == 0) {
                bar.setCurrentLength((int) (s + (e - s) * ratio));
            } else {
                bar.setCurrentLength((int) (e - (e - s) * ratio));
            }
        }
        // All animators tick on the same frame, so only the delay-0 one invalidates, giving one
        // redraw per frame rather than five.
        if (animation.getStartDelay() == 0) {
            invalidate();
        }
    }

    private float loadScale() {
        ScreenCalculators calculators = ScreenCalculators.getInstance();
        return calculators.getScale();
    }

    private static class Bar {
        private int delay;

        private float currentLength;

        private float startLength;

        private float endLength;

        private int direction;

        Bar(int s, int e, int dir, int delay, float scale) {
            if (scale < 0) {
                scale = 1.0f;
            }
            // Lengths are floored to whole pixels after scaling: 25 at scale 1.5 gives 37.
            startLength = (float) Math.floor(s * scale);
            endLength = (float) Math.floor(e * scale);
            direction = dir == 0 ? 0 : 1;
            // The initial length equals the value at ratio 0 for the bar's direction, so the first
            // animated frame continues from it.
            currentLength = direction == 0 ? startLength : endLength;
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        public float getCurrentLength() {
            return currentLength;
        }

        public float getEndLength() {
            return endLength;
        }

        public float getStartLength() {
            return startLength;
        }

        public int getDirection() {
            return direction;
        }

        public void setCurrentLength(float currentLength) {
            this.currentLength = currentLength;
        }
    }
}
