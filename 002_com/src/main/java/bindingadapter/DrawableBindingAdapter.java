package bindingadapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Binding adapter that puts a bound drawable into an image view
 */
public final class DrawableBindingAdapter {
    private DrawableBindingAdapter() {
    }

    /**
     * Shows the drawable in the image view; null clears it.
     *
     * @param imageView the bound view
     * @param drawable the bound drawable
     */
    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
