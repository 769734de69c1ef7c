/*
 * Extends the base button with a focus outline drawn as its foreground, a press-and-release click
 * animation, and optional vertical centering of a lone top icon together with its text. The
 * constructor reads three styled attributes and then builds the outline from them. Touch handling
 * starts a down animation on press and an up animation on release or cancel, and each cancels the
 * other's animator through the two AnimatorSet fields. Attaching to a window turns off clipping in
 * the direct parent, and focus-color changes are copied into the existing outline drawable.
 */
package com.huawei.uikit.car.hwbutton.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwbutton.R;
import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

/**
 * HwButton Class with click animation and focus outline
 */
public class HwButton extends com.huawei.uikit.hwbutton.widget.HwButton {
    private static final String TAG = "HwButton_Car";

    private static final int DRAWABLE_ICON_TOP = 1;
    private static final int DRAWABLE_ICON_BOTTOM = 3;
    private static final float DEFAULT_SCALE = 0.0f;
    private static final int LOCATION_SIZE = 2;
    private static final int DEFAULT_CLICK_ANIMATION_TYPE = 2;
    private static final int UNSET_INT = -1;
    /**
     * Sentinel meaning no custom scale was set; onTouchEvent compares against it with
     * Float.compare to choose the getActionDownAnimation overload that takes no scale.
     */
    private static final float UNSET_ANIMATION_SCALE = -1f;
    private static final int DEFAULT_PADDING = 0;
    /**
     * Halves the leftover height in calculateIconOffset so the icon-and-text block gets equal
     * space above and below.
     */
    private static final int VALUE_DIVIDER = 2;

    /**
     * These three fields are set by readAttributes; width and padding fall back to 0 and the
     * centering flag to false when the attribute is absent.
     */
    private int mFocusedPathWidth;
    private int mFocusedPathPadding;
    private boolean drawableCenterEnabled;

    /**
     * the action down animator
     */
    private AnimatorSet actionDownAnimator;

    /**
     * action up animator
     */
    private AnimatorSet actionUpAnimator;

    /**
     * clickAnimationType
     */
    private int clickAnimationType = DEFAULT_CLICK_ANIMATION_TYPE;

    /**
     * Whether the click animation is enabled.
     */
    private boolean clickAnimationEnabled = true;

    /**
     * The scale of the animation.
     */
    private float animationScale = UNSET_ANIMATION_SCALE;

    /**
     * constructor
     *
     * @param context Context
     */
    public HwButton(@NonNull Context context) {
        // Passes null attrs along, which reaches the three-argument constructor with
        // R.attr.hwButtonStyle as the default style attribute.
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwButtonStyle);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public HwButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before setFocusDrawable, which copies mFocusedPathWidth and mFocusedPathPadding
        // into the outline drawable.
        readAttributes(context, attrs, defStyleAttr);
        setFocusDrawable(context);
    }

    /**
     * read Attributes
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means values come only from attrs and the theme's defStyleAttr style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwButton, defStyleAttr, 0);
        if (typedArray != null) {
            drawableCenterEnabled = typedArray.getBoolean(R.styleable.HwButton_hwButtonDrawableCenterEnabled, false);
            mFocusedPathWidth = typedArray.getDimensionPixelSize(R.styleable.HwButton_hwButtonfocusedPathWidth, DEFAULT_PADDING);
            mFocusedPathPadding = typedArray.getDimensionPixelSize(R.styleable.HwButton_hwFocusedPathPadding, DEFAULT_PADDING);
            typedArray.recycle();
        }
    }

    /**
     * set Focus Drawable
     *
     * @param context Context
     */
    private void setFocusDrawable(Context context) {
        // The outline drawable's border flag is true only when getFocusedPathPadding() is
        // non-zero.
        boolean isDrawFocusBorder = getFocusedPathPadding() != DEFAULT_PADDING;
        HwOutlineDrawable hwFocusedOutlineDrawable = new HwFocusedOutlineDrawable(context, null, this,
                this, isDrawFocusBorder);
        hwFocusedOutlineDrawable.setOutlineColor(getFocusPathColor());
        hwFocusedOutlineDrawable.setOutlineWidth(mFocusedPathWidth);
        hwFocusedOutlineDrawable.setOutlineDistance(mFocusedPathPadding);
        // Turns off the platform focus highlight so the outline foreground is the only focus
        // indicator.
        setDefaultFocusHighlightEnabled(false);
        setForeground(hwFocusedOutlineDrawable);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        disableParentClipping(this.getParent());
    }

    /**
     * onDraw
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // TextView returns the compound drawables in the order left, top, right, bottom, which the
        // indices below follow.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            super.onDraw(canvas);
        } else {
            Drawable drawableLeft = drawables[0];
            Drawable drawableTop = drawables[1];
            Drawable drawableRight = drawables[2];
            Drawable drawableBottom = drawables[3];
            // The custom path runs only when the top drawable is the sole compound drawable and
            // drawableCenterEnabled is true; every other combination draws normally.
            if (drawableLeft != null || drawableRight != null || drawableTop == null || drawableBottom != null
                    || !drawableCenterEnabled) {
                super.onDraw(canvas);
            } else {
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                float contentHeight = calculateIconOffset(drawableTop);
                // Shifts drawing so the block starts at the computed offset instead of at the top
                // padding; e.g. offset 44 with top padding 10 moves content down by 34.
                canvas.translate(0, contentHeight - getPaddingTop());
                super.onDraw(canvas);
                // Undoes the translation so later drawing on the same canvas is not shifted.
                canvas.translate(0, getPaddingTop() - contentHeight);
            }
        }
    }

    /**
     * Calculate the offset of the drawable. The offset is used to center the top drawable and the text
     * vertically in the HwButton View.
     *
     * @param drawable The drawable to be moved.
     * @return The offset of the drawable.
     */
    private float calculateIconOffset(Drawable drawable) {
        // Text height counts only when text is non-empty; e.g. 2 lines with first-baseline-to-top
        // 20 and last-baseline-to-bottom 8 give (20 + 8) * 2 = 56.
        float contentHeight = 0;
        if (getText() != null && getText().length() != 0) {
            int linesNum = getLineCount();
            contentHeight = (getFirstBaselineToTopHeight() + getLastBaselineToBottomHeight()) * linesNum;
        }
        // An intrinsic height of -1 means the drawable has none, so its bounds height is used
        // instead.
        contentHeight += getCompoundDrawablePadding()
                + (drawable.getIntrinsicHeight() == -1 ? drawable.getBounds().height()
                : drawable.getIntrinsicHeight());

        // Example: view height 200, text 56, drawable padding 8, icon 48 give content 112 and
        // offset (200 - 112) / 2 = 44; content taller than the view gives a negative offset.
        return (getHeight() - contentHeight) / VALUE_DIVIDER;
    }

    /**
     * onTouchEvent
     *
     * @param motionEvent MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.w(TAG, "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }
        // With the animation turned off or the view disabled, the event goes straight to the
        // default handling with no animation.
        if (!clickAnimationEnabled || !isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling a running release animation keeps it from competing with the new
                // press animation.
                if (actionUpAnimator != null) {
                    actionUpAnimator.cancel();
                }

                int[] location = new int[LOCATION_SIZE];
                // The button's on-screen position is passed to setParentLocation before the down
                // animation is built.
                getLocationOnScreen(location);
                setParentLocation(location);
                if (Float.compare(this.animationScale, UNSET_ANIMATION_SCALE) == 0) {
                    actionDownAnimator = HwClickAnimationUtils.getActionDownAnimation(this, clickAnimationType);
                } else {
                    actionDownAnimator = HwClickAnimationUtils.getActionDownAnimation(this, clickAnimationType,
                            this.animationScale);
                }
                actionDownAnimator.start();
                break;
            // Cancel is handled like a release so an interrupted press still plays the up
            // animation.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (actionDownAnimator != null) {
                    actionDownAnimator.cancel();
                }
                actionUpAnimator = HwClickAnimationUtils.getActionUpAnimation(this, clickAnimationType);
                actionUpAnimator.start();
                break;
            default:
                break;
        }
        // Every non-null event reaches the default handling after any animation, so click and
        // press behavior is kept.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * update the HwFocusedOutlineDrawable color
     */
    private void updateFocusPathColor() {
        Drawable hwFocusedOutlineDrawable = this.getForeground();
        // The instanceof check skips the update when the foreground has been replaced by something
        // other than the focus outline.
        if (hwFocusedOutlineDrawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) hwFocusedOutlineDrawable).setOutlineColor(getFocusPathColor());
        }
    }

    /**
     * setFocusPathColor
     *
     * @param pathColor int
     */
    @Override
    public void setFocusPathColor(int pathColor) {
        super.setFocusPathColor(pathColor);
        // After super stores the color, the outline drawable is re-colored from
        // getFocusPathColor().
        updateFocusPathColor();
    }

    /**
     * allow disable parent`s clipping
     *
     * @param viewParent parent view
     */
    private void disableParentClipping(ViewParent viewParent) {
        // A null parent or one that is not a ViewGroup fails the instanceof test and is left
        // untouched.
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewParentNew = (ViewGroup) viewParent;
            viewParentNew.setClipChildren(false);
            viewParentNew.setClipToPadding(false);
        }
    }

    /**
     * get the animation scale
     *
     * @return float
     */
    public float getAnimationScale() {
        return this.animationScale;
    }

    /**
     * get the click animation type
     *
     * @return int
     */
    public int getClickAnimationType() {
        return this.clickAnimationType;
    }

    /**
     * is the click animation enabled ,return value: boolean true or false
     *
     * @return boolean
     */
    @Override
    public boolean isClickAnimationEnabled() {
        return this.clickAnimationEnabled;
    }

    /**
     * set the animation scale
     *
     * @param scale animation scale
     */
    public void setAnimationScale(float scale) {
        // Applies from the next ACTION_DOWN; setting -1 goes back to the overload without a scale.
        this.animationScale = scale;
    }

    /**
     * set the click animation enabled or disabled
     *
     * @param enabled isEnabled
     */
    @Override
    public void setClickAnimationEnabled(boolean enabled) {
        // When false, onTouchEvent skips both animations and only performs default handling.
        this.clickAnimationEnabled = enabled;
    }

    /**
     * set the click animation type
     *
     * @param clickAnimationType the click animation type
     */
    public void setClickAnimationType(int clickAnimationType) {
        // Read on the next press and release, so changing it mid-gesture affects only the
        // animation not yet started.
        this.clickAnimationType = clickAnimationType;
    }
}
