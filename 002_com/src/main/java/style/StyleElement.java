/*
 * Mutable layout values for one element, defaulting to no offset, scale 1, no gravity and
 * visibility 1.
 */
package style;

import android.view.Gravity;

public class StyleElement {
    public int elementId;

    public int marginStart = 0;
    public int marginTop = 0;

    public float scale = 1.0f;

    public int gravity = Gravity.NO_GRAVITY;

    public int visibility = 1;
}
