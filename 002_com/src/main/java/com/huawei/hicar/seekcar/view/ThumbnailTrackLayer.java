/*
 * A small track layer that reuses BackTrackLayer's drawing with its extras turned off. Each
 * feature hook (indicator, scale bar, coordinate system, park info, dragging, scaling) returns
 * false, and the straight-line step draws nothing.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.huawei.hicar.seekcar.view.interfaces.Layer;

public class ThumbnailTrackLayer extends BackTrackLayer implements Layer {
    public ThumbnailTrackLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailTrackLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThumbnailTrackLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected float getTopOffset() {
        // Half the scaled icon height: for example, mIconHeight 40 and mRatioToScreen 0.5 give 10.
        // The bottom offset uses the same value, so the margin is equal at both ends.
        return this.mIconHeight * this.mRatioToScreen * 0.5f;
    }

    @Override
    protected float getBottomOffset() {
        return this.mIconHeight * this.mRatioToScreen * 0.5f;
    }

    @Override
    protected void drawStraightLine(Canvas canvas) {
    }

    @Override
    protected String getStrTag() {
        return "ThumbnailTrackLayer ";
    }

    @Override
    protected boolean isDrawIndicate() {
        return false;
    }

    @Override
    protected boolean isDrawScaleBar() {
        return false;
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    @Override
    protected boolean isDrawCoordinateSystem() {
        return false;
    }

    @Override
    protected boolean isDrawParkInfo() {
        return false;
    }

    @Override
    protected boolean isScalable() {
        return false;
    }
}
