/*
 * Shows a progress button for one app offered for download, and turns taps into download, pause,
 * resume, open or gallery-launch actions. setAppInfo must be called first: it stores the record
 * and package name that refreshAppState, the labels and the click handlers read. refreshAppState
 * maps the record's status and progress codes onto visual states, and these updates are posted to
 * the UI thread. handleInstallClick routes on the locally tracked state (set here to 2 paused, 3
 * open and 4 downloading, and 0 at start). Before a start or resume it may chain the no-network,
 * install-on-phone and no-Wi-Fi dialogs, and their shared callback carries the flow forward; each
 * dialog tag carries a per-instance suffix so detaching removes only this button's dialogs.
 */
package com.huawei.draleria.externalapps.appgallery.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.bdreport.ExternalAppsReportHelper;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.appgallery.controll.AppGalleryViewManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.views.CarHwProgressButton;
import com.huawei.uikit.car.hwbutton.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import appgallery.AppGalleryInfo;

import app.display2.AppGalleryUtils;
import app.display6.CarDisplayUtils;
import app.cardata.CarDataChannelManager;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.exception.CarChannelNotFoundException;

import proxy.CommonFeatureProxy;

import java.text.NumberFormat;
import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * App gallery 场景下下载进度按钮组件
 **/
public class DownloadAppProgressButton extends CarHwProgressButton {
    /**
     * Shared by all four dialogs; created on first use and registered under each dialog's tag
     * before that dialog is shown.
     */
    private DialogWindowManager.DialogCallback dialogCallback = null;

    /**
     * Suffix appended to every dialog tag so dialogs raised by different buttons stay apart and
     * cleanup on detach touches only this button's dialogs.
     */
    private int instanceId;

    /**
     * Stays null until setAppInfo receives a non-null record; while null, refreshAppState does
     * nothing.
     */
    private AppGalleryInfo appInfo;

    /**
     * Copied from the record in setAppInfo; the download, pause, resume and cancel calls return
     * early when it is empty.
     */
    private String packageName;

    /**
     * Mirror of the last value passed to setState, read back by getState; it starts at 0, which
     * the click path treats as not yet downloaded.
     */
    private int currentState;

    // 视图类型：0 为普通按钮，1 为地图卡片，其他值跳转应用市场页面
    private int viewType = 0;

    /**
     * Progress last applied to the bar, used to turn absolute amounts into increments for
     * incrementProgressBy.
     */
    private int downloadProgress;

    public DownloadAppProgressButton(@NonNull Context context) {
        this(context, null);
    }

    public DownloadAppProgressButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadAppProgressButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Taken once so every tag built later uses the same suffix.
        instanceId = hashCode();
        // Gives the inherited close button a fixed id.
        getCloseButton().setId(R.id.close_download_app_progress);
    }

    /**
     * 刷新 app 的状态
     **/
    public void refreshAppState() {
        // Without a record there is nothing to show, so the button keeps its current look.
        if (appInfo == null) {
            return;
        }
        int status = appInfo.getStatus();
        int progress = appInfo.getProgress();
        int discount = appInfo.getDiscount();
        // Status 1 passes the progress value to applyProgressStatus (0 or 1 downloading, 2 open,
        // anything else failed); status 2 uses progress as a download-state code and discount as
        // the amount; any other status resets to the install, update or open label.
        if (status == 1) {
            postProgressUpdate(progress);
        } else if (status == 2) {
            refreshDownloadStatus(progress, discount);
        } else {
            showInitialState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both the callback registrations and any visible dialog for all four tags are dropped, so
        // no dialog outlives the button or calls back into a detached view.
        DialogWindowManager.getInstance().unregisterCallback("download no network" + instanceId);
        DialogWindowManager.getInstance().unregisterCallback("download without wifi" + instanceId);
        DialogWindowManager.getInstance().unregisterCallback("install on phone" + instanceId);
        DialogWindowManager.getInstance().unregisterCallback("cannot open during driving" + instanceId);
        DialogWindowManager.getInstance().removeView("download no network" + instanceId);
        DialogWindowManager.getInstance().removeView("download without wifi" + instanceId);
        DialogWindowManager.getInstance().removeView("install on phone" + instanceId);
        DialogWindowManager.getInstance().removeView("cannot open during driving" + instanceId);
    }

    /**
     * Decides what a tap does when the state is neither open nor 1; start and resume happen only
     * for states 0 and 2, so other states get at most the gallery launch or the no-network dialog.
     */
    private void handleInstallState(int state) {
        // View types other than 0 and 1 open the app gallery page instead of downloading in place.
        if (viewType != 0 && viewType != 1) {
            launchAppGallery();
            return;
        }
        Context context = getContext();
        // With no network the flow stops at this dialog and none of the later prompts appear.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(context)) {
            showNoNetworkDialog();
            return;
        }
        // Saved only when the install-on-phone dialog is confirmed; the false default makes that
        // prompt appear on the first start or resume.
        boolean isChecked = DraleRiaSettings.getInstance().getBoolean("AppGalleryInstallOnPhoneChecked", false);
        // The install-on-phone prompt comes before the Wi-Fi prompt, and its confirm handler
        // re-checks Wi-Fi itself, so the user can meet both prompts in turn.
        if ((state == 0 || state == 2) && !isChecked) {
            showInstallOnPhoneDialog();
        } else if (!CommonFeatureProxy.getInstance().isWifiConnected(context)
            && (state == 0 || state == 2)) {
            showDownloadWithoutWifiDialog();
        } else if (state == 0) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "handleInstall, downloadApp: " + packageName);
            startDownload2();
        } else if (state == 2) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "handleInstall, resumeDownloadApp: " + packageName);
            resumeDownload2();
        }
    }

    /**
     * Keeps downloadProgress in step with the bar so the next increment in setDownloadState is
     * measured from 0.
     */
    public void resetProgress() {
        downloadProgress = 0;
        setProgress(downloadProgress);
        super.resetUpdate();
    }

    /**
     * Reports the cancel, then asks the view manager to cancel the download for this package.
     */
    public void cancelDownload2() {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ExternalAppsReportHelper.reportControlEvent(ExternalAppsReportHelper.ControlType.CANCEL, packageName);
        AppGalleryViewManager.getInstance().cancelDownload(packageName);
    }

    /**
     * Routes a tap. Example: an installed, up-to-date app whose button still holds state 0 is only
     * relabelled to open by the first branch; a second tap, now with state 3, launches it.
     */
    public void handleInstallClick() {
        int state = getState();
        DraleRiaLog.debug("DownloadAppProgressButton ", "handleInstall, packageName: " + packageName + "state: " + state);
        // The state != 3 guard lets an already-open button fall through to openApp.
        if (CommonUtil.hasLauncherActivityExists(packageName) && AppGalleryUtils.isApkNewVersion(packageName)
            && state != 3) {
            showOpenState();
        } else if (state == 3) {
            openApp();
        } else if (state == 1) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "handleInstall, pauseDownloadApp: " + packageName);
            pauseDownload2();
        } else {
            handleInstallState(state);
        }
    }

    private void startDownload2() {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Reports the control event before asking the view manager to start the download.
        ExternalAppsReportHelper.reportControlEvent(ExternalAppsReportHelper.ControlType.DOWNLAOD, packageName);
        AppGalleryViewManager.getInstance().startDownload(packageName);
    }

    /**
     * Used for view types other than 0 and 1; hands the package name to the gallery activity as an
     * extra instead of downloading in place.
     */
    private void launchAppGallery() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.draleria",
            "com.huawei.draleria.externalapps.appgallery.AppGalleryActivity"));
        // Lets the start work when the view's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DOWNLOAD_PACKAGE_NAME", packageName);
        CarDisplayUtils.startActivitySafely(getContext(), intent);
    }

    /**
     * The visual change is queued on the UI thread while the close-button refresh runs now;
     * refreshCloseView posts its own layout work.
     */
    private void refreshDownloadStatus(int progress, int status) {
        post(() -> dispatchDownloadStatus(progress, status));
        refreshCloseView(progress);
    }

    private void postProgressUpdate(int status) {
        post(() -> applyProgressStatus(status));
    }

    /**
     * Selects on a code: 3 resets, 4 and 7 show downloading, 5 and 8 show failure, 6 pauses at the
     * amount, and any other code counts as active progress. Example: code 2 with amount 45 moves
     * the bar to 45.
     */
    private void dispatchDownloadStatus(int progress, int status) {
        switch (progress) {
            case 3:
                showInitialState();
                break;
            case 4:
            case 7:
                showDownloadingState();
                break;
            case 5:
            case 8:
                showFailedState();
                break;
            case 6:
                setPauseState(status);
                break;
            default:
                setDownloadState(status);
                break;
        }
    }

    private void applyProgressStatus(int status) {
        if (status == 0 || status == 1) {
            showDownloadingState();
        } else if (status == 2) {
            showOpenState();
        } else {
            showFailedState();
        }
    }

    /**
     * Shows the close button only for code 6, the same code that pauses; every other code hides it
     * and restores centred text.
     */
    private void refreshCloseView(int state) {
        DraleRiaLog.debug("DownloadAppProgressButton ", "refreshCloseView status: " + state);
        HwTextView textView = getPercentage();
        RelativeLayout closeButton = getCloseButton();
        if (textView == null || closeButton == null) {
            return;
        }
        ConstraintLayout.LayoutParams normalParams = getNormalParams();
        if (state == 6) {
            closeButton.setVisibility(VISIBLE);
            // Deferred to a later UI-thread pass, where the button's width and height are read.
            post(() -> layoutPercentageText(textView, normalParams));
        } else {
            hideCloseButton();
        }
    }

    private void layoutPercentageText(HwTextView createdTextView, ConstraintLayout.LayoutParams params) {
        float textWidth = createdTextView.getPaint().measureText(String.valueOf(createdTextView.getText()));
        // Space the close button needs: the view height minus a fixed dimension.
        int closeSizeAndMargin = this.getHeight() - getContext().getResources().getDimensionPixelSize(
            R.dimen.mask_frame_layout_dimen_2);
        // 文字与关闭按钮重叠时，改为靠起始边排列
        if ((this.getWidth() - textWidth) / 2 < closeSizeAndMargin) {
            params.setMarginEnd(closeSizeAndMargin);
            createdTextView.setGravity(Gravity.START | Gravity.CENTER);
            int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            // Puts the start padding on the left in left-to-right locales and on the right in
            // right-to-left ones.
            boolean isRtl = direction == LAYOUT_DIRECTION_RTL;
            createdTextView.setPadding(isRtl ? 0 : this.getContext().getResources().getDimensionPixelSize(
                R.dimen.more_app_list_activity_dimen), 0, isRtl ? this.getContext().getResources()
                .getDimensionPixelSize(R.dimen.more_app_list_activity_dimen) : 0, 0);
        }
        // Applied in both branches, so fresh parent-matching params replace any margin set by an
        // earlier layout.
        createdTextView.setLayoutParams(params);
    }

    private void hideCloseButton() {
        post(() -> resetPercentageView());
    }

    /**
     * Undoes layoutPercentageText: hides the close button, restores equal horizontal padding,
     * full-parent params and centred gravity.
     */
    private void resetPercentageView() {
        HwTextView textView = getPercentage();
        RelativeLayout closeButton = getCloseButton();
        if (textView == null || closeButton == null) {
            return;
        }
        closeButton.setVisibility(GONE);
        ConstraintLayout.LayoutParams normalParams = getNormalParams();
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.app_gallery_item_view_padding_horizontal);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(normalParams);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds new params on each call, with all four edges tied to the parent so the text fills and
     * centres in the button; callers may change them freely.
     */
    private ConstraintLayout.LayoutParams getNormalParams() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        return params;
    }

    /**
     * Builds the titled install-on-phone dialog with a checkbox checked by default and an
     * emphasized left button; onInstallOnPhoneDialogResult treats left as confirm.
     */
    private Bundle buildInstallOnPhoneDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", true);
        bundle.putString("draleria.media.bundle.DIALOG_TITLE",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_11));
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TEXT",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_5));
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_10));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_3));
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.recommend_connect_car_fragment_string_2));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TYPE", "checkboxDefaultCheck");
        return bundle;
    }

    private void showInstallOnPhoneDialog() {
        Bundle bundle = buildInstallOnPhoneDialogBundle();
        // The callback is created once and reused for every dialog tag.
        if (dialogCallback == null) {
            createDialogCallback();
        }
        DialogWindowManager.getInstance()
            .registerCallback(dialogCallback, "install on phone" + instanceId);
        DialogWindowManager.getInstance().showViewWithBundle(
            "install on phone" + instanceId, bundle);
    }

    private void showDownloadWithoutWifiDialog() {
        Bundle bundle = new Bundle();
        // Reads the size from the record, so setAppInfo must have been called.
        double apkSize = appInfo.getSizeInMB();
        // Locale-dependent separators and at most one fraction digit: 12.345 becomes 12.3 MB, and
        // 12.0 becomes 12 MB.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        String downLoadSize = numberFormat.format(apkSize) + " MB";
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", CarApplication.getAppContext()
            .getString(R.string.download_app_progress_button_string_8, downLoadSize));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_6));
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_7));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");
        if (dialogCallback == null) {
            createDialogCallback();
        }
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                "download without wifi" + instanceId);
        DialogWindowManager.getInstance().showViewWithBundle(
                "download without wifi" + instanceId, bundle);
    }

    /**
     * Single-button dialog with no title; on dismissal the callback only unregisters it, since it
     * acts only on the install-on-phone and Wi-Fi tags.
     */
    private void showNoNetworkDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", CarApplication.getAppContext()
            .getString(R.string.download_app_progress_button_string_12));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.app_gallery_item_view_string_2));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        if (dialogCallback == null) {
            createDialogCallback();
        }
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                "download no network" + instanceId);
        DialogWindowManager.getInstance().showViewWithBundle("download no network" +
                instanceId, bundle);
    }

    /**
     * Shown when a park-only app is opened in the blocked driving mode; a timer counts its single
     * button down and closes it after ten seconds.
     */
    private void showDrivingDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", CarApplication.getAppContext()
            .getString(R.string.download_app_progress_button_string_4));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.app_gallery_item_view_string_2));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        if (dialogCallback == null) {
            createDialogCallback();
        }
        // The timer keeps the dialog tag so it can check that this dialog is still the one on
        // screen.
        CountDownTimer timer = new DrivingDialogTimer(
            "cannot open during driving" + instanceId);
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                "cannot open during driving" + instanceId);
        DialogWindowManager.getInstance().showViewWithBundle("cannot open during driving"
            + instanceId, bundle);
        // Started after the dialog is shown, so the first tick finds it current.
        timer.start();
    }

    /**
     * Dispatches on the tag passed back on dismissal; every dismissal unregisters that tag, which
     * is why each show registers again first.
     */
    private void createDialogCallback() {
        dialogCallback = new DialogWindowManager.DialogCallback() {
            @Override
            public void onDialogDismiss(String mode, boolean isChecked, String tag) {
                if (TextUtils.equals(tag, "install on phone" + instanceId)) {
                    onInstallOnPhoneDialogResult(mode, isChecked);
                }
                if (TextUtils.equals(tag, "download without wifi" + instanceId)) {
                    onDownloadDialogResult(mode);
                }
                DialogWindowManager.getInstance().unregisterCallback(tag);
            }
        };
    }

    /**
     * Left confirms and starts or resumes, depending on the state at dismissal; right declines
     * and, for map-card buttons, opens the card instead; any other mode does nothing.
     */
    private void onDownloadDialogResult(String mode) {
        if ("left".equals(mode)) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "download confirm" + appInfo.getmName());
            int progressState = getState();
            if (progressState == 0) {
                startDownload2();
            } else if (progressState == 2) {
                resumeDownload2();
            }
        }
        if ("right".equals(mode)) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "download cancel" + appInfo.getmName());
            showOpenCardIfNeeded();
        }
    }

    /**
     * Confirm stores the checkbox choice, so after a checked confirm this prompt is skipped on
     * later taps; Wi-Fi is then checked again before starting or resuming. Cancel only logs.
     */
    private void onInstallOnPhoneDialogResult(String mode, boolean isChecked) {
        if ("left".equals(mode)) {
            DraleRiaSettings.getInstance().putBoolean("AppGalleryInstallOnPhoneChecked", isChecked);
            DraleRiaLog.debug("DownloadAppProgressButton ", "Install on phone confirm");
            int progressState = getState();
            if (!CommonFeatureProxy.getInstance().isWifiConnected(getContext()) && (progressState == 0
                || progressState == 2)) {
                showDownloadWithoutWifiDialog();
            } else if (progressState == 2) {
                resumeDownload2();
            } else if (progressState == 0) {
                startDownload2();
            }
        }

        if ("right".equals(mode)) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "Install on phone cancel");
        }
    }

    /**
     * Resets the bar and sets state 3 so the next tap opens the app.
     */
    private void showOpenState() {
        setEnabled(true);
        resetProgress();
        setText(CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_13));
        setContentDescription(appInfo.getmName());
        showNormalAlpha();
        setState(3);
        hideCloseButton();
    }

    private void openApp() {
        // This local record from the default-app manager hides the field of the same name; for an
        // unknown package the method does nothing.
        AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(packageName).orElse(null);
        if (appInfo == null) {
            return;
        }
        if (viewType == 1) {
            openMapWindowCard(appInfo);
            return;
        }
        ExternalAppsReportHelper.reportControlEvent(ExternalAppsReportHelper.ControlType.OPEN, packageName);
        // Defaults used when the driving-mode channel is missing; with them the app opens
        // normally.
        int drivingMode = -1;
        boolean isOnlyParkApp = false;
        try {
            drivingMode = CarDataChannelManager.getInstance().getDrivingModeMgr().getDrivingMode();
            isOnlyParkApp = CarDataChannelManager.getInstance().getDrivingModeMgr().isOnlyParkAllow();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("DownloadAppProgressButton ", "not found IDrivingModeMgr");
        }
        // The driving dialog replaces the launch only when all three conditions hold.
        if (isOnlyParkApp && appInfo.getType() == 6
                && drivingMode == 0) {
            showDrivingDialog();
        } else {
            CommonUtil.startAppForResult(getContext(), appInfo, LeashAnimFactory.AnimType.TWO_PAGE_SWITCH);
        }
    }

    /**
     * A missing launcher activity gives the install label; an installed app that is not the newest
     * version gives the update label; otherwise the button goes to the open state.
     */
    private void showInitialState() {
        resetProgress();
        setEnabled(true);
        showNormalAlpha();
        if (!CommonUtil.hasLauncherActivityExists(packageName)) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "set button to install status");
            setText(CarApplication.getAppContext().getString(R.string.download_app_progress_button_string));
            setContentDescription(
                CarApplication.getAppContext().getString(R.string.download_app_progress_button_string) + appInfo.getmName());
        } else if (!AppGalleryUtils.isApkNewVersion(packageName)) {
            DraleRiaLog.debug("DownloadAppProgressButton ", "set button to update status");
            setText(CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_2));
            setContentDescription(
                CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_2) + appInfo.getmName());
        } else {
            showOpenState();
        }
    }

    private void showDownloadingState() {
        resetProgress();
        dimProgressButton();
        setText(CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_9));
        setState(4);
    }

    /**
     * A failure shows the same label and look as the initial state.
     */
    private void showFailedState() {
        showInitialState();
        showNormalAlpha();
    }

    /**
     * Moves the bar forward only. Example: from 30, amount 45 adds 15 and stores 45; a later 20 is
     * ignored because it is below 30.
     */
    private void setDownloadState(int status) {
        if (downloadProgress > status) {
            return;
        }
        int changeValue = status - downloadProgress;
        incrementProgressBy(changeValue);
        downloadProgress = status;
        // The text colour changes only when a car display context is present.
        CarDisplayUtils.getCarDisplayContext()
            .ifPresent(context -> applyNormalTextColor(context));
        setContentDescription(
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_14) + appInfo.getmName());
    }

    private void applyNormalTextColor(Context c) {
        getPercentage().setTextColor(c.getColor(R.color.hwbutton_normal_text_color));
    }

    /**
     * Changes only the percentage view's text, then applies the normal text colour from the car
     * display context when one exists.
     */
    private void setText(CharSequence text) {
        if (getPercentage() != null) {
            getPercentage().setText(text);
            CarDisplayUtils.getCarDisplayContext().ifPresent(context -> refreshTextColor(context));
        }
    }

    private void refreshTextColor(Context c) {
        getPercentage().setTextColor(c.getColor(R.color.hwbutton_normal_text_color));
    }

    /**
     * Unlike setDownloadState, applies the difference even when it is negative, so the bar can
     * move back to the paused amount; state 2 makes the next tap resume.
     */
    private void setPauseState(int status) {
        int changeValue = status - downloadProgress;
        incrementProgressBy(changeValue);
        downloadProgress = status;
        setText(CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_15));
        setContentDescription(
            CarApplication.getAppContext().getString(R.string.download_app_progress_button_string_16) + appInfo.getmName());
        setState(2);
    }

    /**
     * Restores full opacity to the bar drawable and the text; does nothing if any of them is not
     * yet available.
     */
    private void showNormalAlpha() {
        if (getProgressBar() == null || getProgressBar().getProgressDrawable() == null || getPercentage() == null) {
            return;
        }
        getProgressBar().getProgressDrawable().setAlpha(255);
        getPercentage().setAlpha(1.0F);
    }

    /**
     * Keeps the bar drawable opaque but fades the text to 38 percent for the downloading look.
     */
    private void dimProgressButton() {
        if (getProgressBar() == null || getProgressBar().getProgressDrawable() == null || getPercentage() == null) {
            return;
        }
        getProgressBar().getProgressDrawable().setAlpha(255);
        getPercentage().setAlpha(0.38F);
    }

    private void pauseDownload2() {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ExternalAppsReportHelper.reportControlEvent(ExternalAppsReportHelper.ControlType.PAUSE, packageName);
        AppGalleryViewManager.getInstance().pauseDownload(packageName);
    }

    private void resumeDownload2() {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ExternalAppsReportHelper.reportControlEvent(ExternalAppsReportHelper.ControlType.RESUME, packageName);
        AppGalleryViewManager.getInstance().resumeDownload(packageName);
    }

    @Override
    protected void setState(int state) {
        // Updates the parent and the local mirror together, so getState returns the last state
        // set.
        super.setState(state);
        currentState = state;
    }

    @Override
    public int getState() {
        return currentState;
    }

    public void setAppInfo(AppGalleryInfo appInfo) {
        // Null is ignored, so the previous record and package name stay.
        if (appInfo != null) {
            this.appInfo = appInfo;
            this.packageName = appInfo.getPackageName();
        }
    }

    /**
     * Acts only for map-card buttons, and only when the app is known and is a supported map app.
     */
    private void showOpenCardIfNeeded() {
        if (viewType != 1) {
            return;
        }
        AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(packageName).orElse(null);
        if (appInfo == null || !MapFreeFormCardManager.isSupportedMapApp(packageName)) {
            return;
        }
        openMapWindowCard(appInfo);
    }

    /**
     * Notifies local listeners first, then shows the app in single-map free-form mode with its
     * intent (null when absent) and makes it the default app.
     */
    private void openMapWindowCard(AppInfo appInfo) {
        Intent intent = new Intent("com.huawei.draleria.ACTION_MAP_CARD_OPEN_BUTTON_CLICKED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);

        MapFreeFormCardManager.getInstance().setSingleMapMode(true);
        MapFreeFormCardManager.getInstance().setKilledPkg("");
        MapFreeFormCardManager.getInstance().showFreeForm(false, appInfo.getIntent().orElse(null));
        CarDefaultAppManager.getInstance().setDefaultApp(appInfo);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Counts down ten seconds in one-second steps, writing the seconds left onto the dialog's
     * single button.
     */
    private static class DrivingDialogTimer extends CountDownTimer {
        private static final long COUNT_DOWN_SECS = 10; // 10 seconds

        private static final long MILLIS_PER_SEC = 1000;

        private String targetPackage;

        DrivingDialogTimer(String targetPackage) {
            // 10 × 1000 ms in total, with a tick every 1000 ms.
            super(COUNT_DOWN_SECS * MILLIS_PER_SEC, MILLIS_PER_SEC);
            this.targetPackage = targetPackage;
        }

        @Override
        public void onFinish() {
            cancel();
            String currentTag = DialogWindowManager.getInstance().getCurrentTag();
            // Removes the dialog only if it is still showing under this tag, leaving any later
            // dialog alone.
            if (DialogWindowManager.getInstance().isShowing() && TextUtils.equals(targetPackage, currentTag)) {
                DialogWindowManager.getInstance().removeView(currentTag);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds to the nearest second: 9996 ms left gives 10 rather than the 9 that
            // truncation would give.
            int seconds = (int) Math.round(millisUntilFinished / (double) MILLIS_PER_SEC);
            String currentTag = DialogWindowManager.getInstance().getCurrentTag();
            // Once this dialog is gone or another one is showing, the timer cancels itself.
            if (DialogWindowManager.getInstance().isShowing() && TextUtils.equals(targetPackage, currentTag)) {
                DialogWindowManager.getInstance().setLeftButton(CarApplication.getAppContext().getResources()
                    .getQuantityString(R.plurals.download_app_progress_button_plurals, seconds, seconds), "");
            } else {
                cancel();
            }
        }
    }
}
