/*
 * Mutable record of one touch: where and when it started, on which view and under which pointer
 * id, plus a start point and a current point. A value of -1 marks unset start coordinates, start
 * time and pointer id.
 */
package app.touchstate;

import android.graphics.Point;
import android.view.View;

public class TouchRecord {
    private float startX = -1;
    private float startY = -1;
    private View startView;
    private long startTime = -1;
    private int pointerId = -1;
    private Point startPoint = new Point();
    private Point currentPoint = new Point();

    /**
     * Clears the scalar fields and the view, but leaves both Point objects untouched, so their
     * coordinates survive a reset.
     */
    public void reset() {
        startX = -1;
        startY = -1;
        startTime = -1;
        pointerId = -1;
        startView = null;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public View getStartView() {
        return startView;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * Returns the held Point itself, so a caller that writes to it changes this record.
     */
    public Point getStartPoint() {
        return startPoint;
    }

    public Point getCurrentPoint() {
        return currentPoint;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setStartView(View startView) {
        this.startView = startView;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    /**
     * Replaces the held object. Passing null makes getStartPoint return null.
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setCurrentPoint(Point currentPoint) {
        this.currentPoint = currentPoint;
    }
}
