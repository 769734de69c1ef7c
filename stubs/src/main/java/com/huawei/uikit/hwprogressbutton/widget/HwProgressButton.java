/*
 * Stand-in for the maker UI kit's progress button (com.huawei.uikit.hwprogressbutton.widget.HwProgressButton):
 * a horizontal progress bar with a text over it; while focused, an outline is drawn around it.
 */
package com.huawei.uikit.hwprogressbutton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.uikit.hwtextview.widget.HwTextView;

public class HwProgressButton extends FrameLayout {
    /** Nothing is going on. */
    public static final int STATE_NONE = 0;

    private final ProgressBar progressBar;
    private final HwTextView percentage;
    private final RelativeLayout closeButton;
    private final ImageView closeButtonIcon;
    private int maxWidth;
    private final float focusedPathWidth;
    private final float focusedPathPadding;
    private Drawable focusedDrawable;
    private int state = STATE_NONE;

    public HwProgressButton(Context context) {
        this(context, null);
    }

    public HwProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        focusedPathWidth = 2 * density;
        focusedPathPadding = 2 * density;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        percentage = new HwTextView(context);
        percentage.setGravity(Gravity.CENTER);
        addView(percentage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The close button sits at the end, hidden until the owner shows it.
        closeButton = new RelativeLayout(context);
        closeButtonIcon = new ImageView(context);
        closeButtonIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.addView(closeButtonIcon, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));
        closeButton.setVisibility(GONE);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
            Gravity.END | Gravity.CENTER_VERTICAL));
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(Math.round(focusedPathWidth), 0xFF256FFF);
        outline.setCornerRadius(8 * density);
        focusedDrawable = outline;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /** Returns the text view over the bar. */
    public HwTextView getPercentage() {
        return percentage;
    }

    /** Returns the close button at the end of the bar. */
    public RelativeLayout getCloseButton() {
        return closeButton;
    }

    /** Returns the icon inside the close button. */
    public ImageView getCloseButtonIcon() {
        return closeButtonIcon;
    }

    /** Caps the width of the button; 0 or less means no cap. */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        if (maxWidth > 0 && (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
            || MeasureSpec.getSize(widthSpec) > maxWidth)) {
            widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightMeasureSpec);
    }

    /** Sets the progress (0 to 100). */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** Sets the progress, animated if asked. */
    public void setProgress(int progress, boolean isAnimated) {
        progressBar.setProgress(progress, isAnimated);
    }

    /** Adds to the progress. */
    public void incrementProgressBy(int diff) {
        progressBar.incrementProgressBy(diff);
    }

    /** Sets the drawable of the bar's track and progress. */
    public void setProgressBarBackgroundDrawable(Drawable drawable) {
        if (drawable != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    /** Sets the background of the whole button. */
    public void setProgressButtonBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    /** Sets the button's state. */
    protected void setState(int state) {
        this.state = state;
        refreshDrawableState();
    }

    public int getState() {
        return state;
    }

    /** Brings the button back to its first state: no progress, state none. */
    public void resetUpdate() {
        progressBar.setProgress(0);
        setState(STATE_NONE);
    }

    public Drawable getFocusedDrawable() {
        return focusedDrawable;
    }

    public void setFocusedDrawable(Drawable drawable) {
        focusedDrawable = drawable;
        invalidate();
    }

    public float getFocusedPathWidth() {
        return focusedPathWidth;
    }

    public float getFocusedPathPadding() {
        return focusedPathPadding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isFocused() && !isInTouchMode()) {
            onDrawFocusedDrawable(canvas);
        }
    }

    /** Draws the focus outline; subclasses draw their own. */
    protected void onDrawFocusedDrawable(Canvas canvas) {
        if (focusedDrawable == null) {
            return;
        }
        int pad = Math.round(focusedPathPadding);
        focusedDrawable.setBounds(-pad, -pad, getWidth() + pad, getHeight() + pad);
        focusedDrawable.draw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
