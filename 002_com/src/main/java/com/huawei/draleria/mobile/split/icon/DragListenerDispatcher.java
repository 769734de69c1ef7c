package com.huawei.draleria.mobile.split.icon;

import android.graphics.PointF;
import android.view.DragEvent;
import android.view.View;

/**
 * Receives the drag events of a host view, keeps the last touch point and the id of the dragged
 * item, and hands the moves on to its callback.
 *
 * @param <V> the host view
 * @param <T> the local state that the drag carries
 */
public class DragListenerDispatcher<V extends View, T> implements View.OnDragListener {
    private final V hostView;

    private final PointF lastTouchPoint = new PointF();

    private long draggingId = -1L;

    private DragCallback callback;

    /**
     * The receiver of the drag moves.
     */
    public interface DragCallback {
        /**
         * The drag moved over the host view.
         *
         * @param x x in the host view
         * @param y y in the host view
         */
        void onDragMove(float x, float y);

        /**
         * The drag ended, dropped or not.
         */
        void onDragEnded();
    }

    public DragListenerDispatcher(V hostView) {
        this.hostView = hostView;
    }

    public V getHostView() {
        return hostView;
    }

    public long getDraggingId() {
        return draggingId;
    }

    public void setDraggingId(long draggingId) {
        this.draggingId = draggingId;
    }

    public PointF getLastTouchPoint() {
        return lastTouchPoint;
    }

    public void setCallback(DragCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return draggingId != -1L;
            case DragEvent.ACTION_DRAG_LOCATION:
                lastTouchPoint.set(event.getX(), event.getY());
                onDragMove(event.getX(), event.getY());
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                if (callback != null) {
                    callback.onDragEnded();
                }
                draggingId = -1L;
                return true;
            default:
                return true;
        }
    }

    /**
     * Hands a move on to the callback; subclasses may act on the host first.
     *
     * @param x x in the host view
     * @param y y in the host view
     */
    protected void onDragMove(float x, float y) {
        if (callback != null) {
            callback.onDragMove(x, y);
        }
    }
}
