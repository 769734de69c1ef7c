/*
 * Supplies drag shadow metrics. The shadow takes the view's current width and height, and the
 * touch point is the fixed offset given at construction rather than a computed one.
 */
package app.drag;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

/**
 * Drag shadow builder that uses the view's size and a fixed touch point.
 */
public class PointDragShadowBuilder extends View.DragShadowBuilder
{
    private static final String TAG = PointDragShadowBuilder.class.getSimpleName();

    /**
     * Holds its own copy of the constructor point, so later changes to the caller's Point do not
     * move the touch point.
     */
    private final Point offset;


    public PointDragShadowBuilder(View view, Point point)
    {
        super(view);

        offset = new Point();

        offset.set(point.x, point.y);
    }


    /**
     * Both outputs are left unchanged when an argument is null or the view is gone.
     */
    @Override
    public void onProvideShadowMetrics(@NonNull Point shadowSize, @NonNull Point shadowTouchPoint)
    {
        if ((shadowSize == null) || (shadowTouchPoint == null))
        {
            DraleRiaLog.warn(TAG, "empty point");

            return;
        }

        View view = getView();

        if (view == null)
        {
            DraleRiaLog.warn(TAG, "Asked for drag thumb metrics but no view");

            return;
        }

        shadowSize.set(view.getWidth(), view.getHeight());

        shadowTouchPoint.set(offset.x, offset.y);
    }
}
