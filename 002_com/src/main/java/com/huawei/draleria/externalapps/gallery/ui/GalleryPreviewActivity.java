/*
 * A full-screen preview in which the user positions and zooms a chosen picture before it becomes
 * the custom gallery background. onCreate reads the file path, decodes it for a theme color and
 * loads it with Glide into the CustomImageView. Saving a moved or zoomed image writes the view's
 * rendering to a PNG on a background thread, records it in the gallery config and sends the matrix
 * string and scale factor to the connected device. Back, or a save with no real change, records
 * the original file instead and requests those two keys from the device. Both paths return to the
 * gallery main screen.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.util.FileUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.device.MdmpDeviceManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import carcontext.AppContextHolder;
import configchange.ConfigChangeRegistry;
import executor.BackgroundExecutor;
import galleryutil.CustomGalleryFiles;
import galleryutil.PreviewImageTarget;
import palette.PreviewBitmapHolder;
import viewutil.ViewSpacingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import app.util3.IntentWrapperUtils;

public class GalleryPreviewActivity extends BaseGalleryActivity implements View.OnTouchListener,
    View.OnClickListener, ConfigurationCallbacks {
    /**
     * Holds the decoded preview bitmap; getThemeColor takes its main color, so the bitmap must be
     * set before any view is tinted.
     */
    private final PreviewBitmapHolder bitmapHolder = new PreviewBitmapHolder();

    /**
     * Read from the "focusDark" extra; selects the dark or light colors for the bottom tips bar.
     */
    private boolean focusDark;

    private TextView mTitleText;

    /**
     * The previewed file from the "path" extra. It is compared with the config's thumbnail URL to
     * tell whether this picture is already applied, and it is always stored as the new thumbnail.
     */
    private String previewPath;

    private CustomImageView previewImage;

    private View backgroundView;

    private HwButton saveButton;

    private LinearLayout bottomBar;

    /**
     * True only while the PNG is being written and the config updated; a second saveScaledPic
     * during that time returns to the gallery without writing.
     */
    private AtomicBoolean isSaving = new AtomicBoolean(false);

    /**
     * Set when a save starts so onBackPressed leaves directly instead of re-applying the unscaled
     * picture; cleared on a write failure and in onDestroy.
     */
    private AtomicBoolean isSaveRequested = new AtomicBoolean(false);

    /**
     * Asks the connected device for the same two keys that saveImageMatrixInfo writes; it does
     * nothing when no device or device id is present.
     */
    private void requestRemoteMatrix() {
        DeviceInfo device = ConnectionManager.getInstance().getConnectedDevice();
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "device or id is empty");
            return;
        }
        MdmpDeviceManager.getInstance().requestData(device.getDeviceId(),
            new String[]{"DraleRiaMatrixValues", "DraleRiaScaleFactor"});
    }

    private PorterDuffColorFilter createTintFilter() {
        // SRC_IN paints the theme color only where the drawable is opaque, keeping its shape.
        return new PorterDuffColorFilter(getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    private int getThemeColor() {
        return bitmapHolder.getMainColor(-1, -1).getColor();
    }

    /**
     * An empty path closes the activity. Whether previewPath equals the current thumbnail is
     * passed to PreviewImageTarget along with the view.
     */
    private void loadPreview(String path) {
        if (TextUtils.isEmpty(path)) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "glideLoadResource path is null");
            finish();
            return;
        }
        GalleryConfigInfo galleryInfo = GalleryManager.getInstance().getGalleryConfig();
        boolean isSameWithThumbNail =
            (galleryInfo != null) && (TextUtils.equals(previewPath, galleryInfo.getThumbnailUrl()));
        Glide.with(getApplicationContext())
            .load(path)
            .listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                    // On success the shared loading indicator is hidden and the bottom bar is
                    // hidden 100ms later; returning false lets Glide still deliver the drawable to
                    // the target.
                    GalleryManager.getInstance().setLoadingVisibility(View.GONE);
                    getBottomBar().postDelayed(this::hideBottomBar, 100);
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide and the target; the loading
                    // indicator is not touched here.
                    return false;
                }

                private void hideBottomBar() {
                    getBottomBar().setVisibility(View.GONE);
                }
            })
            .into(new PreviewImageTarget(previewImage, isSameWithThumbNail, false));
    }

    /**
     * Must run before applyTheme can be used, because it assigns mTitleText. The apply icon and
     * title are tinted with the color taken from the preview bitmap.
     */
    private void initBottomButtons() {
        View closeView = findViewById(R.id.preview_bottom_cancel);
        closeView.setOnClickListener(this::onBackClick);

        int closePadding = getDimensionPx(R.dimen.gallery_preview_bottom_btn_inner_margin);
        ViewSpacingUtil.setSize(closeView, closePadding, closePadding);

        int largeMargin = getDimensionPx(R.dimen.gallery_preview_bottom_icon_left_margin);
        ViewSpacingUtil.setMargins(closeView, largeMargin, 0, 0, 0);

        View applyView = findViewById(R.id.preview_bottom_apply);
        Drawable applyDrawable = getDrawable(R.drawable.gallery_preview_button_confirm);
        applyDrawable.setColorFilter(createTintFilter());
        applyView.setBackground(applyDrawable);

        int applyPadding = getDimensionPx(R.dimen.gallery_preview_bottom_apply_btn_inner_margin);
        ViewSpacingUtil.setSize(applyView, applyPadding, applyPadding);
        setFocusBackground(applyView, closeView, getDimensionPx(R.dimen.gallery_preview_bottom_btn_inner_margin) / 2);
        applyView.setNextFocusRightId(R.id.preview_bottom_save);

        mTitleText = findViewById(R.id.preview_bottom_title);
        mTitleText.setTextColor(getThemeColor());
        float emuiSize19 = getDimensionValue(R.dimen.emui_text_size_badget);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, emuiSize19);
        mTitleText.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Runs on the background executor for a first pick: the original file becomes both URL and
     * thumbnail, the device values are requested, and navigation is posted to the UI thread.
     */
    private void applyCustomGallery() {
        saveCustomGallery(previewPath);
        requestRemoteMatrix();
        runOnUiThread(this::returnToGalleryMain);
    }

    private void saveScaledPicture() {
        // Runs on the background executor; a null bitmap from an unsized view is handled by
        // saveScaledPic, which simply returns to the gallery.
        Bitmap croppedBitmap = previewImage.getScaledPic();
        saveScaledPic(croppedBitmap);
    }

    private void applyTheme() {
        // Colors and texts come from the display context, so without one nothing is changed.
        Optional<Context> displayContextOptional = AppContextHolder.getDisplayContext();
        if (!displayContextOptional.isPresent()) {
            DraleRiaLog.error("onlineTheme: GalleryPreviewActivity ", "display context is null.");
            return;
        }
        Context outerContext = displayContextOptional.get();
        int backgroundColor =
            outerContext.getColor(com.huawei.uikit.hwtoast.R.color.emui_color_subbg);
        backgroundView.setBackgroundColor(backgroundColor);

        saveButton.setText(outerContext.getText(R.string.button_save));
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.hwbutton_emphasize_text_color));
        saveButton.setBackground(outerContext.getDrawable(
            com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui_drawable));
        mTitleText.setText(outerContext.getText(R.string.gallery_preview_background_title));
    }

    /**
     * Points the gallery config at path, with previewPath as the thumbnail. The old URL and
     * thumbnail files are deleted only when they are neither the current preview nor preset
     * pictures. For example, a first pick stores previewPath as both fields, while a save stores
     * the PNG at customPath as the URL and keeps previewPath as the thumbnail.
     */
    private void saveCustomGallery(String path) {
        if (TextUtils.isEmpty(path)) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "saveCustomGallery customPath is null");
            return;
        }
        GalleryConfigInfo galleryInfo = GalleryManager.getInstance().getGalleryConfig();
        if (galleryInfo != null && !TextUtils.isEmpty(galleryInfo.getUrl())) {
            // Remove the previous custom files unless they are still in use
            if (!TextUtils.equals(previewPath, galleryInfo.getUrl())
                && !GalleryManager.getInstance().isPresetUrl(galleryInfo.getUrl())) {
                CustomGalleryFiles.deleteFile(galleryInfo.getUrl());
            }
            if (!TextUtils.equals(previewPath, galleryInfo.getThumbnailUrl())
                && !GalleryManager.getInstance().isPresetUrl(galleryInfo.getThumbnailUrl())) {
                CustomGalleryFiles.deleteFile(galleryInfo.getThumbnailUrl());
            }
        }
        // A missing config is replaced by a new one, so a first pick always leaves a saved config.
        if (galleryInfo == null) {
            galleryInfo = new GalleryConfigInfo();
        }
        galleryInfo.setId("GalleryCustom");
        galleryInfo.setThumbnailUrl(previewPath);
        galleryInfo.setUrl(path);
        // Outside integration mode it saves under id "GalleryCustom"; in integration mode the id
        // is changed and the integration store is used instead.
        if (!GalleryManager.getInstance().isIntegrationMode()) {
            GalleryManager.getInstance().saveGalleryConfig(galleryInfo);
            return;
        }
        galleryInfo.setId("IntegrationGalleryCustom");
        GalleryManager.getInstance().saveIntegrationGalleryConfig(galleryInfo);
    }

    private void saveImageMatrixInfo() {
        if (previewImage == null) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "mBackground is null");
            return;
        }
        // Without a connected device nothing is sent and the image's reference matrix is left
        // unchanged.
        DeviceInfo device = ConnectionManager.getInstance().getConnectedDevice();
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "device or id is empty");
            return;
        }
        String savedStr = previewImage.getImageMatrix().toShortString();
        DraleRiaLog.info("onlineTheme: GalleryPreviewActivity ",
            "saveImageMatrixInfo: scaleFactor = " + previewImage.getScaleFactor());
        // Makes the saved matrix the new reference, so a later isUserScaled measures only movement
        // made after this save.
        previewImage.updateMatrix(previewImage.getImageMatrix());
        MdmpDeviceManager.getInstance()
            .putData(device.getDeviceId(), "DraleRiaMatrixValues", savedStr);
        MdmpDeviceManager.getInstance()
            .putData(device.getDeviceId(), "DraleRiaScaleFactor",
                String.valueOf(previewImage.getScaleFactor()));
    }

    /**
     * Each early exit still returns to the gallery. isSaving is set only after the output stream
     * opens, and the PNG is flushed before the config is pointed at it. On an exception both flags
     * are cleared and the activity stays open, so the user can try again.
     */
    private void saveScaledPic(Bitmap bitmap) {
        if (isSaving.get() || bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "mIsSaving or bitmap is null");
            runOnUiThread(this::returnToGalleryMain);
            return;
        }
        String customPath = CustomGalleryFiles.getCustomPath(previewPath);
        if (TextUtils.isEmpty(customPath)) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "saveScaledPic customPath is null");
            runOnUiThread(this::returnToGalleryMain);
            return;
        }
        File bitmapFile = new File(customPath);
        try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
            isSaving.set(true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            saveCustomGallery(customPath);
            saveImageMatrixInfo();
            // Syncs the finished file to storage after the config and the device data are updated.
            FileUtils.syncFile(customPath);
        } catch (SecurityException | IOException e) {
            DraleRiaLog.error("onlineTheme: GalleryPreviewActivity ", "saveScaledPic Exception.");
            isSaving.set(false);
            isSaveRequested.set(false);
            return;
        }
        isSaving.set(false);
        runOnUiThread(this::returnToGalleryMain);
    }

    private void returnToGalleryMain() {
        // The extras select the car themes list at position 0; finish removes the preview from the
        // back stack.
        Intent galleryIntent = new Intent(this, GalleryMainActivity.class);
        galleryIntent.putExtra("gallery_type", "carThemes");
        galleryIntent.putExtra("gallery_position", 0);
        AppContextHolder.startActivity(this, galleryIntent);
        finish();
    }

    private void initView() {
        initBottomButtons();
        backgroundView = findViewById(R.id.preview_background);
        previewImage = findViewById(R.id.bg_preview);
        previewImage.setOnTouchListener(this);
        ImageView zoomInView = findViewById(R.id.zoom_in_icon);
        zoomInView.setOnClickListener(this);
        ImageView zoomOutView = findViewById(R.id.zoom_out_icon);
        zoomOutView.setOnClickListener(this);
        int bottomBtnPadding = getDimensionPx(R.dimen.gallery_preview_zoom_icon_size);
        ViewSpacingUtil.setSize(zoomInView, bottomBtnPadding, bottomBtnPadding);
        ViewSpacingUtil.setSize(zoomOutView, bottomBtnPadding, bottomBtnPadding);
        int interval = getDimensionPx(R.dimen.gallery_preview_img_view_zoom_icon_interval);
        ViewSpacingUtil.setMargins(zoomOutView, interval, 0, 0, 0);
        zoomInView.setContentDescription(getString(R.string.gallery_preview_enlarge));
        zoomOutView.setContentDescription(getString(R.string.gallery_preview_reduce));
        // Half the icon size is passed as the focus highlight value for each zoom icon.
        setFocusBackground(zoomInView, zoomInView, bottomBtnPadding / 2);
        setFocusBackground(zoomOutView, zoomOutView, bottomBtnPadding / 2);
        saveButton = findViewById(R.id.preview_bottom_save);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getDimensionValue(com.huawei.uikit.hwtoast.R.dimen.emui_text_size_body2));
        saveButton.setNextFocusLeftId(R.id.preview_bottom_apply);
        ViewSpacingUtil.setSize(saveButton,
            getDimensionPx(R.dimen.hwbutton_emui_textonly_btnpadding),
            bottomBtnPadding);
        ViewSpacingUtil.setMargins(saveButton,
            getDimensionPx(R.dimen.gallery_preview_bottom_save_btn_rightspacing), 0, 0, 0);
        saveButton.setOnClickListener(this);
        saveButton.setContentDescription(getString(R.string.gallery_preview_save));
        bottomBar = findViewById(R.id.bottom_bar_layout);
        int tipsIconSize = getDimensionPx(R.dimen.margin_l_xl);
        ViewSpacingUtil.setSize(findViewById(R.id.iv_preview_trial_tips_icon),
            tipsIconSize, tipsIconSize);
        // focusDark picks the dark bar background and secondary text color; otherwise the light
        // sub-background and text colors are used.
        bottomBar.setBackgroundColor(getColor(focusDark
                ? R.color.gallery_preview_bg_tips_dark : com.huawei.uikit.hwtoast.R.color.emui_color_subbg));
        ((TextView) findViewById(R.id.tv_preview_trial_tips))
            .setTextColor(getColor(focusDark ? com.huawei.uikit.hwtoast.R.color.emui_color_text_secondary_dark
                : com.huawei.uikit.hwtoast.R.color.emui_color_text_secondary));
    }

    @Override
    public void onBackPressed() {
        // Leaves directly when a save is under way or this picture is already the stored
        // thumbnail. Otherwise, including when there is no config at all, the original file is
        // applied in the background before leaving.
        GalleryConfigInfo galleryInfo = GalleryManager.getInstance().getGalleryConfig();
        if (galleryInfo != null && (isSaveRequested.get()
            || TextUtils.equals(previewPath, galleryInfo.getThumbnailUrl()))) {
            returnToGalleryMain();
            return;
        }
        // First pick: apply the picture without a scaled copy
        DraleRiaLog.info("onlineTheme: GalleryPreviewActivity ", "onBackPressed first pick");
        BackgroundExecutor.getInstance().execute(this::applyCustomGallery);
    }

    @Override
    public void onClick(View view) {
        if (view == null || previewImage == null) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "view or mBackground is null");
            return;
        }
        int id = view.getId();
        if (id == R.id.preview_bottom_save) {
            if (GalleryManager.getInstance().isFastDoubleClick()) {
                DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "is fast double click save");
                return;
            } else if (!previewImage.isUserScaled() || previewImage.getScaledPic() == null) {
                DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "pic is not scaled or null");
                onBackPressed();
                return;
            } else {
                // Set before the save is queued so a back press during the write leaves without
                // applying the unscaled file.
                isSaveRequested.set(true);
                BackgroundExecutor.getInstance().execute(this::saveScaledPicture);
                BdReporter.reportGalleryClick(CarApplication.getInstance(), "GalleryCustom", 4);
            }
        } else if (id == R.id.zoom_in_icon) {
            previewImage.zoomMatrix(true);
        } else if (id == R.id.zoom_out_icon) {
            previewImage.zoomMatrix(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_preview);
        // A missing path closes the activity before any view is built.
        previewPath = IntentWrapperUtils.getStringExtra(getIntent(), "path");
        focusDark = IntentWrapperUtils.getBooleanExtra(getIntent(), "focusDark", false);
        if (TextUtils.isEmpty(previewPath)) {
            DraleRiaLog.warn("onlineTheme: GalleryPreviewActivity ", "onCreate error mPreviewPath is null");
            finish();
            return;
        }
        // Must come before initView, because initBottomButtons tints with the main color of this
        // bitmap.
        bitmapHolder.setBitmap(BitmapFactory.decodeFile(previewPath));
        initView();
        loadPreview(previewPath);
        // Registers for locale and theme callbacks; onDestroy unregisters.
        ConfigChangeRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigChangeRegistry.getInstance().unregister(this);
        isSaveRequested.set(false);
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info("onlineTheme: GalleryPreviewActivity ", "onLanguageChange");
        applyTheme();
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        // isDarkMode is inherited; the theme is re-applied only when the mode really changes.
        if (isDarkMode != isDark) {
            isDarkMode = isDark;
            applyTheme();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns the activity's onTouchEvent result; when that is false, Android still passes the
        // event to the image view's own onTouchEvent, which drives the zoom gestures.
        return super.onTouchEvent(motionEvent);
    }

    private LinearLayout getBottomBar() {
        return bottomBar;
    }
}
