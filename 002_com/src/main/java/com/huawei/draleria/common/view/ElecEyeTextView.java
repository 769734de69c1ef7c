/*
 * Draws a single line of bold, anti-aliased text centered in the view. The text and size setters
 * both cache the text's measured width and bounds, and onDraw places the text from that cache
 * without measuring again. The horizontal position always centers by width; the vertical position
 * depends on the text type. Size changes request a layout and a redraw, while text changes only
 * redraw.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.huawei.draleria.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ElecEyeTextView extends View {
    /**
     * The text type controls the vertical position of the text: 0 centers the text by its bounds,
     * any other value centers it by the font metrics.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextType {
    }

    /**
     * Owned by this view and configured once in the constructor. The setters change only its size.
     */
    private final TextPaint mPaint;

    /**
     * Never null: setTextWithType stores an empty string in place of null or empty input.
     */
    private String mText = "";
    /**
     * Cache for onDraw. It must be recomputed whenever the text or the paint size changes, or
     * drawing uses stale numbers.
     */
    private float mTextWidth;
    private Rect mTextBounds = new Rect();
    @TextType
    private int mTextType = 0;

    public ElecEyeTextView(Context context) {
        this(context, null);
    }

    public ElecEyeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElecEyeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ElecEyeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Resources resources = getResources();
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Copies the display density onto the paint.
        mPaint.density = resources.getDisplayMetrics().density;
        int textColor = resources.getColor(R.color.elec_eye_text_black);
        mPaint.setColor(textColor);
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT constant. This path always requests a layout when the size
     * really changes.
     */
    public void setTextSizeWithUnit(int unit, float size) {
        applyTextSizeWithUnit(unit, size, true);
    }

    /**
     * Set the text size
     *
     * @param textSize The text size in SP
     */
    public void setTextSize(float textSize) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    private void applyTextSizeWithUnit(int unit, float size, boolean requestLayout) {
        Context context = getContext();
        // Falls back to system resources when there is no context, so the conversion still has
        // display metrics.
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        // Converts to pixels. For example, 14 sp with a scaled density of 2 gives 28 px.
        applyTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()), requestLayout);

        // Remeasures even when the size did not change, so the cache always matches the current
        // paint.
        mTextWidth = mPaint.measureText(mText);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
    }

    private void applyTextSize(float pixelsSize, boolean requestLayout) {
        // An exact match skips the layout and redraw passes.
        if (Float.compare(pixelsSize, mPaint.getTextSize()) == 0) {
            return;
        }
        mPaint.setTextSize(pixelsSize);
        if (requestLayout) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set the text and the type that decides how it is positioned vertically when drawn.
     *
     * @param text Text to be displayed
     * @param type Text type
     */
    public void setTextWithType(String text, @TextType int type) {
        if (!TextUtils.isEmpty(text)) {
            mText = text;
        } else {
            mText = "";
        }
        mTextType = type;
        // Measures with the current paint size. Setting the size later remeasures the same text.
        mTextWidth = mPaint.measureText(mText);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 200 and a text width of 80 give x = 60.
        float contentX = (getWidth() - mTextWidth) / 2.0F;
        float contentY;
        if (mTextType == 0) {
            // Uses the bounds height as if the glyphs sat on the baseline. For example, a height
            // of 100 and bounds from -20 to 0 give a baseline at 60.
            contentY = (getHeight() + (mTextBounds.bottom - mTextBounds.top)) / 2.0F;
        } else {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // Centers the span between the font's top (negative) and bottom. For example, a height
            // of 100, a top of -30 and a bottom of 8 give (100 - 8 + 30) / 2 = 61.
            contentY = (getHeight() - metrics.bottom - metrics.top) / 2.0F;
        }
        canvas.drawText(mText, contentX, contentY, mPaint);
    }
}
