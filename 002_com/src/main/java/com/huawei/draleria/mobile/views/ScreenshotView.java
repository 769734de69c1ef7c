/*
 * Shows a floating screenshot preview that dismisses itself and can be swiped away sideways. Once
 * attached, a 3000 ms timer on mainHandler slides the window out; touch-down stops that timer and
 * release restarts it. Touch events flow through onInterceptTouchEvent and onTouchEvent into
 * handleDown, handleMove and handleUp. These move the window at 0.3 times the finger travel and,
 * on release, slide it back or slide it off and remove it. New x values go into targetParams and
 * are copied into windowParams, and the window is relaid out only when they differ.
 */
package com.huawei.draleria.mobile.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.constant.ConfigFlags;

import app.display4.ScreenUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

public class ScreenshotView extends FrameLayout {
    private ValueAnimator animator;
    /**
     * While set, both touch handlers consume every event, so a drag cannot fight a running slide.
     */
    private boolean isAnimating;
    private boolean isDragging;
    private float lastRawX;
    /**
     * Window x at touch-down, the base for dragging and the place a short drag returns to; downX
     * holds the finger's raw x at that moment.
     */
    private float startX;
    private int touchSlop;
    private int screenWidth;
    /**
     * Bound to the looper of the thread that builds the view; it runs the delayed removeRunnable.
     */
    private final Handler mainHandler = new Handler(Looper.myLooper());
    private final Runnable removeRunnable = () -> dismissWindow();
    private float downX;
    private WindowManager windowManager;
    /**
     * windowParams holds the layout last applied to the window, and targetParams receives new x
     * values before they are copied across.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private WindowManager.LayoutParams targetParams = new WindowManager.LayoutParams();
    private Uri imageUri = null;

    private void dismissWindow() {
        // Run by removeRunnable: slides to minus the screen width and removes the view at the end.
        animateWindow(this.windowParams.x, this.screenWidth * (-1), true);
    }

    public ScreenshotView(Context context) {
        this(context, null);
    }

    public ScreenshotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenshotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isDragging = false;
    }

    @Override
    protected void onAttachedToWindow() {
        DraleRiaLog.d("ScreenshotView ", "onAttachedToWindow");
        super.onAttachedToWindow();
        // Touch slop and screen width come from the application context. The layout must hold an
        // ImageView with id view_open, or the click wiring fails.
        Context context = CarApplication.getAppContext();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        postRemove(3000L);
        ((ImageView) findViewById(R.id.view_open)).setOnClickListener(view -> onOpenClick(view));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Later layout updates do nothing after this, since updateWindowLayout checks windowParams
        // and updateWindow checks windowManager.
        this.windowManager = null;
        this.animator = null;
        this.imageUri = null;
        this.windowParams = null;
        this.targetParams = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            DraleRiaLog.w("ScreenshotView ", "onInterceptTouchEvent, event is null");
            return false;
        }
        int action = event.getAction();
        // Once a drag is under way every move is taken from the children, and during a slide every
        // event is taken.
        if (action == 2 && this.isDragging) {
            return true;
        }
        if (this.isAnimating) {
            DraleRiaLog.d("ScreenshotView ", "onInterceptTouchEvent, during animation");
            return true;
        }
        // Codes 0 to 3 are DOWN, UP, MOVE and CANCEL. DOWN records the start and stops the timer,
        // MOVE beyond the touch slop starts a drag, UP ends it and restarts the 3000 ms timer, and
        // CANCEL ends it without restarting. Events are intercepted only while dragging.
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 3) {
                        DraleRiaLog.d("ScreenshotView ", "onInterceptTouchEvent: ACTION_UP");
                        this.isDragging = false;
                    }
                } else if (Math.abs(event.getRawX() - this.downX) > this.touchSlop) {
                    this.isDragging = true;
                }
            } else {
                DraleRiaLog.d("ScreenshotView ", "onInterceptTouchEvent: ACTION_UP");
                this.isDragging = false;
                postRemove(3000L);
            }
        } else {
            handleDown(event);
        }
        return this.isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            DraleRiaLog.w("ScreenshotView ", "onTouchEvent, event is null");
            return false;
        }
        if (this.isAnimating) {
            DraleRiaLog.d("ScreenshotView ", "onTouchEvent: during animation");
            return true;
        }
        // Same codes; UP and CANCEL both go through handleUp, which settles a drag.
        int eventAction = event.getAction();
        if (eventAction != 0) {
            if (eventAction != 1) {
                if (eventAction != 2) {
                    if (eventAction == 3) {
                        handleUp();
                    }
                } else {
                    handleMove(event);
                }
            } else {
                handleUp();
            }
        } else {
            handleDown(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Copies the caller's params into both layouts so they start equal; the window manager stored
     * here is needed for any move or removal.
     */
    public void show(WindowManager manager, WindowManager.LayoutParams params, Uri imageUri) {
        this.windowManager = manager;
        this.windowParams.copyFrom(params);
        this.targetParams.copyFrom(params);
        this.imageUri = imageUri;
    }

    public void removeScreenshotView() {
        DraleRiaLog.d("ScreenshotView ", "removeScreenshotView");
        cancelRemove();
        ValueAnimator valueAnimator = this.animator;
        // The pending dismiss and any running slide are stopped before the root view is removed.
        if (this.isAnimating && valueAnimator != null) {
            valueAnimator.cancel();
            this.isAnimating = false;
        }
        if (this.windowManager == null || getRootView() == null) {
            return;
        }
        ComponentUtils2.removeViewSafely(this.windowManager, getRootView(), true, false);
    }

    private void handleDown(MotionEvent event) {
        this.lastRawX = event.getRawX();
        this.downX = event.getRawX();
        this.isDragging = false;
        this.startX = this.windowParams.x;
        cancelRemove();
    }

    private void handleMove(MotionEvent event) {
        float currentRawX = event.getRawX();
        // A drag starts once the finger is more than touchSlop from downX and lasts until release.
        if (!this.isDragging && Math.abs(currentRawX - this.downX) > this.touchSlop) {
            this.isDragging = true;
        }
        if (this.isDragging) {
            dragWindow(currentRawX);
            this.lastRawX = currentRawX;
        }
    }

    private void handleUp() {
        postRemove(3000L);
        if (this.isDragging) {
            DraleRiaLog.d("ScreenshotView ", "handleUpEvent");
            this.isDragging = false;
            settleWindow();
        }
    }

    private void cancelRemove() {
        DraleRiaLog.d("ScreenshotView ", "cancelRemoveRunnable");
        this.mainHandler.removeCallbacks(this.removeRunnable);
    }

    private void postRemove(long delayMillis) {
        // Removing first keeps a single pending dismiss, so each call pushes the deadline to
        // delayMillis from now.
        this.mainHandler.removeCallbacks(this.removeRunnable);
        this.mainHandler.postDelayed(this.removeRunnable, delayMillis);
    }

    private void updateWindow() {
        if (this.windowManager != null && getRootView() != null) {
            DraleRiaLog.d("ScreenshotView ", "x: " + this.windowParams.x);
            ComponentUtils2.updateViewLayoutSafely(this.windowManager, getRootView(), this.windowParams);
        }
    }

    private void dragWindow(float currentRawX) {
        if (ConfigFlags.isDragDisabled) {
            return;
        }
        // With startX 0 and the finger 300 px right of downX, x becomes 90.
        setTargetX(this.startX + (currentRawX - this.downX) * 0.3f);
    }

    private void setTargetX(float x) {
        this.targetParams.x = (int) x;
        updateWindowLayout();
    }

    /**
     * The window manager is called only when copyFrom reports a change, so a repeated x causes no
     * layout pass.
     */
    private void updateWindowLayout() {
        WindowManager.LayoutParams layoutParams = this.windowParams;
        if (layoutParams != null) {
            // copyFrom returns a non-zero change mask when any field differs
            int diff = layoutParams.copyFrom(this.targetParams);
            if (diff != 0) {
                updateWindow();
            }
        }
    }

    private void settleWindow() {
        float deltaX = Math.abs(this.windowParams.x - this.startX);
        // With screenWidth 1080 and startX 0, a window at 90 is beyond 81 and to the right, so it
        // slides to 1080 and is removed; at 60 it slides back to 0. At the 0.3 drag factor the
        // threshold is 270 px of finger travel.
        boolean shouldRemove = deltaX > ((float) 81);
        int currentX = this.windowParams.x;
        float targetX = this.startX;
        boolean isLeft = currentX < targetX;
        WindowManager.LayoutParams layoutParams = this.windowParams;
        int windowX = layoutParams.x;
        if (shouldRemove) {
            targetX = isLeft ? this.screenWidth * (-1) : this.screenWidth;
        }
        animateWindow(windowX, targetX, shouldRemove);
    }

    private void animateWindow(float current, float target, boolean isDismiss) {
        DraleRiaLog.d("ScreenshotView ", "doMoveWindow: current" + current + ", target: " + target + ", isDismiss: " + isDismiss);
        if (this.isAnimating) {
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
        }
        this.animator = ValueAnimator.ofFloat(current, target);
        long duration = calcDuration(current, target);
        // Moves of 20 px or less skip the animation: x jumps to the target and, when dismissing,
        // the view is removed at once.
        if (duration > 0) {
            this.isAnimating = true;
            this.animator.setDuration(duration);
            this.animator.addUpdateListener(valueAnimator2 -> onAnimationValue(valueAnimator2));
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ScreenshotView.this.isAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A dismiss slide removes the view before isAnimating is cleared.
                    if (isDismiss) {
                        ScreenshotView.this.removeScreenshotView();
                    }
                    ScreenshotView.this.isAnimating = false;
                }
            });
            this.animator.start();
            return;
        }
        setTargetX(target);
        if (isDismiss) {
            removeScreenshotView();
        }
    }

    private void onOpenClick(View view) {
        // The viewer is started first, then the window slides to minus the screen width and is
        // removed.
        openScreenshot();
        cancelRemove();
        animateWindow(this.windowParams.x, this.screenWidth * (-1), true);
    }

    private void openScreenshot() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The activity is started from the application context, which requires a new task, and the
        // grant flags give the viewer access to imageUri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(this.imageUri, "image/*");
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    private void onAnimationValue(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        if (!(value instanceof Float)) {
            return;
        }
        setTargetX(((Float) value).floatValue());
    }

    /**
     * Duration in ms is half the distance in px: 1170 px gives 585 ms, and 20 px or less gives 0,
     * meaning no animation.
     */
    private long calcDuration(float current, float target) {
        float distance = Math.abs(current - target);
        if (distance > 20.0f) {
            return (long) (distance / 2.0f);
        }
        return 0L;
    }
}
