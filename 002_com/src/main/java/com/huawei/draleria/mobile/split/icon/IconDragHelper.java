/*
 * Starts Android drag-and-drop for a view and keeps a DragListenerDispatcher for each pointer id.
 * A dispatcher's last touch point decides where the drag shadow is anchored under the finger.
 * Callers register dispatchers with putDispatcher and remove them one pointer at a time or all at
 * once. startDrag looks up the dispatcher for the TouchRecord's pointer and falls back to the
 * default shadow when there is none. The TouchRecord is passed as the drag's local state, carrying
 * the view and the shadow metrics stored before the drag begins.
 */
package com.huawei.draleria.mobile.split.icon;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;

import app.touchstate.TouchRecord;

import app.util3.DraleRiaLog;

public class IconDragHelper<V extends View> {
    private static final String TAG = "a";
    private final SparseArray<DragListenerDispatcher<V, TouchRecord>> dispatchers = new SparseArray<>();

    private void startDragWithShadow(View view, TouchRecord touchRecord, View.DragShadowBuilder dragShadowBuilder) {
        try {
            Point shadowSize = new Point();
            Point shadowTouchPoint = new Point();
            dragShadowBuilder.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
            // The start point receives the shadow's size, and the current point receives the touch
            // offset inside the shadow.
            touchRecord.setStartPoint(shadowSize);
            touchRecord.setCurrentPoint(shadowTouchPoint);
            touchRecord.setStartView(view);
            view.startDragAndDrop(null, dragShadowBuilder, touchRecord, 256);
        } catch (IllegalStateException unused) {
            DraleRiaLog.error(TAG, "startDrag startDragAndDrop Exception");
        }
    }

    public long getDraggingId(int pointerId) {
        DragListenerDispatcher<V, TouchRecord> dispatcher = getDispatcher(pointerId);
        // Returns -1 when no dispatcher is registered for the pointer.
        return dispatcher == null ? -1L : dispatcher.getDraggingId();
    }

    public void startDrag(View view, TouchRecord touchRecord) {
        if (view != null && touchRecord != null) {
            DragListenerDispatcher<V, TouchRecord> dispatcher = getDispatcher(touchRecord.getPointerId());
            if (dispatcher != null) {
                PointF lastTouchPoint = dispatcher.getLastTouchPoint();
                // Anchors the shadow at the touch offset within the view. A last touch of (120.7,
                // 80.2) on a view at (100, 50) gives the truncated point (20, 30).
                startDragWithShadow(view, touchRecord, createShadowBuilder(view, new Point((int) (lastTouchPoint.x - view.getX()), (int) (lastTouchPoint.y - view.getY()))));
                return;
            }
            startDragWithShadow(view, touchRecord, new View.DragShadowBuilder(view));
        }
    }

    public void putDispatcher(int pointerId, DragListenerDispatcher<V, TouchRecord> dispatcher) {
        this.dispatchers.put(pointerId, dispatcher);
    }

    public void clearDispatchers() {
        this.dispatchers.clear();
    }

    public DragListenerDispatcher<V, TouchRecord> getDispatcher(int pointerId) {
        return this.dispatchers.get(pointerId);
    }

    /**
     * Keeps the default shadow size but replaces the touch point with the given offset.
     */
    public View.DragShadowBuilder createShadowBuilder(View view, Point point) {
        return new View.DragShadowBuilder(view) {
            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                outShadowTouchPoint.set(point.x, point.y);
            }
        };
    }

    public void removeDispatcher(int pointerId) {
        this.dispatchers.remove(pointerId);
    }
}
