/*
 * Loads one of two bundled wallpaper images by theme, analyses its colors so a text color can be
 * picked per point, and turns wallpaper bitmaps into view backgrounds. The bitmap and the color
 * analyser are static fields reached through a lazily created singleton. loadWallpaper must run
 * before getWallpaperBitmap or getWallpaperColor give useful results. The background paths
 * center-crop a bitmap to screen size, then either tint it or blur it with a style chosen by dark
 * mode, and apply it to a view.
 */
package app.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import app.theme.ThemeManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import app.wallpaper.TextColorStyle;
import app.wallpaper.WallpaperColorAnalyser;

import app.util3.DraleRiaLog;

import java.util.Optional;

import bitmap.util.BitmapHelper;
import app.blur.BlurBuilderFactory;
import app.display4.ScreenUtils;
import app.display6.DisplayMetricsUtils;
import app.thread.TaskExecutor;

public class PhoneWallpaperHelper {
    private static final String TAG = "PhoneWallpaperHelper ";

    /**
     * Set only by loadWallpaper; because it is static, every instance sees the same bitmap.
     */
    private static Bitmap mWallpaperBitmap;
    private static WallpaperColorAnalyser mWallpaperColorHelper = new WallpaperColorAnalyser();
    private static PhoneWallpaperHelper sInstance = null;

    private PhoneWallpaperHelper() { }

    /**
     * Decodes a fresh bitmap on each call, picking the dark or light drawable; decodeResource
     * returns null if decoding fails.
     */
    private Bitmap loadWallpaperBitmap(boolean isDarkMode) {
        return isDarkMode
                ? BitmapFactory.decodeResource(CarApplication.getAppContext().getResources(),
                        R.drawable.mobile_wall_dark)
                : BitmapFactory.decodeResource(CarApplication.getAppContext().getResources(),
                        R.drawable.mobile_wall_light);
    }

    private void recycleWallpaperBitmap() {
        if (mWallpaperBitmap != null && !mWallpaperBitmap.isRecycled()) {
            DraleRiaLog.info(TAG, "Recycle wallpaper.");
            mWallpaperBitmap.recycle();
        }
    }

    @Nullable
    private Optional<Bitmap> createBlurredBitmap(Bitmap bitmap) {
        // Returns empty for a null or recycled input. Before cropping, the input's density is set
        // to the display density. The result is the input center-cropped to the full screen width
        // and height; no blur is applied here.
        if (bitmap == null || bitmap.isRecycled()) {
            return Optional.empty();
        }
        bitmap.setDensity(CarApplication.getAppContext().getResources().getDisplayMetrics().densityDpi);
        Bitmap playActivityBlur = BitmapHelper.centerCrop(bitmap, ScreenUtils.getScreenWidth(
                CarApplication.getAppContext()), ScreenUtils.getScreenHeight(CarApplication.getAppContext()))
                .orElse(null);
        if (playActivityBlur == null || playActivityBlur.isRecycled()) {
            return Optional.empty();
        }
        return Optional.of(playActivityBlur);
    }

    public static synchronized PhoneWallpaperHelper getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (sInstance == null) {
            sInstance = new PhoneWallpaperHelper();
        }
        return sInstance;
    }

    /**
     * 释放资源
     */
    public static synchronized void releaseInstance() {
        // Recycles the shared bitmap before dropping the instance; a later getInstance creates a
        // new instance, but the static fields keep their values.
        if (sInstance != null) {
            sInstance.recycleWallpaperBitmap();
            sInstance = null;
        }
    }

    /**
     * 获取移动界面壁纸
     * @return 壁纸
     */
    public Bitmap getWallpaperBitmap() {
        return mWallpaperBitmap;
    }

    /**
     * 获取移动界面壁纸对应的文本颜色
     *
     * @param x 壁纸x坐标
     * @param y 壁纸y坐标
     * @return 文本颜色
     */
    public TextColorStyle getWallpaperColor(int x, int y) {
        return mWallpaperColorHelper.colorAt(x, y);
    }

    /**
     * 加载移动界面壁纸
     *
     * @param isDarkMode 是否为暗黑模式
     */
    public void loadWallpaper(boolean isDarkMode) {
        mWallpaperBitmap = loadWallpaperBitmap(isDarkMode);
        // After a failed decode the field is null and the analyser still holds results from any
        // earlier load.
        if (mWallpaperBitmap == null) {
            return;
        }
        // Analysis must run before updateInvertedArea and before getWallpaperColor reads from the
        // analyser. Only wallpaper types 1 and 3 also compute an inverted area.
        mWallpaperColorHelper.analyse(mWallpaperBitmap);
        int wallpaperType = mWallpaperColorHelper.getWallpaperType();
        if (wallpaperType == 1 || wallpaperType == 3) {
            mWallpaperColorHelper.updateInvertedArea(mWallpaperBitmap);
        }
    }

    /**
     * 应用播控界面壁纸
     *
     * @param bitmap 壁纸bitmap
     * @param view 播控界面
     * @return 是否成功
     */
    public boolean applyWallpaperBackground(Bitmap bitmap, View view) {
        // Returns false with no side effects on null input or a failed crop or tint. Only on
        // success is the input bitmap recycled, so a caller must not reuse it after true.
        if (bitmap == null || view == null) {
            return false;
        }
        Optional<Bitmap> backgroundBlurBitmap = createBlurredBitmap(bitmap);
        if (!backgroundBlurBitmap.isPresent()) {
            return false;
        }
        // The tint color comes from a dark or light resource, matching the current theme.
        Bitmap playActivityBlur = BitmapHelper.tint(backgroundBlurBitmap.get(), CarApplication.getAppContext().getColor(
                ThemeManager.getInstance().isDarkMode()
                        ? R.color.car_play_background_color_yes_dark
                        : R.color.car_play_background_color_yes));
        if (playActivityBlur == null || playActivityBlur.isRecycled()) {
            return false;
        }
        bitmap.recycle();
        view.setBackground(BitmapHelper.toDrawable(playActivityBlur, CarApplication.getAppContext()).orElse(null));
        return true;
    }

    /**
     * 应用壁纸使用HwImageView
     *
     * @param imageView HwImageView
     */
    public void applyWallpaperToImage(HwImageView imageView) {
        // The wallpaper is decoded before the imageView null check, then cropped on the calling
        // thread; the blur and setImageBitmap run later on the main thread.
        Bitmap wallpaper = loadWallpaperBitmap(ThemeManager.getInstance().isDarkMode());
        if (imageView == null) {
            return;
        }
        if (wallpaper == null || wallpaper.isRecycled()) {
            return;
        }
        Optional<Bitmap> playActivityBlur = createBlurredBitmap(wallpaper);
        if (!playActivityBlur.isPresent()) {
            return;
        }
        TaskExecutor.runOnMainThread(() -> applyBlurToImageView(playActivityBlur, imageView));
    }

    /**
     * 设置移动壁纸模糊背景
     *
     * @param bitmap 壁纸bitmap
     * @param view 移动界面
     */
    public void setBlurredBackground(Bitmap bitmap, View view) {
        // The crop runs on the TaskExecutor instance, and the view work is posted back to the main
        // thread inside applyBlurredBackground.
        TaskExecutor.getInstance().execute(() -> applyBlurredBackground(view, bitmap));
    }

    private static void applyBlurToImageView(Optional<Bitmap> playActivityBlur, HwImageView imageView) {
        IBlurBuilder blurBuilderFactory = BlurBuilderFactory.createBlurBuilder();
        // Style 3 is used in dark mode and style 2 otherwise; a null or recycled blur result
        // leaves the image unchanged.
        Bitmap blurBuilderPlayActivity = blurBuilderFactory.style(ThemeManager.getInstance().isDarkMode() ? 3 : 2)
                .blurInPhone(playActivityBlur.get()).orElse(null);

        if (blurBuilderPlayActivity != null && !blurBuilderPlayActivity.isRecycled()) {
            imageView.setImageBitmap(blurBuilderPlayActivity);
        }
    }

    private static void applyBackgroundDrawable(View view, Bitmap bitmap) {
        view.setBackground(BitmapHelper.toDrawable(bitmap, CarApplication.getAppContext()).orElse(null));
    }

    private void applyBlurredBackground(View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        Optional<Bitmap> playActivityBlur = createBlurredBitmap(bitmap);
        if (!playActivityBlur.isPresent()) {
            return;
        }

        TaskExecutor.runOnMainThread(() -> applyDockBlur(playActivityBlur, view));
    }

    private static void applyDockBlur(Optional<Bitmap> playActivityBlur, View view) {
        IBlurBuilder blurBuilderFactory = BlurBuilderFactory.createBlurBuilder();
        // Dark mode uses style 7 and light mode style 8.
        Bitmap blurBuilderPlayActivity = blurBuilderFactory.style(ThemeManager.getInstance().isDarkMode() ? 7 : 8)
                .blurInPhone(playActivityBlur.get()).orElse(null);

        if (blurBuilderPlayActivity == null || blurBuilderPlayActivity.isRecycled()) {
            DraleRiaLog.warn(TAG, "setDockBackgroundPic playActivityBlur is null");
        } else {
            // keep only the 72dp strip at the bottom of the blurred wallpaper
            int bottomBorderOffset = blurBuilderPlayActivity.getHeight() - DisplayMetricsUtils.dpToPx(
                    CarApplication.getAppContext(), 72.0F);
            // Worked example: a blurred bitmap 2400px high, at 3px per dp, gives a 216px strip, so
            // the crop starts at y=2184 and spans the screen width. A failed crop leaves the view
            // background unchanged.
            BitmapHelper.crop(blurBuilderPlayActivity, 0, bottomBorderOffset,
                    ScreenUtils.getScreenWidth(CarApplication.getAppContext()),
                    DisplayMetricsUtils.dpToPx(CarApplication.getAppContext(), 72.0F)).ifPresent(bitmap ->
                    applyBackgroundDrawable(view, bitmap));
        }
    }
}
