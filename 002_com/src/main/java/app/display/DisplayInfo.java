/*
 * Holds a display's width, height and scale, and computes a height-to-width ratio once at
 * construction.
 */
package app.display;

/**
 * Holds a display's width, height and scale.
 */

public class DisplayInfo {
    private int width;
    private int height;
    private float ratio;
    private float scale;

    public DisplayInfo(int displayWidth, int displayHeight, float displayScale) {
        this.width = displayWidth;
        this.height = displayHeight;
        // Float division: a width of 1920 and height of 1080 give 0.5625, and a zero width gives
        // infinity or NaN instead of throwing.
        this.ratio = height / (float) width;
        this.scale = displayScale;
    }

    public float getScale() {
        return this.scale;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }
}
