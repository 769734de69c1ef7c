/*
 * A list item that shows one app's icon, name and download progress button. Click and focus wiring
 * happens once, after inflation. setAppInfo stores the app and refreshes the icon, name and button
 * state on the main thread. onClick routes taps by view id: install or pause, show details, or
 * cancel. viewType is passed on to the button, selects the fallback icon set, and for type 1
 * restyles sizes and backgrounds. setScaleInfo scales the item and its children by one factor.
 */
package com.huawei.draleria.externalapps.appgallery.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.display2.ScaleUtils;
import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import appgallery.AppGalleryInfo;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

public class AppGalleryItemView extends LinearLayout
        implements View.OnClickListener {
    /**
     * Assumed present in the layout; initViews uses it without a null check.
     */
    private DownloadAppProgressButton progressButton;

    private ImageView iconView;

    private TextView nameView;

    /**
     * Null until setAppInfo; refreshIcon and the detail dialog read it.
     */
    private AppGalleryInfo appInfo;

    /**
     * A default spec until setScaleInfo replaces it; applyScale does nothing while the spec is
     * unscaled.
     */
    private ScaleUtils.ScaleSpec scaleInfo = new ScaleUtils.ScaleSpec();

    /**
     * 0 by default; 1 selects the map icons and the media-center styling in setViewType.
     */
    private int viewType = 0;

    public AppGalleryItemView(Context context) {
        this(context, null);
    }

    public AppGalleryItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are not looked up here, because they exist only after inflation.
     */
    public AppGalleryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child fields stay null until this runs, so setAppInfo must come after inflation for the
     * name and button to update.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * item view init button and icon
     */
    private void initViews() {
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        // Clicks on the name are not consumed by the text view itself.
        nameView.setClickable(false);
        progressButton = findViewById(R.id.download_progress_button);
        // One listener serves three sources; onClick tells them apart by id.
        progressButton.setOnClickListener(this);

        if (progressButton.getCloseButton() != null) {
            progressButton.getCloseButton().setOnClickListener(this);
        }

        findViewById(R.id.layout_name_show_detail).setOnClickListener(this);

        // Padding and max width are set only when the percentage view exists.
        if (progressButton.getPercentage() != null) {
            int paddingHorizontal =
                    getContext().getResources().getDimensionPixelSize(R.dimen.app_gallery_item_view_padding_horizontal);
            progressButton.getPercentage()
                    .setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            progressButton.setMaxWidth(
                    getResources().getDimensionPixelSize(R.dimen.app_gallery_item_view_max_width));
        }

        progressButton.setFocusedDrawable(getContext()
                .getDrawable(R.drawable.app_gallery_item_view_focused_drawable));
        // A focus outline drawn around the progress button, with radius, distance and accent color
        // from resources; it is not tied to window focus.
        HwFocusedOutlineDrawable focusDrawable = new HwFocusedOutlineDrawable(getContext(),
                null, progressButton, progressButton, true);
        focusDrawable.setOutlineRadius(getResources()
                .getDimensionPixelSize(R.dimen.app_gallery_item_view_outline_radius));
        focusDrawable.setOutlineDistance(getResources().getDimensionPixelSize(R.dimen.app_gallery_item_view_outline_distance));
        focusDrawable.setWindowFocusSensitive(false);
        focusDrawable.setOutlineColor(getContext().getColor(R.color.emui_accent));
        progressButton.setForeground(focusDrawable);

        progressButton.setProgressBarBackgroundDrawable(getContext()
                .getDrawable(R.drawable.app_gallery_item_view_progress_bar_background_drawable));
        // Gives the close button a knob-focus outline with the same radius as the progress button.
        CarKnobUtils.applyCustomFocusDrawable(getContext(), progressButton.getCloseButton(),
                getContext().getResources().getDimensionPixelSize(R.dimen.app_gallery_item_view_outline_radius),
                false, true);

        // A second outline around the whole item, with the medium car corner radius.
        HwOutlineDrawable drawable = new HwFocusedOutlineDrawable(getContext(), null, this, this, false);
        drawable.setOutlineRadius(getResources().getDimensionPixelSize(R.dimen.car_corner_radius_mediums));
        drawable.setOutlineColor(getContext().getColor(R.color.emui_accent));
        setForeground(drawable);
    }

    /**
     * Set scale info of foreground, background, icon and name
     */
    public void setScaleInfo(ScaleUtils.ScaleSpec scaleInfo) {
        // A null spec keeps the previous one. An unscaled spec is stored but applies nothing, so
        // earlier scaling stays in place.
        if (scaleInfo == null) {
            return;
        }
        this.scaleInfo = scaleInfo;
        if (this.scaleInfo.isScaled()) {
            applyScale();
        }
    }

    /**
     * Scales the item, icon, name text, button, percentage view and close icon by the same factor.
     * The percentage is scaled both as a view and as text.
     */
    private void applyScale() {
        if (!scaleInfo.isScaled()) {
            return;
        }

        float scale = scaleInfo.getScale();
        ScaleUtils.scaleView(this, scale);
        ScaleUtils.scaleView(iconView, scale);
        ScaleUtils.scaleTextAndView(nameView, scale);
        ScaleUtils.scaleView(progressButton, scale);
        ScaleUtils.scaleView(progressButton.getPercentage(), scale);
        ScaleUtils.scaleView(progressButton.getCloseButtonIcon(), scale);
        ScaleUtils.scaleHwTextView(progressButton.getPercentage(), scale);
    }

    /**
     * set app's information
     */
    public void setAppInfo(AppGalleryInfo appInfo) {
        // A null info is ignored and the previous info stays shown.
        if (appInfo == null) {
            DraleRiaLog.w("AppGalleryItemView ", "appInfo is null or presenter is null");
            return;
        }
        this.appInfo = appInfo;
        // updateViews runs on the main thread, so setAppInfo may be called from any thread.
        TaskExecutor.runOnMainThread(this::updateViews);
    }

    /**
     * refresh icon, name and progress button with app info
     */
    private void updateViews() {
        // The icon is set first, then the name, then the button gets the info and recomputes its
        // state.
        refreshIcon();
        if (nameView != null) {
            nameView.setText(appInfo.getmName());
        }
        if (progressButton != null) {
            progressButton.setAppInfo(appInfo);
            progressButton.refreshAppState();
        }
    }

    /**
     * refresh icon to show
     */
    public void refreshIcon() {
        // Expects appInfo to have been set by setAppInfo. A drawable carried by the info always
        // wins over the fallbacks below.
        if (iconView == null) {
            return;
        }
        Drawable drawable = appInfo.getmIcon();
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
            return;
        }
        // For type 1, only two package names get bundled map icons. Any other package leaves
        // drawable null, which clears the image.
        if (viewType == 1) {
            String pkgName = appInfo.getPackageName();
            switch (pkgName) {
                case "com.autonavi.minimap":
                    drawable = getContext().getDrawable(R.mipmap.app_gallery_item_map_icon_2);
                    break;
                case "com.baidu.BaiduMap":
                    drawable = getContext().getDrawable(R.mipmap.app_gallery_item_map_icon);
                    break;
                default:
                    //do nothing;
            }
        } else {
            // Other view types use a generic icon chosen by dark or light theme.
            if (ThemeConfigManager.getInstance().isDarkMode()) {
                drawable = getContext().getDrawable(R.drawable.more_app_manager_icon_id);
            } else {
                drawable = getContext().getDrawable(R.drawable.more_app_manager_icon_id_2);
            }
        }
        iconView.setImageDrawable(drawable);
    }

    /**
     * refresh view
     */
    public void refreshProgress() {
        // Only the button's state is refreshed; the icon and name stay as they are.
        if (progressButton == null) {
            return;
        }
        progressButton.refreshAppState();
    }

    /**
     * item clicked event
     */
    @Override
    public void onClick(View v) {
        // The download button toggles install or pause, the name area opens details, and the close
        // button cancels the download.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.download_progress_button) {
            progressButton.handleInstallClick();
        } else if (id == R.id.layout_name_show_detail) {
            showAppDetail();
        } else if (id == R.id.close_download_app_progress) {
            progressButton.cancelDownload2();
        }
    }

    /**
     * creat app detail and show
     */
    private void showAppDetail() {
        // Shows the local detail dialog first, then starts the app market's detail screen for this
        // package in a new, cleared task.
        if (appInfo == null) {
            DraleRiaLog.w("AppGalleryItemView ", "showAppDetail failed, AppGalleryInfo is null");
            return;
        }
        showDetailDialog();
        Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
        intent.setPackage("com.huawei.appmarket");
        intent.putExtra("APP_PACKAGENAME", appInfo.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * The dialog tag is the prefix plus the package name, so each app gets its own key. The
     * callback unregisters by the tag it receives.
     */
    private void showDetailDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
                CarApplication.getAppContext().getString(R.string.app_gallery_item_view_string));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                CarApplication.getAppContext().getString(R.string.app_gallery_item_view_string_2));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        DialogWindowManager.DialogCallback dialogCallback = new DialogWindowManager.DialogCallback() {
            @Override
            public void onDialogDismiss(String buttonType, boolean isTimeOut, String tag) {
                DialogWindowManager.getInstance().unregisterCallback(tag);
            }
        };
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
            "show_app_gallery_detail"
                + appInfo.getPackageName());
        DialogWindowManager.getInstance().showViewWithBundle("show_app_gallery_detail"
                + appInfo.getPackageName(), bundle);
    }

    /**
     * set progressButton is focusable
     */
    public void setProgressButtonFocusable(boolean isFocus) {
        // Ignored when called before inflation.
        if (progressButton != null) {
            progressButton.setFocusable(isFocus);
        }
    }

    /**
     * if downloading restart downloading then call pause
     */
    public void pauseDownload() {
        // Performs the same action as tapping the button, so the result depends on the button's
        // current state.
        if (progressButton != null) {
            progressButton.handleInstallClick();
        }
    }

    /**
     * set viewType to adjust display
     *
     * @param viewType new viewtype
     */
    public void setViewType(int viewType) {
        // Returning early on an unchanged type means the styling below runs once per change.
        // Moving away from type 1 keeps the type-1 background and sizes, since nothing here resets
        // them.
        if (viewType == this.viewType) {
            return;
        }
        this.viewType = viewType;
        // The button hears about every type change, not only changes to type 1.
        if (progressButton != null) {
            progressButton.setViewType(viewType);
        }
        // only fit media center viewType
        if (this.viewType != 1) {
            return;
        }
        //set background to transparent and set text size, set progressButton drawable
        this.setBackground(getResources().getDrawable(R.drawable.app_gallery_item_view_background));
        // The name size comes from a pixel dimension, so COMPLEX_UNIT_PX applies it as-is.
        if (nameView != null) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.app_gallery_item_view_dimen));
        }
        // Sets the percentage text size, the minimum button width and the button background, all
        // for type 1.
        if (progressButton != null) {
            if (progressButton.getPercentage() != null) {
                progressButton.getPercentage().setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.emui_text_size_body3));
            }
            progressButton.setMinimumWidth(getResources()
                    .getDimensionPixelSize(R.dimen.app_gallery_item_view_minimum_width));
            progressButton.setProgressButtonBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.app_gallery_item_view_progress_button_background_drawable));
        }
    }
}
