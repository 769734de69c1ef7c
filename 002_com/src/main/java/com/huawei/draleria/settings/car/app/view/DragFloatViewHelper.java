package com.huawei.draleria.settings.car.app.view;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.huawei.android.view.WindowManagerEx;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Drag float window creator
 *
 */
public class DragFloatViewHelper {
    /**
     * Replaced by a fresh instance in every show that gets as far as building the window.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private WindowManager windowManager;

    private View dragView;

    private int touchOffsetX;

    private int touchOffsetY;

    /**
     * Create the snapshot of the drag float view
     *
     * @param view source view
     * @return created view
     */
    private View createSnapshot(View view) {
        ImageView snapshotView = new ImageView(view.getContext());
        // Dropping the old cache before re-enabling it makes the capture reflect how the view
        // looks now, not an earlier frame.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // With no usable bitmap the ImageView is still returned, just without an image.
        if (bitmap != null && !bitmap.isRecycled()) {
            snapshotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            snapshotView.setImageBitmap(bitmap);
        }

        return snapshotView;
    }

    private LayoutParams createLayoutParams(View view) {
        LayoutParams lp = new LayoutParams();
        // The window token comes from the snapshot view, and the window type is an application
        // window.
        lp.token = view.getWindowToken();
        lp.type = LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSLUCENT;
        // Touches outside the float window still reach the windows behind it. The window may be
        // laid out anywhere on screen, even partly off it.
        lp.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
            | LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(lp);
        layoutParamsEx.setDisplaySideMode(1);
        // With left/top gravity, x and y are offsets from the top-left corner. This matches the
        // coordinates that getLocationOnScreen returns.
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        return lp;
    }

    /**
     * Show the float view
     *
     * @param coverView view need to cover
     * @param rawX      x pos get form touch event
     * @param rawY      y pos get from touch event
     */
    public void show(View coverView, float rawX, float rawY) {
        if (coverView == null) {
            DraleRiaLog.warn("DragFloatViewHelper ", "coverView is null");
            return;
        }
        dragView = createSnapshot(coverView);
        Optional<WindowManager> windowManagerOptional = CarDisplayUtils.getWindowManager(
            dragView.getContext());
        windowManager = windowManagerOptional.orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn("DragFloatViewHelper ", "mManager is null");
            return;
        }
        layoutParams = createLayoutParams(dragView);
        // The size is copied from the cover view so the snapshot covers it exactly.
        layoutParams.width = coverView.getWidth();
        layoutParams.height = coverView.getHeight();
        int[] locations = getScreenLocation(coverView);
        layoutParams.x = locations[0];
        layoutParams.y = locations[1];
        ComponentUtils2.addWindowView(windowManager, dragView, layoutParams);
        // This is where the finger sits inside the item. Example: cover at (200, 100) and touch at
        // (230, 140) give offset (30, 40). A later moveTo(300, 200) then places the window at
        // (270, 160), so the same point stays under the finger.
        touchOffsetX = (int) (rawX - locations[0]);
        touchOffsetY = (int) (rawY - locations[1]);
    }

    /**
     * Hide the float view
     */
    public void hide() {
        // Does nothing unless a float view exists; after this, moveTo is ignored until the next
        // show.
        if (dragView != null && windowManager != null) {
            ComponentUtils2.removeViewSafely(windowManager, dragView, false, false);
            dragView = null;
        }
    }

    /**
     * Move the float window to the specified position on the screen
     *
     * @param screenX x pos on screen
     * @param screenY y pos on screen
     */
    public void moveTo(int screenX, int screenY) {
        // Ignored before show and after hide.
        if (dragView != null) {
            layoutParams.x = screenX - touchOffsetX;
            layoutParams.y = screenY - touchOffsetY;
            ComponentUtils2.updateViewLayoutSafely(windowManager, dragView, layoutParams);
        }
    }

    /**
     * Get the cover view location on the screen
     *
     * @param view cover view
     * @return x and y position of the cover view on the screen
     */
    private int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Get the created float drag view
     *
     * @return float drag view
     */
    public View getDragView() {
        return dragView;
    }

    /**
     * Get the touch offset x in the target view
     *
     * @return offset x
     */
    public int getTouchOffsetX() {
        return touchOffsetX;
    }

    /**
     * Get the touch offset y in the target view
     *
     * @return offset y
     */
    public int getTouchOffsetY() {
        return touchOffsetY;
    }
}
