/*
 * Track layer that orients and sizes a recorded track to fit its drawing area.
 * calculateRotateDegrees sets the default heading from the track's first point to its last.
 * calculateScale picks the largest scale, capped by getMaxScale, that fits the track's bounding
 * box into the area minus one indicator size. It then shrinks the scale further if the mapped
 * bounds still overflow the area narrowed by the edge offsets. This layer draws no straight line,
 * allows dragging and scaling, and uses "‹" as its indicator string.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import app.util3.CollectionsUtil;
import app.util3.DraleRiaLog;

public class BackTrackLayer extends BaseTrackLayer {
    private static final String TAG = "BackTrackLayer ";

    public BackTrackLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackTrackLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BackTrackLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected void calculateRotateDegrees(List<PointF> points) {
        // An empty list is logged and leaves mDefaultDegrees as it was.
        if (CollectionsUtil.isListEmpty(points)) {
            DraleRiaLog.error(TAG, "calculateRotateDegrees points is empty");
            return;
        }
        PointF startPoint = points.get(0);
        PointF endPoint = points.get(points.size() - 1);
        // atan2(dx, startY - endY) measures clockwise from screen-up, since y grows downward. End
        // straight above start gives 0, end to the right gives 90, and start (0,100) with end
        // (100,100) gives atan2(100, 0) = 90.
        this.mDefaultDegrees = (float) Math.toDegrees(Math.atan2(endPoint.x - startPoint.x,
            startPoint.y - endPoint.y));
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected void calculateScale(List<PointF> list) {
        if (CollectionsUtil.isListEmpty(list)) {
            DraleRiaLog.error(TAG, "calculateScale points is empty");
            return;
        }
        // Centers on the midpoint of the bounding box, not on any point of the track.
        this.mTrackCenter.set((this.mMinPoint.x + this.mMaxPoint.x) * 0.5f,
            (this.mMinPoint.y + this.mMaxPoint.y) * 0.5f);
        // Ceiling for the scale; the per-axis fits below can only lower it.
        this.mAutoScale = getMaxScale();
        // The longer side of the area is used for both axes, so fitting is judged against the same
        // length.
        float maxLen = Math.max(this.mAreaEnd.x - this.mAreaStart.x, this.mAreaEnd.y - this.mAreaStart.y);
        // One indicator size is reserved so the icon at the track's end stays inside. It uses the
        // smaller icon side times mRatioToScreen.
        float indicatorSize = Math.min(this.mIconHeight * this.mRatioToScreen,
            this.mIconWidth * this.mRatioToScreen);
        float scaleX = 1.0f;
        // A track with no horizontal extent keeps 1 instead of dividing by zero. Otherwise, a
        // 1000-long area, a 100 indicator and a 450-wide track give (1000 - 100) / 450 = 2.
        if (Float.compare(this.mMaxPoint.x - this.mMinPoint.x, 0.0f) != 0) {
            scaleX = (maxLen - indicatorSize) / (this.mMaxPoint.x - this.mMinPoint.x);
        }
        float scaleY = 1.0f;
        if (Float.compare(this.mMaxPoint.y - this.mMinPoint.y, 0.0f) != 0) {
            scaleY = (maxLen - indicatorSize) / (this.mMaxPoint.y - this.mMinPoint.y);
        }
        // The tightest of the two axis fits and the maximum scale wins.
        this.mAutoScale = Math.min(Math.min(scaleX, scaleY), this.mAutoScale);
        initMatrix(false);
        RectF boundsRect = new RectF();
        // boundsRect receives the track's bounding box as mapped by mGuestureMatrix after
        // initMatrix, and is tested against the padded area below.
        this.mGuestureMatrix
            .mapRect(boundsRect,
                new RectF(this.mMinPoint.x, this.mMinPoint.y, this.mMaxPoint.x, this.mMaxPoint.y));
        float left = this.mAreaStart.x + getStartOffset();
        float top = this.mAreaStart.y + getTopOffset();
        float right = this.mAreaEnd.x - getEndOffset();
        float bottom = this.mAreaEnd.y - getBottomOffset();
        // The area inset by the four edge offsets; the mapped track must fit inside this.
        RectF narrowedRect = new RectF(left, top, right, bottom);
        // When the mapped bounds spill over, the scale shrinks by the smaller fit ratio: an
        // 800-wide area against a 1000-wide track gives 0.8. Zero-size axes count as 1.
        if (!narrowedRect.contains(boundsRect)) {
            float scaleMinX = Float.compare(boundsRect.width(), 0.0f) != 0 ? narrowedRect.width() / boundsRect.width() : 1.0f;
            float scaleMinY = 1.0f;
            if (Float.compare(boundsRect.height(), 0.0f) != 0) {
                scaleMinY = narrowedRect.height() / boundsRect.height();
            }
            this.mAutoScale *= Math.min(scaleMinX, scaleMinY);
        }
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected void drawStraightLine(Canvas canvas) {
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected String getStrTag() {
        return TAG;
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected String getIndicators() {
        return "‹";
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected boolean isDraggable() {
        return true;
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected boolean isScalable() {
        return true;
    }
}
