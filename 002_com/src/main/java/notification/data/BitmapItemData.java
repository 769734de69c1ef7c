/*
 * Holds a bitmap with its main text, an optional subtext and label, and a clickable flag for one
 * item. The two shorter constructors delegate to the four-argument one, so clickable defaults to
 * false and subtext to null. The label is set only through setLabel after construction.
 */
package notification.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * bitmap item data with text
 *
 */
public class BitmapItemData {
    /**
     * Marked non-null in every constructor; the reference given is stored as is.
     */
    private Bitmap bitmap;

    private String text;

    /**
     * Null until setLabel is called; no constructor sets it.
     */
    private String label;

    private String subtext;

    private boolean clickable;

    private boolean marginLarge;

    /**
     * clickable default false.
     */
    public BitmapItemData(@NonNull Bitmap bitmap, String text) {
        this(bitmap, false, text, null);
    }

    /**
     * default subText is null.
     */
    public BitmapItemData(@NonNull Bitmap bitmap, boolean clickable, String text) {
        this(bitmap, clickable, text, null);
    }

    /**
     * constructor of BitmapItemData.
     */
    public BitmapItemData(@NonNull Bitmap bitmap, boolean clickable, String text, String subtext) {
        this.bitmap = bitmap;
        this.clickable = clickable;
        this.text = text;
        this.subtext = subtext;
    }

    public String getLabel() {
        return this.label;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getSubtext() {
        return this.subtext;
    }

    public String getText() {
        return this.text;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isMarginLarge() {
        return this.marginLarge;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
