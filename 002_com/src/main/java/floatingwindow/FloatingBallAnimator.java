/*
 * Animates a floating ball window and a paired delete target. It moves and docks the ball against
 * a screen edge, fades it to a dimmed half-hidden look when a shared timer fires, expands and
 * collapses the delete target while the ball hovers over it, and finally shrinks the ball into the
 * target. An int state (0 collapsed, 1 expanded) gates the edge methods, which return early while
 * the target is expanded. Edge movement shares one moveAnimator and chains through end listeners:
 * a fling calls animateToSideAfterMove, which calls animateDockScale, which calls keepToSide. The
 * combined animation either releases everything and schedules removal of the box, or, if
 * cancelled, restores every view to its resting look.
 */
package floatingwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.floatingwindow.notify.HideFloatBallTimerNotify;
import com.huawei.draleria.mobile.floatingwindow.view.BasicFloatingBoxView;
import com.huawei.draleria.mobile.floatingwindow.view.DeleteView;

import app.mobile.InterpolatorCache;

import huawei.android.widget.columnsystem.HwColumnSystem;

import app.util3.CommonWrapperUtil;

import java.util.Optional;

import app.display4.FoldScreenUtils;

/**
 * Animator for the floating ball UI elements.
 */
public final class FloatingBallAnimator {
    /**
     * Container inside the floating box; it is dimmed while the target is expanded and its screen
     * rectangle stands for the ball in the overlap and side tests.
     */
    private final RelativeLayout ballContainer;
    /**
     * This icon and the three views after it come from the delete view, not the floating box; the
     * primary and secondary icons swap drawables on expand and collapse.
     */
    private final ImageView primaryIcon;
    private final ImageView secondaryIcon;
    /**
     * Tilted by prepareRotation and swung further, then back to zero, by createRotateAnimator.
     */
    private final ImageView rotatingIcon;
    /**
     * Its centre is where createCollapseAnimator moves the shrinking ball.
     */
    private final ImageView anchorIcon;
    /**
     * Scaled to 1.2 on expand and pulsed, then faded out, in the combined animation.
     */
    private final RelativeLayout pulseLayout;
    /**
     * Never below 100; it caps the fling step and sets the shortest distance used by
     * computeDuration.
     */
    private final int columnWidth;

    private DeleteView deleteView;
    private BasicFloatingBoxView floatingBox;

    /**
     * The two sets are rebuilt on each expand or collapse; the single animators below are cached
     * and reused until releaseAnimators clears them.
     */
    private AnimatorSet expandSet;
    private AnimatorSet collapseSet;
    private AnimatorSet combinedAnimator;
    /**
     * Shared by every edge-movement method. A running one makes animateToSideAfterMove,
     * animateFling and hideToSide return early, while animateDockScale, resetScale and
     * startCombinedAnimation cancel it.
     */
    private AnimatorSet moveAnimator;

    private ObjectAnimator deleteFadeAnimator;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator dimAnimator;
    private ObjectAnimator expandScaleAnimator;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator shrinkScaleAnimator;

    /**
     * 0 means collapsed and 1 expanded; it is written only by toggleExpand, collapse and
     * resetViews.
     */
    private int state = 0;

    /**
     * Side the current tilt was built for (true for left); toggleRotation builds a new tilt only
     * when the ball's side differs from it.
     */
    private boolean flipped = false;
    /**
     * These three signed values are set together by setPivotForDirection; the defaults equal the
     * left-side values.
     */
    private float tiltOffset = 8.0f;
    private float rotationAngle = 30.0f;
    private float maxRotationAngle = 50.0f;

    /**
     * Set in onAnimationCancel so that the end callback Android also sends after a cancel skips
     * releaseAnimators; it is cleared again in that end callback.
     */
    private boolean cancelled = false;

    /**
     * Both views must already hold the listed ids. The column width is computed once from the
     * application context here, so later fold-state changes do not update it.
     */
    public FloatingBallAnimator(DeleteView deleteView, BasicFloatingBoxView floatingBox) {
        this.deleteView = deleteView;
        this.floatingBox = floatingBox;
        ballContainer = floatingBox.findViewById(R.id.floating_ball_animator_ball_container);
        primaryIcon = deleteView.findViewById(R.id.floating_ball_animator_primary_icon);
        secondaryIcon = deleteView.findViewById(R.id.floating_ball_animator_secondary_icon);
        rotatingIcon = deleteView.findViewById(R.id.floating_ball_animator_rotating_icon);
        anchorIcon = deleteView.findViewById(R.id.floating_ball_animator_anchor_icon);
        pulseLayout = deleteView.findViewById(R.id.floating_ball_animator_pulse_layout);
        columnWidth = computeColumnWidth(CarApplication.getAppContext());
    }

    /**
     * Slides the box from its current window x to the point from getToPositionPoint while
     * shrinking it to 0.9, then snaps it there and starts the dock scale. It does nothing while
     * expanded, when the screen width is 0, while another move runs, or when no target point
     * exists. edge is passed on to animateDockScale as its offset.
     */
    public void animateToSideAfterMove(int edge, int screenWidth) {
        if (this.state == 1) {
            return;
        }
        if (this.floatingBox == null || screenWidth == 0) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            return;
        }
        Optional<Point> toPositionPoint = this.floatingBox.getToPositionPoint();
        if (!toPositionPoint.isPresent()) {
            return;
        }
        // Full scale and alpha are restored first, so the 0.9 shrink always starts from full size.
        this.floatingBox.setScaleY(1.0f);
        this.floatingBox.setScaleX(1.0f);
        this.floatingBox.setAlpha(1.0f);
        this.floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.MOVE_TO_SIDE);
        int startX = this.floatingBox.getWindowLayoutParams().x;
        int endX = toPositionPoint.get().x;
        int endY = toPositionPoint.get().y;
        // x runs from the current window x to the target. y is given only an end value, so
        // ObjectAnimator reads its start from the property at start time.
        ObjectAnimator xAnim = ObjectAnimator.ofInt(this.floatingBox, this.floatingBox.getAxisAnimPropX(),
                new int[]{startX, endX});
        ObjectAnimator yAnim = ObjectAnimator.ofInt(this.floatingBox, this.floatingBox.getAxisAnimPropY(),
                new int[]{endY});
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(this.floatingBox,
                scaleXHolder, scaleYHolder);
        this.moveAnimator = new AnimatorSet();
        this.moveAnimator.playTogether(xAnim, yAnim, scaleAnim);
        this.moveAnimator.setInterpolator(InterpolatorCache.getPrimaryInterpolator());
        // Every track gets the distance-based duration and the interpolator, so the axes stay in
        // step.
        this.moveAnimator.setDuration(computeDuration(startX, endX, screenWidth));
        this.moveAnimator.start();
        // The end listener writes the target into the layout params with the MOVE_TO_SIDE look. It
        // then docks, using the start x to pick the edge.
        this.moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyPosition(BasicFloatingBoxView.PositionStatus.MOVE_TO_SIDE, toPositionPoint.get());
                animateDockScale(startX, edge, screenWidth);
            }
        });
    }

    /**
     * Restarts the shared hide timer. The cancel comes first so a countdown already running is
     * dropped. When the timer finishes, hideToSide runs, and it still returns early if the target
     * is expanded or a move is running.
     */
    public void scheduleKeepToSide() {
        HideFloatBallTimerNotify.getInstance().cancelTimer();
        HideFloatBallTimerNotify.getInstance()
                .setFinishListener(() -> hideToSide());
        HideFloatBallTimerNotify.getInstance().startTimer();
    }

    /**
     * Nudges the box horizontally in the fling direction over 100 ms, then stores the new x with
     * the current y and runs animateToSideAfterMove with margin as its edge.
     */
    public void animateFling(int distance, int velocity, int margin, int screenWidth) {
        if (this.state == 1) {
            return;
        }
        if (this.floatingBox == null) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            return;
        }
        this.floatingBox.setScaleY(1.0f);
        this.floatingBox.setScaleX(1.0f);
        this.floatingBox.setAlpha(1.0f);
        this.floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.MOVE_TO_SIDE);
        // The step is the speed's magnitude, capped at columnWidth and signed by distance. Example
        // with columnWidth 100: velocity -250 with distance 40 gives +100; velocity 60 with
        // distance -5 gives -60.
        int delta = Math.abs(velocity) > columnWidth
                ? (distance > 0 ? columnWidth : -columnWidth)
                : (distance < 0 ? -Math.abs(velocity) : Math.abs(velocity));
        int startX = this.floatingBox.getWindowLayoutParams().x;
        int endX = startX + delta;
        ObjectAnimator xAnim = ObjectAnimator.ofInt(this.floatingBox,
                this.floatingBox.getAxisAnimPropX(), new int[]{startX, endX});
        this.moveAnimator = new AnimatorSet();
        this.moveAnimator.play(xAnim);
        this.moveAnimator.setDuration(100L);
        this.moveAnimator.start();
        this.moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener runs later, after the box reference may have been cleared, so it is
                // checked again here.
                if (floatingBox == null) {
                    return;
                }
                applyPosition(BasicFloatingBoxView.PositionStatus.MOVE_TO_SIDE,
                        new Point(endX, floatingBox.getWindowLayoutParams().y));
                animateToSideAfterMove(margin, screenWidth);
            }
        });
    }

    /**
     * Cancels any running move, sets scale 0.9 and KEEP_TO_SIDE, then shrinks the box to 0.84 over
     * 150 ms around a pivot near the docked edge. Outside landscape it also animates the corner
     * radius down to 0. When it ends, keepToSide snaps the box to its final place.
     */
    public void animateDockScale(int xPosition, int offset, int screenWidth) {
        if (this.state == 1) {
            return;
        }
        if (this.floatingBox == null || screenWidth == 0) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            this.moveAnimator.cancel();
        }
        this.floatingBox.setScaleY(0.9f);
        this.floatingBox.setScaleX(0.9f);
        this.floatingBox.setAlpha(1.0f);
        this.floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.KEEP_TO_SIDE);
        // The side is judged from the x passed in, not the current one. Example with offset 24 and
        // padding 10: on the right the pivot is (34, 34); on the left it is (10, 34).
        if (this.floatingBox.isOnRight(xPosition)) {
            this.floatingBox.setPivotX(this.floatingBox.getPaddingLeft() + offset);
            this.floatingBox.setPivotY(this.floatingBox.getPaddingTop() + offset);
        } else {
            this.floatingBox.setPivotX(this.floatingBox.getPaddingLeft());
            this.floatingBox.setPivotY(this.floatingBox.getPaddingTop() + offset);
        }
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.84f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.84f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(this.floatingBox,
                scaleXHolder, scaleYHolder);
        scaleAnim.setDuration(150L);
        Interpolator interpolator = InterpolatorCache.getPrimaryInterpolator();
        scaleAnim.setInterpolator(interpolator);
        ObjectAnimator roundRadiusAnim = ObjectAnimator.ofInt(this.floatingBox,
                this.floatingBox.getRoundRectRadiusAnimProp(),
                new int[]{(int) (0.5f * offset), 0});
        roundRadiusAnim.setInterpolator(interpolator);
        roundRadiusAnim.setDuration(150L);
        this.moveAnimator = new AnimatorSet();
        // Captured once, so keepToSide uses the same orientation that chose this run's animations,
        // even if the screen turns meanwhile.
        final int orientation = this.floatingBox.getScreenOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.moveAnimator.play(scaleAnim);
        } else {
            this.moveAnimator.play(scaleAnim).with(roundRadiusAnim);
        }
        this.moveAnimator.start();
        this.moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                keepToSide(orientation);
            }
        });
    }

    /**
     * Fades the delete view from 0 to 1 over 100 ms. The animator is built once and restarted from
     * 0 on later calls; a call while it runs is ignored. It is rebuilt only after releaseAnimators
     * has cleared it.
     */
    public void fadeInDeleteView() {
        if (this.deleteFadeAnimator != null && this.deleteFadeAnimator.isRunning()) {
            return;
        }
        if (this.deleteFadeAnimator == null) {
            this.deleteFadeAnimator = ObjectAnimator.ofFloat(this.deleteView, "alpha",
                    new float[]{0.0f, 1.0f});
            this.deleteFadeAnimator.setDuration(100L);
            this.deleteFadeAnimator.setInterpolator(InterpolatorCache.getSecondaryInterpolator());
        }
        this.deleteFadeAnimator.start();
    }

    /**
     * Cancelling sends onAnimationCancel, which sets the cancelled flag and restores all views
     * through resetViews.
     */
    public void cancelCombined() {
        if (this.combinedAnimator != null && this.combinedAnimator.isRunning()) {
            this.combinedAnimator.cancel();
        }
    }

    /**
     * end() jumps to the final values and fires the end listeners, so the next stage of an edge
     * chain may start from here.
     */
    public void finishMoveAnimation() {
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            this.moveAnimator.end();
        }
    }

    /**
     * The side is read before the state check. When collapsed, this starts the expand, swaps the
     * icons and marks the state expanded. When already expanded, it only re-tilts the rotating
     * icon if the ball has changed side.
     */
    public void toggleExpand() {
        boolean isLeft = isOnLeft();
        if (this.state == 1) {
            toggleRotation(isLeft);
            return;
        }
        startExpand(isLeft);
        this.primaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable_2);
        this.secondaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable_4);
        this.state = 1;
    }

    /**
     * Starts the collapse animation, restores the resting drawables and marks the state collapsed;
     * it does nothing when already collapsed.
     */
    public void collapse() {
        if (this.state == 0) {
            return;
        }
        startCollapse();
        this.primaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable);
        this.secondaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable_3);
        this.state = 0;
    }

    /**
     * True when the screen rectangles of the delete view and the ball container intersect; false
     * if either rectangle is unavailable.
     */
    public boolean isDeleteOverlapping() {
        return isOverlapping(this.deleteView, this.ballContainer);
    }

    /**
     * The XOR is true only when the stored side differs from the current one. A rotation still
     * running blocks a new one; otherwise a fresh tilt from 0 toward the new side is built and
     * started.
     */
    private void toggleRotation(boolean isLeft) {
        if (this.flipped ^ isLeft) {
            if (this.rotateAnimator != null && this.rotateAnimator.isRunning()) {
                return;
            }
            prepareRotation(isLeft);
            this.rotateAnimator.start();
        }
    }

    public boolean isCombinedRunning() {
        if (this.combinedAnimator == null) {
            return false;
        }
        return this.combinedAnimator.isRunning();
    }

    /**
     * Brings the box back to full scale and alpha over 150 ms and marks it MOVE. Listeners are
     * removed before the cancel so the cancelled move's end callback neither snaps the box to an
     * edge nor starts the next stage.
     */
    public void resetScale() {
        if (this.state == 1) {
            return;
        }
        if (this.floatingBox == null) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            this.moveAnimator.removeAllListeners();
            this.moveAnimator.cancel();
        }
        this.floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.MOVE);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f);
        ObjectAnimator resetAnim = ObjectAnimator.ofPropertyValuesHolder(this.floatingBox,
                scaleXHolder, scaleYHolder, alphaHolder);
        resetAnim.setDuration(150L);
        resetAnim.setInterpolator(InterpolatorCache.getPrimaryInterpolator());
        resetAnim.start();
    }

    /**
     * Runs only while expanded and not already running. The running move and the hide timer are
     * stopped first so neither repositions the box during the shrink.
     */
    public void startCombinedAnimation() {
        if (this.state == 0) {
            return;
        }
        if (this.combinedAnimator != null && this.combinedAnimator.isRunning()) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            this.moveAnimator.cancel();
        }
        HideFloatBallTimerNotify.getInstance().cancelTimer();
        this.combinedAnimator = new AnimatorSet();
        this.combinedAnimator.playTogether(createCollapseAnimator(), createRotateAnimator(), createPulseAnimator());
        // AnimatorSet.setDuration applies 550 ms to every child, nested sets included, in place of
        // their own durations; the children's start delays are kept.
        this.combinedAnimator.setDuration(550L);
        this.combinedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a normal finish, everything is released and removal of the box is
                // scheduled. After a cancel, the views were already reset, so only the flag is
                // cleared.
                if (!cancelled) {
                    releaseAnimators();
                }
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                resetViews();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.combinedAnimator.start();
    }

    /**
     * Called when the hide timer fires. The HALF status is set before the target point is
     * requested, so the point is computed under that status. The box then slides there over 150 ms
     * while fading to 0.38, and on end is snapped there and marked DEFAULT.
     */
    private void hideToSide() {
        if (this.state == 1) {
            return;
        }
        if (this.floatingBox == null) {
            return;
        }
        if (this.moveAnimator != null && this.moveAnimator.isRunning()) {
            return;
        }
        HideFloatBallTimerNotify.getInstance().cancelTimer();
        this.floatingBox.setAlpha(1.0f);
        this.floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.HALF);
        Optional<Point> toPositionPoint = this.floatingBox.getToPositionPoint();
        if (!toPositionPoint.isPresent()) {
            return;
        }
        int endX = toPositionPoint.get().x;
        ObjectAnimator xAnim = ObjectAnimator.ofInt(this.floatingBox, this.floatingBox.getAxisAnimPropX(),
                new int[]{endX});
        Interpolator interpolator = InterpolatorCache.getSecondaryInterpolator();
        xAnim.setInterpolator(interpolator);
        xAnim.setDuration(150L);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.floatingBox, "alpha",
                new float[]{1.0f, 0.38f});
        alphaAnim.setDuration(150L);
        alphaAnim.setInterpolator(interpolator);
        this.moveAnimator = new AnimatorSet();
        this.moveAnimator.setDuration(150L);
        this.moveAnimator.setInterpolator(interpolator);
        this.moveAnimator.playTogether(xAnim, alphaAnim);
        this.moveAnimator.start();
        this.moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (floatingBox == null) {
                    return;
                }
                applyPosition(BasicFloatingBoxView.PositionStatus.HALF, toPositionPoint.get());
                floatingBox.setKeepToSideStatus(BasicFloatingBoxView.PositionStatus.DEFAULT);
            }
        });
    }

    /**
     * Writes the point into the window layout params and pushes them with updateWindowLayout. It
     * then sets the resting look: KEEP_TO_SIDE 0.84 scale with full alpha, MOVE_TO_SIDE 0.9 with
     * full alpha, HALF 0.84 with alpha 0.38, and no change for other statuses. These match the end
     * values of the animations, so the snap after each one does not jump.
     */
    private void applyPosition(BasicFloatingBoxView.PositionStatus status, Point point) {
        if (this.floatingBox == null) {
            return;
        }
        this.floatingBox.getWindowLayoutParams().x = point.x;
        this.floatingBox.getWindowLayoutParams().y = point.y;
        this.floatingBox.updateWindowLayout();
        switch (status) {
            case KEEP_TO_SIDE:
                this.floatingBox.setAlpha(1.0f);
                this.floatingBox.setScaleX(0.84f);
                this.floatingBox.setScaleY(0.84f);
                break;
            case MOVE_TO_SIDE:
                this.floatingBox.setAlpha(1.0f);
                this.floatingBox.setScaleY(0.9f);
                this.floatingBox.setScaleX(0.9f);
                break;
            case HALF:
                this.floatingBox.setAlpha(0.38f);
                this.floatingBox.setScaleX(0.84f);
                this.floatingBox.setScaleY(0.84f);
                break;
            default:
                break;
        }
    }

    /**
     * Puts back every property the expand, rotate, pulse and collapse animators change, hides the
     * delete view, restores the resting drawables and marks the state collapsed.
     */
    private void resetViews() {
        this.anchorIcon.setScaleX(1.0f);
        this.anchorIcon.setScaleY(1.0f);
        this.rotatingIcon.setScaleX(1.0f);
        this.rotatingIcon.setScaleY(1.0f);
        this.rotatingIcon.setRotation(0.0f);
        this.rotatingIcon.setTranslationX(0.0f);
        this.rotatingIcon.setAlpha(1.0f);
        this.pulseLayout.setScaleX(1.0f);
        this.pulseLayout.setScaleY(1.0f);
        this.pulseLayout.setAlpha(1.0f);
        this.ballContainer.setAlpha(1.0f);
        this.ballContainer.setScaleX(1.0f);
        this.ballContainer.setScaleY(1.0f);
        this.floatingBox.setAlpha(1.0f);
        this.floatingBox.setScaleX(1.0f);
        this.floatingBox.setScaleY(1.0f);
        this.floatingBox.resetView();
        this.deleteView.hide();
        this.primaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable);
        this.secondaryIcon.setImageResource(R.drawable.floating_ball_animator_drawable_3);
        this.state = 0;
    }

    /**
     * Left places the pivot near the icon's top-right corner (width minus 8, 8) with positive tilt
     * values; right places it at (8, 8) with negative ones. The width is read now, so it must be
     * laid out for the left pivot to land at the corner.
     */
    private void setPivotForDirection(boolean isLeft) {
        if (isLeft) {
            this.rotatingIcon.setPivotX(this.rotatingIcon.getWidth() - 8.0f);
            this.rotatingIcon.setPivotY(8.0f);
            this.tiltOffset = 8.0f;
            this.rotationAngle = 30.0f;
            this.maxRotationAngle = 50.0f;
        } else {
            this.rotatingIcon.setPivotX(8.0f);
            this.rotatingIcon.setPivotY(8.0f);
            this.tiltOffset = -8.0f;
            this.rotationAngle = -30.0f;
            this.maxRotationAngle = -50.0f;
        }
    }

    /**
     * Records the side and builds a new 150 ms animator that moves the icon from 0 to the tilt
     * offset and from 0 to the rotation angle; the caller starts it alone or inside the expand
     * set.
     */
    private void prepareRotation(boolean isLeft) {
        setPivotForDirection(isLeft);
        this.flipped = isLeft;
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translationX", 0.0f, this.tiltOffset);
        PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofFloat("rotation", 0.0f, this.rotationAngle);
        this.rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(this.rotatingIcon, translateHolder, rotateHolder);
        this.rotateAnimator.setDuration(150L);
        this.rotateAnimator.setInterpolator(InterpolatorCache.getPrimaryInterpolator());
    }

    /**
     * Last stage of the dock chain: outside landscape the corner radius is set to 0, and the box
     * is snapped to the target with the KEEP_TO_SIDE look; without a target point nothing changes.
     */
    private void keepToSide(int orientation) {
        if (this.floatingBox == null) {
            return;
        }
        Optional<Point> toPositionPoint = this.floatingBox.getToPositionPoint();
        if (!toPositionPoint.isPresent()) {
            return;
        }
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            this.floatingBox.setRoundRectRadiusAnimProp(0);
        }
        applyPosition(BasicFloatingBoxView.PositionStatus.KEEP_TO_SIDE, toPositionPoint.get());
    }

    /**
     * Destroys the delete view, drops every cached animator so a later gesture builds new ones,
     * and asks the manager to schedule removal of the floating box.
     */
    private void releaseAnimators() {
        this.deleteView.destroy();
        this.deleteFadeAnimator = null;
        this.rotateAnimator = null;
        this.dimAnimator = null;
        this.fadeInAnimator = null;
        this.expandScaleAnimator = null;
        this.shrinkScaleAnimator = null;
        this.expandSet = null;
        this.collapseSet = null;
        this.combinedAnimator = null;
        FloatingBoxManager.getInstance().scheduleRemoveFloatingBox();
    }

    // Duration grows with the travelled distance relative to half the screen width.
    private long computeDuration(int x1, int x2, int screenWidth) {
        // Short moves count as at least one column width. Example with columnWidth 100 and screen
        // width 1080 (half 540): a 270 px move gives 0.5 × 100 + 150 = 200 ms, a 40 px move counts
        // as 100 and gives about 168 ms, and anything of 540 px or more gives 250 ms.
        int distance = Math.max(Math.abs(x2 - x1), this.columnWidth);
        int halfWidth = screenWidth >> 1;
        // A screen width of 0 or 1 halves to 0; returning here avoids dividing by zero.
        if (halfWidth == 0) {
            return 0L;
        }
        return (long) Math.max(Math.min(1.0f, (float) distance / (float) halfWidth) * 100.0f + 150.0f, 150.0f);
    }

    /**
     * Swings the icon from its tilt angle to the larger maximum angle, then returns rotation and
     * translation to 0, starting after a 100 ms delay.
     */
    private Animator createRotateAnimator() {
        ObjectAnimator rotateOut = ObjectAnimator.ofFloat(this.rotatingIcon, "rotation",
                new float[]{this.rotationAngle, this.maxRotationAngle});
        Interpolator interpolator = InterpolatorCache.getPrimaryInterpolator();
        rotateOut.setInterpolator(interpolator);
        rotateOut.setDuration(150L);
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translationX", 0.0f);
        PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofFloat("rotation", 0.0f);
        ObjectAnimator rotateBack = ObjectAnimator.ofPropertyValuesHolder(this.rotatingIcon, translateHolder, rotateHolder);
        rotateBack.setInterpolator(interpolator);
        rotateBack.setDuration(150L);
        AnimatorSet set = new AnimatorSet();
        set.play(rotateOut).before(rotateBack);
        set.setStartDelay(100L);
        // Applied to both children, this replaces their 150 ms durations.
        set.setDuration(450L);
        return set;
    }

    /**
     * Grows the pulse layout from 1.2 (the expand end value) to 1.3 after 100 ms, shrinks it to
     * 1.0 from 250 ms, and fades it to 0 from 400 ms.
     */
    private Animator createPulseAnimator() {
        PropertyValuesHolder scaleXHold = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.3f);
        PropertyValuesHolder scaleYHold = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.3f);
        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(this.pulseLayout, scaleXHold, scaleYHold);
        scaleUp.setDuration(150L);
        Interpolator interpolator = InterpolatorCache.getPrimaryInterpolator();
        scaleUp.setInterpolator(interpolator);
        scaleUp.setStartDelay(100L);
        PropertyValuesHolder scaleXHoldOne = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        PropertyValuesHolder scaleYHoldOne = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(this.pulseLayout, scaleXHoldOne, scaleYHoldOne);
        scaleDown.setDuration(300L);
        scaleDown.setInterpolator(interpolator);
        scaleDown.setStartDelay(250L);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.pulseLayout, "alpha", new float[]{0.0f});
        fadeOut.setInterpolator(interpolator);
        fadeOut.setStartDelay(400L);
        fadeOut.setDuration(150L);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleUp, scaleDown, fadeOut);
        set.setDuration(550L);
        return set;
    }

    /**
     * Returns 100 unless the device is in half-folded mode. There it divides the suggested width
     * by the total column count and keeps at least 100: a suggested width of 1200 gives 300 with 4
     * columns, 150 with 8, and 100 with 16.
     */
    private int computeColumnWidth(Context context) {
        if (context == null) {
            return 100;
        }
        if (!FoldScreenUtils.isHalfFoldedMode()) {
            return 100;
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context, 0);
        int columnCount = hwColumnSystem.getTotalColumnCount();
        if (columnCount == 0) {
            return 100;
        }
        int columnWidth = hwColumnSystem.getSuggestWidth() / columnCount;
        return Math.max(columnWidth, 100);
    }

    /**
     * Shrinks the box to 0.25 while moving its window by the offset from the container centre to
     * the anchor-icon centre, plus half the padding, and fades it to 0 from 100 ms. The positions
     * are read when the combined animation is built. Example: anchor (500, 900), container (460,
     * 300), padding 20 and window (100, 200) give (150, 810).
     */
    private Animator createCollapseAnimator() {
        Optional<RectF> dragStartBounds = CommonWrapperUtil.getViewRect(this.anchorIcon);
        Optional<RectF> panelInitialBounds = CommonWrapperUtil.getViewRect(this.ballContainer);
        float startX;
        float startY;
        if (dragStartBounds.isPresent() && panelInitialBounds.isPresent()) {
            startX = dragStartBounds.get().centerX() - panelInitialBounds.get().centerX()
                    + (this.floatingBox.getPaddingLeft() * 0.5f);
            startY = dragStartBounds.get().centerY() - panelInitialBounds.get().centerY()
                    + (this.floatingBox.getPaddingTop() * 0.5f);
        } else {
            // Without both rectangles the offset is 0, so the box only shrinks and fades in place.
            startY = 0.0f;
            startX = 0.0f;
        }
        int initialX = this.floatingBox.getWindowLayoutParams().x;
        int initialY = this.floatingBox.getWindowLayoutParams().y;
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.25f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.25f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(this.floatingBox, scaleXHolder, scaleYHolder);
        scaleAnim.setDuration(250L);
        scaleAnim.setInterpolator(InterpolatorCache.getFastOutLinearInInterpolator());
        ObjectAnimator xAnim = ObjectAnimator.ofInt(this.floatingBox,
                this.floatingBox.getAxisAnimPropX(), new int[]{(int) (startX + initialX)});
        ObjectAnimator yAnim = ObjectAnimator.ofInt(this.floatingBox,
                this.floatingBox.getAxisAnimPropY(), new int[]{(int) (startY + initialY)});
        xAnim.setDuration(250L);
        yAnim.setDuration(250L);
        xAnim.setInterpolator(InterpolatorCache.getFastOutLinearInInterpolator());
        yAnim.setInterpolator(InterpolatorCache.getFastOutLinearInInterpolator());
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.floatingBox, "alpha", new float[]{0.0f});
        alphaAnim.setInterpolator(InterpolatorCache.getSecondaryInterpolator());
        alphaAnim.setStartDelay(100L);
        alphaAnim.setDuration(150L);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnim, xAnim, yAnim, alphaAnim);
        return set;
    }

    /**
     * True when the second view's centre x is at or left of the first view's; equal centres count
     * as true. False if either view is null.
     */
    private boolean isViewLeftOf(View leftView, View rightView) {
        if (leftView == null || rightView == null) {
            return false;
        }
        Optional<RectF> targetLeftBounds = CommonWrapperUtil.getViewRect(leftView);
        Optional<RectF> targetRightBounds = CommonWrapperUtil.getViewRect(rightView);
        return targetRightBounds.get().centerX() <= targetLeftBounds.get().centerX();
    }

    private boolean isOverlapping(View viewA, View viewB) {
        if (viewA == null || viewB == null) {
            return false;
        }
        Optional<RectF> rectA = CommonWrapperUtil.getViewRect(viewA);
        Optional<RectF> rectB = CommonWrapperUtil.getViewRect(viewB);
        if (!rectA.isPresent() || !rectB.isPresent()) {
            return false;
        }
        return rectA.get().intersect(rectB.get());
    }

    /**
     * True when the ball container's centre is at or left of the delete view's centre.
     */
    private boolean isOnLeft() {
        return isViewLeftOf(this.deleteView, this.ballContainer);
    }

    /**
     * Cancels a running collapse or rotation, then builds a fresh tilt for the given side. That
     * tilt runs together with dimming the container from 1 to 0.38 and scaling the pulse layout to
     * 1.2 over 200 ms. The dim and scale animators are cached and reused.
     */
    private void startExpand(boolean isLeft) {
        if (state == 1) {
            return;
        }
        if (expandSet != null && expandSet.isRunning()) {
            return;
        }
        if (collapseSet != null && collapseSet.isRunning()) {
            collapseSet.cancel();
        }
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        prepareRotation(isLeft);
        if (dimAnimator == null) {
            dimAnimator = ObjectAnimator.ofFloat(ballContainer, "alpha", new float[]{1.0f, 0.38f});
            dimAnimator.setDuration(150L);
            dimAnimator.setInterpolator(InterpolatorCache.getSecondaryInterpolator());
        }
        if (expandScaleAnimator == null) {
            PropertyValuesHolder scaleXHold = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder scaleYHold = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
            expandScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(pulseLayout, scaleXHold, scaleYHold);
            expandScaleAnimator.setDuration(200L);
            expandScaleAnimator.setInterpolator(InterpolatorCache.getPrimaryInterpolator());
        }
        expandSet = new AnimatorSet();
        expandSet.playTogether(rotateAnimator, dimAnimator, expandScaleAnimator);
        expandSet.start();
    }

    /**
     * Stops a running expand or tilt, then runs three animators together: one turns the icon back
     * from the stored tilt values to 0, one restores the container alpha from its current value to
     * 1, and one scales the pulse layout back to 1.0.
     */
    private void startCollapse() {
        if (this.state == 0) {
            return;
        }
        if (this.collapseSet != null && this.collapseSet.isRunning()) {
            return;
        }
        if (this.expandSet != null && this.expandSet.isRunning()) {
            this.expandSet.cancel();
        }
        if (this.rotateAnimator != null && this.rotateAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translationX", this.tiltOffset, 0.0f);
        PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofFloat("rotation", this.rotationAngle, 0.0f);
        ObjectAnimator rotateBack = ObjectAnimator.ofPropertyValuesHolder(this.rotatingIcon, translateHolder, rotateHolder);
        rotateBack.setDuration(150L);
        Interpolator interpolator = InterpolatorCache.getPrimaryInterpolator();
        rotateBack.setInterpolator(interpolator);
        if (this.fadeInAnimator == null) {
            this.fadeInAnimator = ObjectAnimator.ofFloat(this.ballContainer, "alpha", new float[]{1.0f});
            this.fadeInAnimator.setDuration(150L);
            this.fadeInAnimator.setInterpolator(InterpolatorCache.getSecondaryInterpolator());
        }
        if (this.shrinkScaleAnimator == null) {
            PropertyValuesHolder scaleXHold = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
            PropertyValuesHolder scaleYHold = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
            this.shrinkScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this.pulseLayout, scaleXHold, scaleYHold);
            this.shrinkScaleAnimator.setDuration(200L);
            this.shrinkScaleAnimator.setInterpolator(interpolator);
        }
        this.collapseSet = new AnimatorSet();
        this.collapseSet.playTogether(rotateBack, this.fadeInAnimator, this.shrinkScaleAnimator);
        this.collapseSet.start();
    }

}
