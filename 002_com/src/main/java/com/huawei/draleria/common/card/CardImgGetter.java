package com.huawei.draleria.common.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import com.huawei.draleria.theme.conf.CaasProviderHelper;
import com.huawei.uikit.hwtoast.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import v5.AppContextHolder;

/**
 * Loads card images and icons from bundles and package resources.
 *
 */
public class CardImgGetter {
    private static final String TAG = "MapImgGetter";

    /**
     * Maps a caution state to a colour resource. Only state 1 is mapped, so any other non-zero
     * state gets the default colouring.
     */
    private static final Map<Integer, Integer> cautionColors = new HashMap<>(8);

    static {
        cautionColors.put(1, R.color.emui_functional_red);
    }

    private Context context;
    private Context resourceContext;
    private String packageName;

    /**
     * Without a package name, every resource-id lookup yields nothing until setPackageName is
     * called.
     */
    public CardImgGetter(@NonNull Context context) {
        this(context, null);
    }

    public CardImgGetter(@NonNull Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Checks if the provided collection of available displays contains the card icon parameter.
     *
     * @param availableDisplays The collection of available displays to check for the card icon.
     * @return {@code true} if the collection contains the card icon parameter; {@code false} otherwise.
     */
    public static boolean containsCardIcon(Collection<String> availableDisplays) {
        // A null collection counts as no icon. Either key alone is enough.
        if (availableDisplays == null) {
            return false;
        }
        return availableDisplays.contains("cardIcon")
                || availableDisplays.contains("cardIconId");
    }

    /**
     * Get bitmap by resource id key, or by parcelable key if no resource bitmap is found
     *
     * @param bundle bundle
     * @param drawableId drawableId
     * @param bytesId bytesId
     * @return optional bitmap
     */
    private Optional<Bitmap> getBitmapByIdOrKey(Bundle bundle, String drawableId, String bytesId) {
        // A resource id wins over the parcelable. The parcelable is tried when the id is absent
        // (-1) or does not resolve. A non-Bitmap parcelable gives empty.
        Bitmap bitmap = null;
        int resourcesId = BundleUtils2.getInt(bundle, drawableId, -1);
        if (resourcesId != -1) {
            bitmap = getBitmapFromResource(resourcesId);
        }
        if (bitmap == null) {
            Optional<Parcelable> parcelable = BundleUtils2.getParcelable(bundle, bytesId);
            if (parcelable.isPresent() && parcelable.get() instanceof Bitmap) {
                bitmap = (Bitmap) parcelable.get();
            }
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * Get bitmap with theme priority and fallback mechanism.
     *
     * With the light theme, the light resources are used if present. Otherwise the dark resources
     * are used if present.
     *
     * @param bundle      the bundle containing image information.
     * @param darkIdKey   the key for dark theme image resource id.
     * @param darkBytesKey the key for dark theme image binary data.
     * @param lightIdKey  the key for light theme image resource id.
     * @param lightBytesKey the key for light theme image binary data.
     * @return an optional containing the retrieved bitmap, or empty if the image is not found.
     */
    private Optional<Bitmap> getBitmapWithFallback(Bundle bundle, String darkIdKey, String darkBytesKey,
                                                    String lightIdKey, String lightBytesKey) {
        // In the light theme, light keys are used if either is present; otherwise the dark keys
        // are used. If a light key exists but does not resolve, the result is empty and dark keys
        // are not tried. Callers then fall back to the generic keys.
        boolean isLightTheme = CaasProviderHelper.getInstance().isLightTheme();
    
        if (isLightTheme && (bundle.containsKey(lightBytesKey) || bundle.containsKey(lightIdKey))) {
            return getBitmapByIdOrKey(bundle, lightIdKey, lightBytesKey);
        }
        if (!bundle.containsKey(darkBytesKey) && !bundle.containsKey(darkIdKey)) {
            return Optional.empty();
        }
        return getBitmapByIdOrKey(bundle, darkIdKey, darkBytesKey);
    }

    /**
     * get Drawable
     *
     * @param resId resId
     * @return Drawable
     */
    private Optional<Drawable> getDrawableById(int resId) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        // The package context is created lazily and cached. setPackageName clears it.
        if (resourceContext == null) {
            try {
                // Package names starting with the host prefix resolve against the host package
                // itself.
                String realPkgName = packageName.startsWith("com.huawei.draleria.") ? "com.huawei.draleria" : packageName;
                resourceContext = context.createPackageContext(realPkgName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // A failure is not cached, so every later call retries createPackageContext.
                DraleRiaLog.warn(TAG, "cant find the package");
                return Optional.empty();
            }
        }
        try {
            return Optional.ofNullable(resourceContext.getDrawable(resId));
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "Resources is not found");
            return Optional.empty();
        }
    }

    /**
     * getBitmapArray
     *
     * @param bundle bundle
     * @param drawableId key of the resource id array
     * @param bytesId key of the parcelable array
     * @return getBitmapArray
     */
    public Bitmap[] getBitmapArray(Bundle bundle, String drawableId, String bytesId) {
        // A non-empty id array wins. Ids that fail to load leave null entries.
        int[] idArray = BundleUtils2.getIntArray(bundle, drawableId);
        if (idArray != null && idArray.length > 0) {
            Bitmap[] bitmapArray = new Bitmap[idArray.length];
            int index = 0;
            for (int resId : idArray) {
                bitmapArray[index++] = getBitmapFromResource(resId);
            }
            return bitmapArray;
        }
        Parcelable[] byteArray = BundleUtils2.getParcelableArray(bundle, bytesId);
        if (byteArray != null && byteArray.length > 0) {
            // Non-Bitmap entries are skipped, so unused trailing slots stay null. For example,
            // [bitmap, text, bitmap] gives [bitmap, bitmap, null]. Returns null when both arrays
            // are absent or empty.
            Bitmap[] result = new Bitmap[byteArray.length];
            int position = 0;
            for (Parcelable lanePic : byteArray) {
                if (lanePic instanceof Bitmap) {
                    result[position++] = (Bitmap) lanePic;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * getBitmapFromResource
     *
     * @param resourcesId resourcesId
     * @return Bitmap
     */
    public Bitmap getBitmapFromResource(int resourcesId) {
        Optional<Drawable> drawableOptional = getDrawableById(resourcesId);
        if (!drawableOptional.isPresent()) {
            return null;
        }
        Drawable drawable = drawableOptional.get();
        // The drawable's own bitmap is returned directly, without rendering.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Current bounds are used if non-empty, otherwise the intrinsic size. A drawable with no
        // bounds and no intrinsic size (reported as -1) yields null.
        Rect bounds = drawable.getBounds();
        int width = !bounds.isEmpty() ? bounds.width() : drawable.getIntrinsicWidth();
        int height = !bounds.isEmpty() ? bounds.height() : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This resets the drawable's bounds to the bitmap size before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * get icon bitmap according to light theme
     * @param cardBundle card bundle
     * @return the optional icon bitmap
     */
    public Optional<Bitmap> getIconBitmap(Bundle cardBundle) {
        String byteKey = CaasProviderHelper.getInstance().isLightTheme() ? "iconLight"
                                                                         : "iconDark";
        // The generic "icon" key is tried only when the themed key is absent. A themed non-Bitmap
        // value gives empty without trying "icon".
        Optional<Parcelable> parcelable = BundleUtils2.getParcelable(cardBundle, byteKey);
        if (!parcelable.isPresent()) {
            parcelable = BundleUtils2.getParcelable(cardBundle, "icon");
        }

        Parcelable resultParcelable = parcelable.orElse(null);
        return (resultParcelable instanceof Bitmap)
                ? Optional.of((Bitmap) resultParcelable)
                : Optional.empty();
    }

    /**
     * Get the icon drawable from the card info bundle.
     *
     * This method attempts to retrieve the icon resource id and then fetch the corresponding drawable.
     * The resource id is first selected based on the theme, and if not found, the general resource id is used.
     *
     * @param cardBundle the card info bundle containing icon information.
     * @return an optional containing the icon drawable, or empty if the icon resource id is not valid.
     */
    public Optional<Drawable> getIconDrawable(Bundle cardBundle) {
        int iconResId = getIconResId(cardBundle);
        if (iconResId != -1) {
            return getDrawableById(iconResId);
        }
        return Optional.empty();
    }

    /**
     * get button icon id
     *
     * @param bundle bundle
     * @return the bitmap id
     */
    public int getButtonIconId(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "getButtonIconId bundle is null");
            return -1;
        }
        // Falls back to "iconId" only when neither themed key exists. For example, with only
        // "iconDarkId" set and a light theme, the result is -1.
        if (!bundle.containsKey("iconDarkId")
                && !bundle.containsKey("iconLightId")) {
            return BundleUtils2.getInt(bundle, "iconId", -1);
        }
        if (CaasProviderHelper.getInstance().isLightTheme()) {
            return BundleUtils2.getInt(bundle, "iconLightId", -1);
        }
        return BundleUtils2.getInt(bundle, "iconDarkId", -1);
    }

    /**
     * Get icon resource id from the bundle.
     *
     * This method selects the appropriate resource id based on the theme.
     * If the theme-specific resource id is not found, it falls back to a default resource id.
     *
     * @param bundle the bundle containing the template info.
     * @return the icon resource id, or -1 if not found.
     */
    public int getIconResId(Bundle bundle) {
        String iconId = CaasProviderHelper.getInstance().isLightTheme() ? "iconLightId" : "iconDarkId";
        // Unlike getButtonIconId, "iconId" serves as the default whenever the current theme's key
        // is missing.
        int iconResId = BundleUtils2.getInt(bundle, iconId, BundleUtils2.getInt(bundle, "iconId", -1));
        return iconResId;
    }

    /**
     * get button icon image
     *
     * @param cardBundle card bundle
     * @return the icon bitmap
     */
    public Bitmap getButtonIconImage(Bundle cardBundle) {
        // Order: themed keys, then generic "iconId"/"icon". Recycled bitmaps are reported as null.
        Optional<Bitmap> optionalBitmap = getBitmapWithFallback(cardBundle, "iconDarkId", "iconDark", "iconLightId", "iconLight");
        if (!optionalBitmap.isPresent()) {
            optionalBitmap = getBitmapByIdOrKey(cardBundle, "iconId", "icon");
        }
        if (!optionalBitmap.isPresent()) {
            return null;
        }
        Bitmap mapIcon = optionalBitmap.get();
        if (mapIcon == null || mapIcon.isRecycled()) {
            DraleRiaLog.warn(TAG, "getButtonIconImage bitmap is null or isRecycled");
            mapIcon = null;
        }
        return mapIcon;
    }

    /**
     * get card icon bitmap
     *
     * @param cardBundle card bundle
     * @return the icon bitmap
     */
    public Optional<Bitmap> getCardIconImage(Bundle cardBundle) {
        return getBitmapByIdOrKey(cardBundle, "cardIconId", "cardIcon");
    }

    /**
     * get enlarge road bitmap
     *
     * @param cardBundle card bundle
     * @return the enlarge road bitmap
     */
    public Optional<Bitmap> getEnLargeRoadImage(Bundle cardBundle) {
        Optional<Bitmap> optionalBitmap = getBitmapByIdOrKey(cardBundle,
                "enLargeRoadResId", "enLargeRoad");
        Bitmap enLargeRoadImage = optionalBitmap.orElse(null);
        if (enLargeRoadImage == null || enLargeRoadImage.isRecycled()) {
            DraleRiaLog.warn(TAG, "geEnLargeRoadImage bitmap is null or isRecycled");
            enLargeRoadImage = null;
        }
        return (enLargeRoadImage == null)
                ? Optional.empty()
                : Optional.of(enLargeRoadImage);
    }

    /**
     * get lane bitmap
     *
     * @param cardBundle card bundle
     * @return the lane bitmap
     */
    public Bitmap getLaneImage(Bundle cardBundle) {
        Optional<Bitmap> optionalBitmap = getBitmapWithFallback(cardBundle, "mapLaneImageDarkId", "mapLaneImageDark", "mapLaneImageLightId",
            "mapLaneImageLight");
        if (!optionalBitmap.isPresent()) {
            optionalBitmap = getBitmapByIdOrKey(cardBundle, "mapLaneImageId", "mapLaneImage");
        }
        if (!optionalBitmap.isPresent() || optionalBitmap.get().isRecycled()) {
            DraleRiaLog.warn(TAG, "getLaneImage bitmap is null or isRecycled");
            return null;
        }
        return optionalBitmap.get();
    }

    /**
     * get turn image bitmap
     * @param cardBundle card bundle
     * @return turn image bitmap, or null if not found or recycled
     */
    public Bitmap getTurnImage(Bundle cardBundle) {
        // The fallback uses the "infoImage" keys, not an unthemed turn-image key.
        Optional<Bitmap> optionalBitmap = getBitmapWithFallback(cardBundle, "mapTurnImageDarkId", "mapTurnImageDark", "mapTurnImageLightId",
            "mapTurnImageLight");
        if (!optionalBitmap.isPresent()) {
            optionalBitmap = getBitmapByIdOrKey(cardBundle, "infoImageId", "infoImage");
        }
        Bitmap infoImage = null;
        if (optionalBitmap.isPresent() && !optionalBitmap.get().isRecycled()) {
            infoImage = optionalBitmap.get();
        }
        return infoImage;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Get bitmap from resource id
     *
     * @param resId resId
     * @return bitmap
     */
    public Optional<Bitmap> getBitmapOptional(int resId) {
        // -1 is the "no id" value returned by the id getters above.
        if (resId == -1) {
            DraleRiaLog.warn(TAG, "resId is null");
            return Optional.empty();
        }
        Bitmap bitmap = getBitmapFromResource(resId);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "bitmap is null");
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * get sub image
     *
     * @param cardBundle card bundle
     * @return sub image bitmap
     */
    public Optional<Bitmap> getSubImage(Bundle cardBundle) {
        return getBitmapByIdOrKey(cardBundle, "subImageId",
            "subImage");
    }

    /**
     * set package name
     *
     * @param pkgName pkgName
     */
    public void setPackageName(@NonNull String pkgName) {
        // The same name keeps the cached package context. A different name drops it, so the next
        // lookup rebuilds it for the new package.
        if (packageName != null && packageName.equals(pkgName)) {
            return;
        }
        packageName = pkgName;
        resourceContext = null;
    }

    /**
     * show colored image
     *
     * @param cardBundle cardBundle
     * @param infoImgView infoImgView
     * @param infoImage infoImage
     */
    public void showColoredImage(Bundle cardBundle, ImageView infoImgView, Bitmap infoImage) {
        if (cardBundle == null || infoImgView == null || infoImage == null || infoImage.isRecycled()) {
            DraleRiaLog.warn(TAG, "cardBundle or infoImgView or infoImage is null or infoImage isRecycled");
            return;
        }
        infoImage.setDensity(AppContextHolder.getDensity());
        infoImgView.setImageBitmap(infoImage);
        // The marker is set before the car-context check, so it is present even when no colouring
        // is applied.
        infoImgView.setContentDescription("needChangeColor");
        Context currentContext = AppContextHolder.getCarContext().orElse(null);
        // Without a car context, any earlier colour filter and alpha on the view stay in place.
        if (currentContext == null) {
            return;
        }
        int cautionState = BundleUtils2.getInt(cardBundle, "cautionState", 0);
        // A caution colour overrides the theme colour. Alpha is not reset here, so an earlier
        // dark-theme 0.9 stays.
        if (cautionState != 0 && cautionColors.get(cautionState) != null) {
            infoImgView.setColorFilter(currentContext.getColor(cautionColors.get(cautionState)));
            return;
        }
        
        boolean isLightTheme = CaasProviderHelper.getInstance().isLightTheme();
        infoImgView.setColorFilter(isLightTheme ? currentContext.getColor(R.color.emui_color_fg) : Color.BLACK);
        // Dark theme draws black at 0.9 alpha. Light theme uses the foreground colour, fully
        // opaque.
        infoImgView.setAlpha(isLightTheme ? 1.0f : 0.9f);
    }

    /**
     * set text caution color
     *
     * @param cardBundle cardBundle
     * @param infoTextView infoTextView
     */
    public void setTextCautionColor(Bundle cardBundle, TextView infoTextView) {
        if (cardBundle == null || infoTextView == null) {
            DraleRiaLog.warn(TAG, "cardBundle or infoTextView is null");
            return;
        }
        Context currentContext = AppContextHolder.getCarContext().orElse(null);
        if (currentContext == null) {
            DraleRiaLog.warn(TAG, "carContext is null");
            return;
        }
        int cautionState = BundleUtils2.getInt(cardBundle, "cautionState", 0);
        // Same caution mapping as the image colouring. Unmapped states get the primary text
        // colour.
        if (cautionState != 0 && cautionColors.get(cautionState) != null) {
            infoTextView.setTextColor(currentContext.getColor(cautionColors.get(cautionState)));
            return;
        }
        infoTextView.setTextColor(currentContext.getColor(R.color.emui_color_text_primary));
    }
}
