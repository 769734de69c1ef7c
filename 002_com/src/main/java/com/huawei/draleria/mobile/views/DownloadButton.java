/*
 * Shows an app's download and install progress on a progress button and launches the app once it
 * is installed. A caller sets an AppGalleryInfo with setAppInfo, may pick the style with
 * setButtonBackgroundDrawable, and then calls refreshState. refreshState reads status and progress
 * from that info and either posts a handler or sets the install state directly. Each handler maps
 * a code to one state setter, which resets or advances the progress, writes the label and
 * accessibility text on the percentage view, and may record a state code. startApp starts the
 * package directly, or for split-screen apps behind a mask whose callback enters split-screen
 * mode.
 */
package com.huawei.draleria.mobile.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import appgallery.AppGalleryInfo;
import app.display2.AppGalleryUtils;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;
import com.huawei.uikit.hwprogressbutton.widget.HwProgressButton;

import drivemode2.DriveModeContext;

import java.util.Arrays;
import java.util.List;

import mobile.app.MobileAppUtils;
import app.mobile.MobileCommonManager;

import splitscreen.AutoSplitScreenModeManager;
import id.SplitStartHelper;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

public class DownloadButton extends HwProgressButton {
    /**
     * Null until setAppInfo gets a non-null value; refreshState returns early while it is null,
     * and the state setters read the app name from it.
     */
    private AppGalleryInfo appInfo;
    /**
     * Set by setButtonBackgroundDrawable and read on every later label recolor, so drawables and
     * colors come from the same resource set.
     */
    private boolean isEmuiStyle;
    private String packageName;
    /**
     * Progress last shown in the pause state; the next pause adds only the difference from it, and
     * resetUpdate zeroes it together with the bar.
     */
    private int pauseProgress;
    private int state;

    public DownloadButton(@NonNull Context context) {
        this(context, null);
    }

    public DownloadButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(@NonNull Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
    }

    private boolean hasProgressViews() {
        // True only when the progress bar, its drawable and the percentage label all exist, so the
        // alpha helpers do nothing instead of failing when any is missing.
        return !(getProgressBar() == null || getProgressBar().getProgressDrawable() == null || getPercentage() == null);
    }

    private void resetProgressAlpha() {
        if (hasProgressViews()) {
            getProgressBar().getProgressDrawable().setAlpha(255);
            getPercentage().setAlpha(1.0f);
        }
    }

    private void setDisabledAlpha() {
        if (hasProgressViews()) {
            getProgressBar().getProgressDrawable().setAlpha(255);
            // The bar drawable stays fully opaque; only the label is dimmed, to 38 percent.
            getPercentage().setAlpha(0.38f);
        }
    }

    /**
     * Maps a status code to a setter: 0 waiting, 3 install, 4 or 7 downloading, 5 or 8
     * refreshInstallState, 6 pause at the given progress, and any other value, negatives included,
     * retry. Only the pause branch uses progress.
     */
    private void handleStateWithProgress(int status, int progress) {
        if (status != 0) {
            if (status == 3) {
                setInstallState();
                return;
            } else if (status != 4 && status != 7) {
                if (status != 5 && status != 8) {
                    if (status == 6) {
                        setPauseState(progress);
                        return;
                    } else {
                        setRetryState();
                        return;
                    }
                }
                refreshInstallState();
                return;
            } else {
                setDownloadingState();
                return;
            }
        }
        setWaitingState();
    }

    /**
     * 0 and 1 give the downloading state, 2 the installed state, and every other value goes
     * through refreshInstallState.
     */
    private void handleStateCode(int state) {
        if (state == 0 || state == 1) {
            setDownloadingState();
        } else if (state != 2) {
            refreshInstallState();
        } else {
            setInstalledState();
        }
    }

    @Override
    public int getState() {
        return this.state;
    }

    /**
     * Chooses the label from the device: install when the package is absent, update when it is
     * present but AppGalleryUtils does not report it as the new version, otherwise the installed
     * state. Only that last branch calls setState, so the first two leave getState unchanged.
     */
    private void setInstallState() {
        resetUpdate();
        setEnabled(true);
        resetProgressAlpha();
        if (!MobileAppUtils.checkAppExist(this.packageName)) {
            DraleRiaLog.d("DownloadButton ", "set button to install status");
            String text = getContext().getString(R.string.app_center_install);
            setText(text);
            setContentDescription(text + this.appInfo.getmName());
        } else if (!AppGalleryUtils.isApkNewVersion(this.packageName)) {
            DraleRiaLog.d("DownloadButton ", "set button to update status");
            String text = getContext().getString(R.string.app_center_update);
            setText(text);
            setContentDescription(text + this.appInfo.getmName());
        } else {
            setInstalledState();
        }
    }

    private void refreshInstallState() {
        setInstallState();
        resetProgressAlpha();
    }

    @Override
    public void resetUpdate() {
        // Zeroed along with the bar so a later setPauseState measures its increment from an empty
        // bar.
        this.pauseProgress = 0;
        setProgress(0);
        super.resetUpdate();
    }

    private void setDownloadingState() {
        resetUpdate();
        setDisabledAlpha();
        setText(getContext().getString(R.string.app_center_download_downloading));
        setState(4);
    }

    private void setPauseState(int progress) {
        // Advances the bar by the difference only: with pauseProgress 30 and progress 45 it adds
        // 15, landing on 45; a progress of 20 would pass -10.
        incrementProgressBy(progress - this.pauseProgress);
        this.pauseProgress = progress;
        setText(getContext().getString(R.string.app_center_download_pause));
        setContentDescription(getContext().getString(R.string.app_center_download_pause_des) + this.appInfo.getmName());
        setState(2);
    }

    /**
     * Like setWaitingState, this does not call setState, so getState keeps its earlier value.
     */
    private void setRetryState() {
        resetUpdate();
        int colorId = isEmuiStyle ? R.color.emui_accent : R.color.hos_functional_red;
        getPercentage().setTextColor(getContext().getColor(colorId));
        setContentDescription(getContext().getString(R.string.app_center_download_failed) + this.appInfo.getmName());
        setText(getContext().getString(R.string.app_center_download_failed_btn));
    }

    private void setWaitingState() {
        resetUpdate();
        int colorId = isEmuiStyle ? R.color.emui_accent : R.color.hos_functional_red;
        getPercentage().setTextColor(getContext().getColor(colorId));
        setContentDescription(getContext().getString(R.string.app_center_download_waiting) + this.appInfo.getmName());
        setText(getContext().getString(R.string.app_center_download_waiting));
    }

    private void setInstalledState() {
        setEnabled(true);
        resetUpdate();
        setText(getContext().getString(R.string.skill_open_btn));
        setContentDescription(this.appInfo.getmName());
        resetProgressAlpha();
        setState(3);
    }

    public void startApp() {
        Context context = getContext();
        // The lists are read on each call; a match makes this package the drive-mode default
        // before launching, even when no launch intent is found afterwards.
        List<String> drivingNavs = Arrays.asList(context.getResources().getStringArray(R.array.config_support_drive_apps));
        if (drivingNavs.contains(this.packageName)) {
            MobileCommonManager.setDriveModeDefaultNavigation(this.packageName);
        }
        List<String> drivingMedias = Arrays.asList(context.getResources().getStringArray(R.array.config_support_drive_media_apps));
        if (drivingMedias.contains(this.packageName)) {
            MobileCommonManager.setDriveModeDefaultMedia(this.packageName);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(this.packageName);
        // getLaunchIntentForPackage returns null when the package has no launcher entry, so
        // nothing is started.
        if (intent == null) {
            DraleRiaLog.w("DownloadButton ", "launch intent is null");
            return;
        }
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final AutoSplitScreenModeManager splitManager = AutoSplitScreenModeManager.getInstance();
        DriveConstant.DriveState driveState;
        // Coming from the download-app state selects the app split state; any other current state
        // selects the card split state.
        if (DriveModeContext.getInstance().getDriveState() == DriveConstant.DriveState.DOWNLOAD_APP_STATE) {
            driveState = DriveConstant.DriveState.APP_SPLIT_STATE;
        } else {
            driveState = DriveConstant.DriveState.CARD_SPLIT_STATE;
        }
        Drawable appIcon = MobileAppUtils.getAppIcon(this.packageName).orElse(null);
        // Split-screen apps are not started directly: the drive state is switched, the mask is
        // shown with the icon, which may be null, and its callback enters split-screen mode with
        // the prepared intent; the package is then recorded as recent.
        if (PhoneWhiteConfigManager.getInstance().isSplitScreenApp(this.packageName)) {
            SplitStartHelper.getInstance().updateLaunchTypeAsync(this.packageName);
            DriveModeContext.getInstance().setCurrentState(driveState);
            final DriveConstant.DriveState newDriveState = driveState;
            MaskViewManager.getInstance().showMask(appIcon,
                    () -> startSplitScreen(splitManager, context, intent, newDriveState),
                    MaskViewManager.LiveTime.MASK_TYPE_DEFAULT);
            SplitStartHelper.getInstance().setRecentPackage(this.packageName);
            return;
        }
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Runs as the mask callback and keeps this order: INIT to the drive-mode context first, then
     * the split-screen manager applies the intent with the chosen drive state.
     */
    private static void startSplitScreen(AutoSplitScreenModeManager splitManager, Context context, Intent launchIntent, DriveConstant.DriveState newDriveState) {
        DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.INIT);
        splitManager.updateSplitScreenState(context, launchIntent, newDriveState);
    }

    /**
     * The stored flag affects every later label color, so calling this before the state setters
     * keeps them in the chosen style. A drawable that does not resolve leaves the current
     * background in place.
     */
    public void setButtonBackgroundDrawable(boolean isEmuiStyle) {
        this.isEmuiStyle = isEmuiStyle;
        int resId = isEmuiStyle ? com.huawei.uikit.hwbutton.R.drawable.hwbutton_default_small_emui_drawable : R.drawable.hos_btn_default_small_drawable;
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            setProgressButtonBackgroundDrawable(drawable);
        }
        setProgressBackground();
        getPercentage().setTextColor(ContextCompat.getColor(getContext(), this.isEmuiStyle ? R.color.emui_button_text_inverse : R.color.hos_button_text_inverse));
    }

    private void setProgressBackground() {
        int resId = this.isEmuiStyle ? R.drawable.hwprogressbutton_default_stroke_emui_progress : R.drawable.hwprogressbutton_default_stroke_progress_bg;
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            setProgressBarBackgroundDrawable(drawable);
        }
    }

    /**
     * Reads status, progress and discount on the calling thread; status 1 and 2 defer to posted
     * handlers, and any other status sets the install state at once.
     */
    public void refreshState() {
        AppGalleryInfo appGalleryInfo = this.appInfo;
        if (appGalleryInfo == null) {
            return;
        }
        int state = appGalleryInfo.getStatus();
        int progress = this.appInfo.getProgress();
        int downloadProgress = this.appInfo.getDiscount();
        if (state == 1) {
            // For status 1 the progress value is what handleStateCode receives as its code.
            postStateCode(progress);
        } else if (state == 2) {
            // For status 2 the progress value becomes the status code and the discount value the
            // progress a pause would show.
            postStateWithProgress(progress, downloadProgress);
        } else {
            setInstallState();
        }
    }

    public void setAppInfo(AppGalleryInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        this.appInfo = appInfo;
        this.packageName = appInfo.getPackageName();
    }

    private void postStateWithProgress(final int state, final int progress) {
        // View.post queues the call on the UI thread, so the state change happens after the
        // current call returns.
        post(() -> handleStateWithProgress(state, progress));
    }

    private void postStateCode(final int state) {
        post(() -> handleStateCode(state));
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        this.state = state;
    }

    /**
     * Text goes to the percentage label, not the button's own text, and the call does nothing
     * without a label. Each call also resets the label color to the inverse button color of the
     * current style.
     */
    private void setText(CharSequence charSequence) {
        if (getPercentage() == null) {
            return;
        }
        getPercentage().setText(charSequence);
        getPercentage().setTextColor(ContextCompat.getColor(getContext(), this.isEmuiStyle ? R.color.emui_button_text_inverse : R.color.hos_button_text_inverse));
    }
}
