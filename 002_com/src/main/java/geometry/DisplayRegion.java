/*
 * Mutable holder of a region's spans, start, margin, visibility and bounds.
 */
package geometry;

import android.graphics.Rect;

public class DisplayRegion {
    public int spanX;
    public int spanY;

    public int startX;
    public int startY;


    public int margin;

    // 是否可见
    public boolean visible = true;

    public Rect bounds;


}
