/*
 * Lets a window draw into the display cutout area along its short edges.
 */
package app.window;

import android.view.Window;
import android.view.WindowManager;

import app.util3.DraleRiaLog;

public class ActivityUtils {
    public static void setShortEdgeCutoutMode(Window window) {
        if (window == null) {
            DraleRiaLog.warn("ActivityUtils ", "window is null.");
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; the change takes effect only once
        // written back with setAttributes.
        lp.layoutInDisplayCutoutMode = 1;
        window.setAttributes(lp);
    }
}
