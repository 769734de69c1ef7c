/*
 * Draws a recorded track as a fixed layer that cannot be dragged or scaled. It gives
 * BaseTrackLayer its tag and indicator string and draws no straight line. It fits the track's
 * bounding box into the drawing area by halving the automatic scale until the box fits or the
 * scale reaches its minimum.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.List;

import app.util3.CollectionsUtil;
import app.util3.DraleRiaLog;

public class RecordTrackLayer extends BaseTrackLayer {
    private static final String TAG = "RecordTrackLayer";
    private static final String NAV_ARROW = "›";
    public RecordTrackLayer(Context context) {
        this(context, null);
    }

    public RecordTrackLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTrackLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordTrackLayer(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String getStrTag() {
        return TAG;
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    @Override
    protected boolean isScalable() {
        return false;
    }

    @Override
    protected String getIndicators() {
        return NAV_ARROW;
    }

    /**
     * Overridden with an empty body so this layer draws no straight line.
     */
    @Override
    protected void drawStraightLine(Canvas canvas) {
        // do nothing
    }

    /**
     * Centers on the midpoint of the bounds already stored in mMinPoint and mMaxPoint; the list
     * only guards against empty input. It then halves mAutoScale while isTrackOutOfView reports an
     * overflow. The loop also ends once getScale() is at or below getMinScale(), so it stops at
     * the minimum scale even if the track still overflows.
     */
    @Override
    protected void calculateScale(List<PointF> points) {
        if (CollectionsUtil.isListEmpty(points)) {
            DraleRiaLog.warn(TAG, "calculateScale points is empty");
            return;
        }
        mTrackCenter.set((mMinPoint.x + mMaxPoint.x) * 0.5f, (mMinPoint.y + mMaxPoint.y) * 0.5f);
        boolean isOut;
        do {
            isOut = isTrackOutOfView();
            if (isOut) {
                mAutoScale *= 0.5f;
            }

            if (Float.compare(getScale(), getMinScale()) <= 0) {
                DraleRiaLog.warn(TAG, "calculateScale current scale is too small");
                break;
            }
        } while (isOut);

    }

    /**
     * Converts the usable area (size minus start/end or top/bottom offsets) into track units by
     * dividing by getScale(), then compares each side's distance from the center with half of it;
     * outOfRight and outOfDown each test both sides of their axis. Example: width 1000, offsets
     * 100 and scale 2 give 450; a track from x 0 to 600 reaches 300 past the center, which exceeds
     * 225, so it is out.
     */
    private boolean isTrackOutOfView() {
        float availableWith = (mAreaEnd.x - mAreaStart.x - getStartOffset() - getEndOffset())
            / getScale();
        float availableHeight = (mAreaEnd.y - mAreaStart.y - getTopOffset() - getBottomOffset())
            / getScale();
        boolean outOfRight = mMaxPoint.x - mTrackCenter.x > availableWith * 0.5f
            || mTrackCenter.x - mMinPoint.x > availableWith * 0.5f;
        boolean outOfDown = mMaxPoint.y - mTrackCenter.y > availableHeight * 0.5f
            || mTrackCenter.y - mMinPoint.y > availableHeight * 0.5f;

        return outOfRight || outOfDown;
    }
}
