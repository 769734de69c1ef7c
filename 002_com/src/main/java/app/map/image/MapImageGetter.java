/*
 * Turns the image entries of a card Bundle into Bitmaps and tints the views that show them. Each
 * image is looked up first by a resource-id key, resolved through a Context created for
 * packageName and cached in packageContext. If that yields nothing, the key holding a Bitmap
 * parcelable is used. Themed images take the light variant in dark mode and the dark variant
 * otherwise, and fall back to plain keys. Id-based loading only succeeds after a non-empty package
 * name is set, and applyBitmapToView and applyTextColor color the views by the bundle's
 * cautionState.
 */
package app.map.image;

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

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.display6.CarDisplayUtils;

/**
 * 地图图片获取器
 *
 */
public class MapImageGetter {
    private static final String TAG = "MapImgGetter";

    private static final String ICON_DARK = "iconDark";

    private static final String ICON_DARK_ID = "iconDarkId";

    private static final String ICON_LIGHT_ID = "iconLightId";

    private static final String ICON_LIGHT = "iconLight";

    private static final String ICON = "icon";

    private static final String ICON_ID = "iconId";

    private static final String CARD_ICON = "cardIcon";

    private static final String CARD_ICON_ID = "cardIconId";

    private static final String MAP_TURN_IMAGE_LIGHT_ID = "mapTurnImageLightId";

    private static final String MAP_TURN_IMAGE_LIGHT = "mapTurnImageLight";

    private static final String MAP_LANE_IMAGE_LIGHT_ID = "mapLaneImageLightId";

    private static final String MAP_LANE_IMAGE_LIGHT = "mapLaneImageLight";

    private static final String INFO_IMAGE_ID = "infoImageId";

    private static final String INFO_IMAGE = "infoImage";

    private static final String MAP_TURN_IMAGE_DARK = "mapTurnImageDark";

    private static final String MAP_TURN_IMAGE_DARK_ID = "mapTurnImageDarkId";

    private static final String MAP_LANE_IMAGE_DARK = "mapLaneImageDark";

    private static final String MAP_LANE_IMAGE_DARK_ID = "mapLaneImageDarkId";

    private static final String SUB_IMAGE_ID = "subImageId";

    private static final String SUB_IMAGE = "subImage";

    private static final String MAP_LANE_IMAGE_ID = "mapLaneImageId";

    private static final String MAP_LANE_IMAGE = "mapLaneImage";

    private static final int CAUTION_STATE_NORMAL = 0;

    private static final int CAUTION_STATE_SLOWDOWN = 1;

    private static final String INVALID_BITMAP_LOG = "getLaneImage bitmap is null or isRecycled";

    private static final float LIGHT_IMAGE_ALPHA = 0.9F;

    private static final float OTHER_IMAGE_ALPHA = 1.0F;

    private static final int DEFAULT_LOAD_ID_VALUE = -1;

    private static final String STR_CAN_CHANGE_COLOR = "needChangeColor";

    private static final String EN_LARGE_ROAD_IMAGE_ID = "enLargeRoadResId";

    private static final String EN_LARGE_ROAD_IMAGE = "enLargeRoad";

    /**
     * Maps a cautionState to a color resource. Only the slowdown state is present, so any other
     * state falls back to the theme's default color in applyBitmapToView and applyTextColor.
     */
    private static final Map<Integer, Integer> cautionColors = new HashMap<>(8);

    /**
     * Used only to create packageContext; the drawables themselves come from the other package.
     */
    private Context appContext;

    // 用来加载其他应用下图片资源的包上下文
    private Context packageContext;

    // 卡片相关app的包名
    private String packageName;

    // 类初始化时加载需要变色的缓存
    static {
        cautionColors.put(CAUTION_STATE_SLOWDOWN,
                R.color.emui_functional_red);
    }

    /**
     * Leaves packageName null, so getDrawable returns empty for every id until setPackageName is
     * called; parcelable bitmaps still load.
     */
    public MapImageGetter(@NonNull Context appContext) {
        this(appContext, null);
    }

    /**
     * 是否有卡片图标。
     *
     * @param interestedKeys 感兴趣的键
     * @return true:有卡片图标
     */
    public static boolean hasCardIcon(Collection<String> interestedKeys) {
        // A null key set counts as having no card icon keys, so the method returns false rather
        // than throwing.
        if (interestedKeys == null) {
            return false;
        }
        return interestedKeys.contains(CARD_ICON) || interestedKeys.contains(CARD_ICON_ID);
    }

    /**
     * The id key wins: a valid id is rendered through loadBitmapById. The parcelable under
     * parcelKey is used only if that yields nothing, for example when the id is absent or -1, no
     * packageName is set, or the resource is missing. A parcelable that is not a Bitmap is
     * ignored, which gives an empty result.
     */
    private Optional<Bitmap> loadBitmap(Bundle bundle, String intKey, String parcelKey) {
        Bitmap bitmap = null;
        int id = BundleUtils2.getInt(bundle, intKey, DEFAULT_LOAD_ID_VALUE);
        if (id != DEFAULT_LOAD_ID_VALUE) {
            bitmap = loadBitmapById(id);
        }
        if (bitmap == null) {
            Parcelable res = BundleUtils2.getParcelable(bundle, parcelKey).orElse(null);
            if (res instanceof Bitmap) {
                bitmap = (Bitmap) res;
            }
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * In dark mode the light keys are used whenever either one exists, even if they load nothing,
     * so the dark keys are not tried in that case and callers fall back to the plain keys. When
     * neither dark key is present, the result is empty without reading the bundle further.
     */
    private Optional<Bitmap> loadThemedBitmap(Bundle bundle, String darkIdKey, String darkParcelKey,
                                              String lightIdKey, String lightParcelKey) {
        // 深色模式下优先使用浅色图片，否则退回深色图片
        if (ThemeConfigManager.getInstance().isDarkMode()
                && (bundle.containsKey(lightParcelKey) || bundle.containsKey(lightIdKey))) {
            return loadBitmap(bundle, lightIdKey, lightParcelKey);
        }
        if (!bundle.containsKey(darkParcelKey) && !bundle.containsKey(darkIdKey)) {
            return Optional.empty();
        }
        return loadBitmap(bundle, darkIdKey, darkParcelKey);
    }

    private Optional<Drawable> getDrawable(int id) {
        if (TextUtils.isEmpty(packageName)) {
            // 需要其他应用的图片，必须要设置有效的packageName
            return Optional.empty();
        }
        // 只创建一次packageContext对象
        if (packageContext == null) {
            try {
                // Any package under "com.huawei.draleria." loads its resources from the
                // "com.huawei.draleria" package itself. The context is cached until setPackageName
                // changes the name.
                packageContext = appContext.createPackageContext(packageName.startsWith("com.huawei.draleria.")
                        ? "com.huawei.draleria" : packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup leaves packageContext null, so the next call tries to create it
                // again.
                DraleRiaLog.warn(TAG, "cant find the package");
                return Optional.empty();
            }
        }
        // A resource id that is missing in that package ends as an empty result instead of
        // propagating the exception.
        try {
            return Optional.ofNullable(packageContext.getDrawable(id));
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "Resources is not found");
        }
        return Optional.empty();
    }

    /**
     * 获取Bitmap数组
     *
     * @param bundle        bundle
     * @param intArrayKey   intArrayKey
     * @param parcelableKey parcelableKey
     * @return Bitmap[]
     */
    public Bitmap[] getBitmaps(Bundle bundle, String intArrayKey, String parcelableKey) {
        // Int-array ids take precedence over parcelables. Each id is rendered by loadBitmapById,
        // so an id that fails to load leaves a null slot at its position.
        int[] resIds = BundleUtils2.getIntArray(bundle, intArrayKey);
        if (resIds != null && resIds.length > 0) {
            Bitmap[] bitmaps = new Bitmap[resIds.length];
            int index = 0;
            for (int resId : resIds) {
                bitmaps[index++] = loadBitmapById(resId);
            }
            return bitmaps;
        }

        // Reached only when the id array is missing or empty.
        Parcelable[] res = BundleUtils2.getParcelableArray(bundle, parcelableKey);

        if (res != null && res.length > 0) {
            Bitmap[] bitmaps = new Bitmap[res.length];
            int index = 0;
            // Non-Bitmap entries are skipped but the array keeps the input length, so the nulls
            // collect at the end: for [bitmapA, someOtherParcelable, bitmapB] the result is
            // [bitmapA, bitmapB, null].
            for (Parcelable p : res) {
                if (p instanceof Bitmap) {
                    bitmaps[index++] = (Bitmap) p;
                }
            }
            return bitmaps;
        }
        // Returns null, not an empty array, when neither key holds a non-empty array.
        return null;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, and any other drawable is drawn into a new
     * ARGB_8888 bitmap. Returns null when getDrawable finds nothing or the computed size is not
     * positive.
     */
    public Bitmap loadBitmapById(int id) {
        Optional<Drawable> drawable = getDrawable(id);
        if (!drawable.isPresent()) {
            return null;
        }
        Drawable value = drawable.get();
        if (value instanceof BitmapDrawable) {
            return ((BitmapDrawable) value).getBitmap();
        } else {
            Rect bounds = value.getBounds();
            // Current bounds take precedence over intrinsic size. A vector drawable with empty
            // bounds and a 24x24 intrinsic size becomes a 24x24 bitmap. A color drawable reports
            // an intrinsic size of -1 and so yields null.
            int width = !bounds.isEmpty() ? bounds.width() : value.getIntrinsicWidth();
            int height = !bounds.isEmpty() ? bounds.height() : value.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds are reset to the canvas size so the whole drawable fills the bitmap; this
                // changes the bounds of the drawable instance itself.
                value.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                value.draw(canvas);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 获取卡片按钮icon图标id值
     *
     * @param cardBundle 卡片bundle
     * @return 图标id
     */
    public int getButtonIconId(Bundle cardBundle) {
        // A null bundle yields -1, the same value that is used for an absent key.
        if (cardBundle == null) {
            DraleRiaLog.warn(TAG, "getButtonIconId bundle is null");
            return DEFAULT_LOAD_ID_VALUE;
        }
        // Once either themed key exists, the plain iconId is ignored: in dark mode with only
        // iconDarkId present, the result is -1.
        if (cardBundle.containsKey(ICON_DARK_ID) || cardBundle.containsKey(ICON_LIGHT_ID)) {
            return ThemeConfigManager.getInstance().isDarkMode()
                    ? BundleUtils2.getInt(cardBundle, ICON_LIGHT_ID, DEFAULT_LOAD_ID_VALUE)
                    : BundleUtils2.getInt(cardBundle, ICON_DARK_ID, DEFAULT_LOAD_ID_VALUE);
        }
        return BundleUtils2.getInt(cardBundle, ICON_ID, DEFAULT_LOAD_ID_VALUE);
    }

    /**
     * 获取卡片按钮icon图标
     *
     * @param cardBundle 卡片bundle
     * @return 卡片按钮icon图标
     */
    public Bitmap getButtonIconImage(Bundle cardBundle) {
        // Tries the themed keys first, then the plain icon keys. A recycled bitmap is reported as
        // null, so callers never receive an unusable one.
        Optional<Bitmap> iconBitmap = loadThemedBitmap(cardBundle, ICON_DARK_ID, ICON_DARK, ICON_LIGHT_ID,
                ICON_LIGHT);
        if (!iconBitmap.isPresent()) {
            iconBitmap = loadBitmap(cardBundle, ICON_ID, ICON);
        }
        if (!iconBitmap.isPresent()) {
            return null;
        }
        Bitmap bitmap = iconBitmap.get();
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "getButtonIconImage bitmap is null or isRecycled");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 获取放大道路图标
     *
     * @param cardBundle 卡片bundle
     * @return 放大道路图标
     */
    public Optional<Bitmap> getEnLargeRoadImage(Bundle cardBundle) {
        // A recycled or missing image becomes an empty Optional, so a present result is a bitmap
        // that was not recycled when checked.
        Optional<Bitmap> enLargeRoadBitmap = loadBitmap(cardBundle, EN_LARGE_ROAD_IMAGE_ID,
                EN_LARGE_ROAD_IMAGE);
        Bitmap bitmap = enLargeRoadBitmap.orElse(null);
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "geEnLargeRoadImage bitmap is null or isRecycled");
            bitmap = null;
        } else {
            bitmap = enLargeRoadBitmap.get();
        }
        return (bitmap == null) ? Optional.empty() : Optional.of(bitmap);
    }

    /**
     * 获取车道图
     *
     * @param cardBundle 卡片bundle
     * @return 车道图
     */
    public Bitmap getLaneImage(Bundle cardBundle) {
        // Uses the same theme-then-plain lookup as the button icon. A missing or recycled lane
        // image is logged and returns null.
        Bitmap bitmap = null;
        Optional<Bitmap> laneBitmap = loadThemedBitmap(cardBundle, MAP_LANE_IMAGE_DARK_ID, MAP_LANE_IMAGE_DARK,
                MAP_LANE_IMAGE_LIGHT_ID, MAP_LANE_IMAGE_LIGHT);
        if (!laneBitmap.isPresent()) {
            laneBitmap = loadBitmap(cardBundle, MAP_LANE_IMAGE_ID, MAP_LANE_IMAGE);
        }
        if (laneBitmap.isPresent() && !laneBitmap.get().isRecycled()) {
            bitmap = laneBitmap.get();
        } else {
            DraleRiaLog.warn(TAG, INVALID_BITMAP_LOG);
        }
        return bitmap;
    }

    /**
     * 获取转向图标。
     *
     * @param cardBundle 卡片bundle
     * @return 转向图标。
     */
    public Bitmap getTurnImage(Bundle cardBundle) {
        // The fallback uses the infoImage keys rather than a plain turn key, and unlike
        // getLaneImage, a missing image is not logged.
        Bitmap bitmap = null;
        Optional<Bitmap> infoTurnBitmap = loadThemedBitmap(cardBundle, MAP_TURN_IMAGE_DARK_ID, MAP_TURN_IMAGE_DARK,
                MAP_TURN_IMAGE_LIGHT_ID, MAP_TURN_IMAGE_LIGHT);
        if (!infoTurnBitmap.isPresent()) {
            infoTurnBitmap = loadBitmap(cardBundle, INFO_IMAGE_ID, INFO_IMAGE);
        }
        if (infoTurnBitmap.isPresent() && !infoTurnBitmap.get().isRecycled()) {
            bitmap = infoTurnBitmap.get();
        }
        return bitmap;
    }

    /**
     * 获取天气状态图标，数据客户端把infoImage存放在"StatusIcon"下
     *
     * @param cardBundle 卡片bundle
     * @return 天气状态图标
     */
    public Bitmap getStatusBitmap(Bundle cardBundle) {
        // The id key is infoImageId but the parcelable key is StatusIcon, and a recycled bitmap is
        // returned as it is.
        return loadBitmap(cardBundle, INFO_IMAGE_ID, "StatusIcon").orElse(null);
    }

    /**
     * 获取卡片类型图标
     *
     * @param iconRes 卡片bundle
     * @return 卡片类型图标
     */
    public Optional<Bitmap> getCardIcon(Bundle iconRes) {
        // A plain id-then-parcelable lookup with no recycled check; the same holds for
        // getSubImage.
        return loadBitmap(iconRes, CARD_ICON_ID, CARD_ICON);
    }

    /**
     * 获取子图标
     *
     * @param subRes 卡片bundle
     * @return 子图标
     */
    public Optional<Bitmap> getSubImage(Bundle subRes) {
        return loadBitmap(subRes, SUB_IMAGE_ID, SUB_IMAGE);
    }

    /**
     * 根据资源id获取地图图标
     *
     * @param resId 资源id
     * @return 图标Bitmap
     */
    public Optional<Bitmap> getBitmapByResId(int resId) {
        // -1 is the marker for "no id" used throughout this class, so it is rejected before any
        // package lookup.
        if (resId == DEFAULT_LOAD_ID_VALUE) {
            DraleRiaLog.warn(TAG, "resId is null");
            return Optional.empty();
        }
        Bitmap bitmap = loadBitmapById(resId);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "bitmap is null");
        }
        return Optional.ofNullable(bitmap);
    }

    public void setPackageName(@NonNull String packageName) {
        // Setting the same name keeps the cached package context. A new name clears it, so
        // getDrawable creates a context for that package on its next call.
        if (this.packageName != null && this.packageName.equals(packageName)) {
            return;
        }
        this.packageName = packageName;
        packageContext = null;
    }

    /**
     * packageName may be null here, in which case getDrawable returns empty until a non-empty name
     * is set.
     */
    public MapImageGetter(@NonNull Context appContext, String packageName) {
        this.appContext = appContext;
        this.packageName = packageName;
    }

    /**
     * 添加图片及其颜色
     *
     * @param cardBundle   卡片bundle
     * @param infoImgView  显示控件
     * @param infoImage    显示图片
     */
    public void applyBitmapToView(Bundle cardBundle, ImageView infoImgView, Bitmap infoImage) {
        // Nothing is applied when the bundle or view is missing or the image is null or recycled.
        if (cardBundle == null || infoImgView == null || infoImage == null || infoImage.isRecycled()) {
            DraleRiaLog.warn(TAG, "cardBundle or infoImgView or infoImage is null or infoImage isRecycled");
            return;
        }
        // Density is set to the car display's dpi so the view scales the bitmap for that display
        // rather than for the bitmap's own density.
        infoImage.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        infoImgView.setImageBitmap(infoImage);
        // 单独接口处理角标颜色
        infoImgView.setContentDescription(STR_CAN_CHANGE_COLOR);
        Context carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        // Without a car display context, the image is shown but left untinted.
        if (carContext == null) {
            return;
        }
        // A missing cautionState counts as normal. State 1 maps to the red color, while an
        // unmapped value such as 2 takes the normal branch.
        int cautionState = BundleUtils2.getInt(cardBundle, "cautionState", CAUTION_STATE_NORMAL);
        if (cautionState == CAUTION_STATE_NORMAL || cautionColors.get(cautionState) == null) {
            boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
            // Dark mode tints with the foreground color at full opacity; light mode tints black at
            // 0.9 alpha.
            int color = isDarkMode ? carContext.getColor(R.color.emui_color_fg) : Color.BLACK;
            infoImgView.setColorFilter(color);
            infoImgView.setAlpha(isDarkMode ? OTHER_IMAGE_ALPHA : LIGHT_IMAGE_ALPHA);
        } else {
            // The caution branch changes only the tint and leaves the view's alpha as it was.
            int color = carContext.getColor(cautionColors.get(cautionState));
            infoImgView.setColorFilter(color);
        }
    }

    /**
     * 依据不同状态设置文本颜色。
     *
     * @param cardBundle   卡片bundle
     * @param infoTextView 显示文本
     */
    public void applyTextColor(Bundle cardBundle, TextView infoTextView) {
        // Logs and returns without changing anything when an input or the car display context is
        // missing.
        if (cardBundle == null || infoTextView == null) {
            DraleRiaLog.warn(TAG, "cardBundle or infoTextView is null");
            return;
        }
        Context carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (carContext == null) {
            DraleRiaLog.warn(TAG, "carContext is null");
            return;
        }
        // Uses the same state mapping as applyBitmapToView: normal or unmapped states get the
        // primary text color, and state 1 gets the red color.
        int cautionState = BundleUtils2.getInt(cardBundle, "cautionState", CAUTION_STATE_NORMAL);
        if (cautionState == CAUTION_STATE_NORMAL || cautionColors.get(cautionState) == null) {
            int color = carContext.getColor(R.color.emui_color_text_primary);
            infoTextView.setTextColor(color);
        } else {
            int color = carContext.getColor(cautionColors.get(cautionState));
            infoTextView.setTextColor(color);
        }
    }
}
