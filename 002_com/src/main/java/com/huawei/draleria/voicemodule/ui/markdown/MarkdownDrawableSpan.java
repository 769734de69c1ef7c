/*
 * Draws a markdown AsyncDrawable inline in text, or, when the drawable's g() is false, draws the
 * covered characters as text instead. getSize and draw both branch on g(). On the image path, the
 * drawable's bounds give the width and the height above the baseline, and the drawable is placed
 * by the chosen alignment. On the text path, the characters are measured and drawn, with the
 * markdown theme applied to the paint first when applyTheme is set.
 */
package com.huawei.draleria.voicemodule.ui.markdown;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ImageSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.image.AsyncDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import theme.MarkdownTheme;

/**
 * To execute the functions: alignment, app theme.
 *
 */
public class MarkdownDrawableSpan extends ImageSpan {
    private final AsyncDrawable drawable;
    private final boolean applyTheme;
    private final int alignment;
    private final MarkdownTheme theme;

    /**
     * These are the values draw compares the alignment field against: 0 keeps the drawable's
     * bottom on the line bottom, 1 lifts it by the font descent, and 2 centers it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Alignment {
        int ALIGN_BASELINE = 1;
        int ALIGN_BOTTOM = 0;
        int ALIGN_CENTER = 2;
    }

    public MarkdownDrawableSpan(@NonNull MarkdownTheme markdownTheme, @NonNull AsyncDrawable asyncDrawable,
        int alignment, boolean applyTheme) {
        super(asyncDrawable);
        this.theme = markdownTheme;
        this.drawable = asyncDrawable;
        this.alignment = alignment;
        this.applyTheme = applyTheme;
    }

    /**
     * Puts the drawable's whole height above the baseline so the line is tall enough: a bounds
     * bottom of 100 gives an ascent and top of -100 and a descent and bottom of 0. The width is
     * bounds.right.
     */
    private int getDrawableSize(@NonNull Paint paint, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        Rect src = this.drawable.getBounds();
        if (fontMetricsInt != null) {
            int i = -src.bottom;
            fontMetricsInt.ascent = i;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = i;
            fontMetricsInt.bottom = 0;
        }
        return src.right;
    }

    private int measureTextWidth(@NonNull Paint paint, CharSequence charSequence, int start, int end) {
        if (this.applyTheme) {
            this.theme.applyStyle(paint);
        }
        // Adding 0.5 before truncating rounds to the nearest integer: 12.6 becomes 13 and 12.4
        // becomes 12.
        return (int) (paint.measureText(charSequence, start, end) + 0.5f);
    }

    @Override
    @NonNull
    public AsyncDrawable getDrawable() {
        return this.drawable;
    }

    private static float computeTextBaseline(int top, int bottom, @NonNull Paint paint) {
        // Centers the text vertically: top 0, bottom 40, ascent -30 and descent 10 give 20 - (-10
        // + 0.5) = 29.5, which truncates to 29.
        return (float) ((int) (((float) (top + ((bottom - top) / 2))) - (((paint.descent() + paint.ascent()) / 2.0f) + 0.5f)));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, @IntRange(from = 0) int start,
        @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        this.drawable.initWithKnownDimensions(canvas.getWidth(), paint.getTextSize());
        AsyncDrawable asyncDrawable = this.drawable;
        if (asyncDrawable.g()) {
            int i = bottom - asyncDrawable.getBounds().bottom;
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int i2 = this.alignment;
            if (2 == i2) {
                // An image taller than the line starts at the left edge and sits halfway between
                // the line top and the bottom-aligned offset. Otherwise, its middle sits on the
                // midpoint of the font's ascent and descent around baseline y.
                if (asyncDrawable.getIntrinsicHeight() > bottom - top) {
                    x = 0.0f;
                    i = (top + i) / 2;
                } else {
                    i = (((fontMetricsInt.descent + y) + (fontMetricsInt.ascent + y)) / 2) - (asyncDrawable.getBounds().bottom / 2);
                }
            } else if (1 == i2) {
                i -= paint.getFontMetricsInt().descent;
            }
            // Saving and restoring keeps the translation from affecting later drawing on the same
            // canvas.
            int save = canvas.save();
            canvas.translate(x, (float) i);
            asyncDrawable.draw(canvas);
            canvas.restoreToCount(save);
            return;
        }
        float computeTextBaseline = computeTextBaseline(top, bottom, paint);
        if (this.applyTheme) {
            this.theme.applyStyle(paint);
        }
        canvas.drawText(charSequence, start, end, x, computeTextBaseline, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, @IntRange(from = 0) int start,
        @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        if (this.drawable.g()) {
            return getDrawableSize(paint, fontMetricsInt);
        }
        return measureTextWidth(paint, charSequence, start, end);
    }
}
