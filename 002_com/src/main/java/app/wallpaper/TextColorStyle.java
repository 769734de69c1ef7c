/*
 * Describes how text is drawn over the wallpaper: a color, a shadow radius and offsets, and an
 * outline color worked out at construction. Nothing assigns the fields after construction, and
 * alpha has no getter; it only feeds the outline. The presets are what WallpaperColorAnalyser
 * assigns for each wallpaper type. Several presets share identical values but are separate
 * instances.
 */
package app.wallpaper;

import android.graphics.Color;

public final class TextColorStyle {
    private int color;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int alpha;
    private int outlineColor;

    public static final TextColorStyle BLACK;
    public static final TextColorStyle WHITE;
    public static final TextColorStyle TRANSLUCENT_WHITE;
    public static final TextColorStyle OPAQUE_WHITE;
    public static final TextColorStyle TRANSLUCENT_WHITE_ALT;
    public static final TextColorStyle TRANSLUCENT_WHITE_DEFAULT;
    public static final TextColorStyle TRANSLUCENT_WHITE_LIGHT;

    static {
        BLACK = new TextColorStyle(Color.BLACK, 0, 0, 0, 255);
        WHITE = new TextColorStyle(Color.WHITE, 0, 0, 0, 255);
        TRANSLUCENT_WHITE = new TextColorStyle(Color.WHITE, 13, 2, 0, 0x4c);
        OPAQUE_WHITE = new TextColorStyle(Color.WHITE, 0, 0, 0, 255);
        TRANSLUCENT_WHITE_ALT = new TextColorStyle(Color.WHITE, 13, 2, 0, 0x4c);
        TRANSLUCENT_WHITE_DEFAULT = new TextColorStyle(Color.WHITE, 13, 2, 0, 0x4c);
        TRANSLUCENT_WHITE_LIGHT = new TextColorStyle(Color.WHITE, 13, 2, 0, 0x4c);
    }

    /**
     * The outline is the alpha in hex followed by white for black text and black for any other
     * color, so alpha 0x4c on white text gives #4c000000. Alpha should be 0x10 to 0xff so that it
     * prints as two hex digits and parseColor gets eight.
     */
    public TextColorStyle(int color, float shadowRadius, float shadowDx, float shadowDy, int alpha) {
        this.color = color;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.alpha = alpha;
        int flag = color == Color.BLACK ? 1 : 0;
        // black text gets a white outline, any other color a black one
        final StringBuilder sb = new StringBuilder();
        sb.append("#").append(Integer.toHexString(alpha));
        sb.append(flag != 0 ? "ffffff" : "000000");
        this.outlineColor = Color.parseColor(sb.toString());
    }

    /**
     * Used for picked colors: no shadow, full alpha and an opaque black outline, whatever the text
     * color.
     */
    public TextColorStyle(int color) {
        this.color = color;
        this.shadowRadius = 0;
        this.shadowDx = 0;
        this.shadowDy = 0;
        this.alpha = 0xff;
        this.outlineColor = Color.BLACK;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getColor() {
        return color;
    }
}
