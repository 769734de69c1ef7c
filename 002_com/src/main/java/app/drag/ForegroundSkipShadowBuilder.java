/*
 * Paints a drag shadow of a view as it looks without its foreground drawable, reusing the parent
 * builder's view-sized shadow and fixed touch point. The view is held weakly, and each draw
 * detaches the foreground, draws the view onto the shadow canvas, then puts the foreground back.
 */
package app.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;

/**
 * Drag shadow builder that draws the view without its foreground drawable.
 */
public class ForegroundSkipShadowBuilder extends PointDragShadowBuilder
{
    private static final String TAG = PointDragShadowBuilder.class.getSimpleName();

    /**
     * Held weakly so the drag shadow does not keep the view alive; drawing is skipped with a
     * warning once the reference is cleared.
     */
    private final WeakReference<View> viewRef;


    public ForegroundSkipShadowBuilder(View view, Point point)
    {
        super(view, point);

        viewRef = new WeakReference<>(view);
    }


    @Override
    public void onDrawShadow(@NonNull Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }

        if (viewRef == null)
        {
            return;
        }

        View view = viewRef.get();

        if (view == null)
        {
            // A cleared reference means the view is gone, so the canvas is left as it was.
            DraleRiaLog.warn(TAG, "Asked to draw drag shadow but no view");

            return;
        }

        // Temporarily remove the foreground so it is not part of the shadow
        Drawable foreground = view.getForeground();
        Drawable savedForeground = null;

        if (foreground != null)
        {
            savedForeground = view.getForeground();

            view.setForeground(null);
        }

        view.draw(canvas);

        // The foreground is restored only when one was saved, so a view that had none stays
        // without one.
        if (savedForeground != null)
        {
            view.setForeground(savedForeground);
        }
    }
}
