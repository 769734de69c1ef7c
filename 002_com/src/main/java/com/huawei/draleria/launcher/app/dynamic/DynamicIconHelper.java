package com.huawei.draleria.launcher.app.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import bitmap.util.BitmapHelper;

import java.util.Optional;

/**
 * Shows an app icon in the restricted (grey) look that park-only apps take while the car is driving.
 */
public final class DynamicIconHelper {
    private DynamicIconHelper() {
    }

    /**
     * Sets a grey copy of the icon on the view; the view keeps its image when no copy can be made.
     *
     * @param context the car context
     * @param imageView the view that shows the icon
     * @param icon the icon
     */
    public static void applyRestrictedIcon(Context context, ImageView imageView, Drawable icon) {
        Optional<Bitmap> grey = BitmapHelper.drawableToBitmap(icon)
                .flatMap(bitmap -> BitmapHelper.createGrayBitmap(context, bitmap));
        grey.ifPresent(imageView::setImageBitmap);
    }
}
