/*
 * Drive-mode state that keeps a recently used app in the split screen and turns dock clicks on
 * map, media, common and home into launches. Most actions read packages, icons and intents from
 * the shared SplitStartHelper, start them through the inherited launchWithAnimation or
 * launchWithMask, and change state on the shared DriveModeContext. launch tries its targets in
 * order: the exclusive activity in car mode, the download state for a recent type with no app
 * installed, the card split for one fixed package, the recent app, the first installed navigation
 * app, and finally the download state.
 */
package drivemode3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.briveno.ongoing.OnGoingFloatViewManager;
import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;

import drivemode.DriveModeViewStatusBean;

import id.SplitStartHelper;

import mobile.app.MobileAppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.EventBus;

/**
 * navigation app file drive mode
 */
public class AppSplitDriveMode extends SplitDriveMode {
    /**
     * These launch-type codes are compared with getRecentPackageType() and passed to
     * jumpToDownloadApp: 1 means the map type and 2 means the music type.
     */
    private static final int LAUNCH_TYPE_MAP = 1;
    private static final int LAUNCH_TYPE_MUSIC = 2;

    /**
     * Hides the floating view before it does anything else. Without an installed navigation app it
     * opens the download flow for the map type. An absent map intent launches nothing.
     */
    @Override
    public void handleMapClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "handleMapClick view is null");
            return;
        }
        OnGoingFloatViewManager.getInstance().hideFloatView();
        if (MobileCommonManager.hasNavigationAppInstalled()) {
            SplitStartHelper.getInstance().getMapIntent()
                .ifPresent(intent -> launchFromMapClick(view, intent));
        } else {
            jumpToDownloadApp(LAUNCH_TYPE_MAP);
        }
    }

    /**
     * Unlike the map click, this schedules the floating view to show again. It chooses the
     * download flow only from the absence of a media intent; it does not check for installed media
     * apps.
     */
    @Override
    public void handleMediaClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "handleMediaClick view null");
            return;
        }
        OnGoingFloatViewManager.getInstance().scheduleShow();
        Optional<Intent> mediaIntent = splitStartHelper.getMediaIntent();
        if (mediaIntent.isPresent()) {
            DraleRiaLog.info("AppSplitDriveMode ", "handleMediaClick mediaIntent is present");
            launchWithAnimation(splitStartHelper.getMediaPackage(), mediaIntent.get(), view);
        } else {
            jumpToDownloadApp(LAUNCH_TYPE_MUSIC);
        }
    }

    /**
     * Every exit of this method is either a return or a hand-off to another state through
     * driveModeContext.handleAction(LAUNCH), or a split-screen update for the app split state.
     */
    @Override
    public void launch() {
        if (checkConnectedToCar()) {
            return;
        }
        if (this.driveModeContext == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "launcher mDriveModeContext is null.");
            return;
        }
        // && binds tighter than ||, so this reads as (map type and no navigation app) or (music
        // type and no media app). Example: a recent type of 2 with no media app goes straight to
        // the download state and never enters the app split state.
        if (splitStartHelper.getRecentPackageType() == LAUNCH_TYPE_MAP
                && !MobileCommonManager.hasNavigationAppInstalled()
                || splitStartHelper.getRecentPackageType() == LAUNCH_TYPE_MUSIC
                && !MobileCommonManager.hasAnyMediaAppInstalled()) {
            launchDownloadApp();
            return;
        }
        // The app split state is set before a target is chosen. launchCardSplit and
        // launchDownloadApp then overwrite it with their own state.
        driveModeContext.setCurrentState(DriveState.APP_SPLIT_STATE);
        String packageName = splitStartHelper.getRecentPackage();
        // TextUtils.equals accepts a null recent package and returns false in that case, because
        // the literal is not null.
        if (TextUtils.equals(packageName, "com.android.incallui")) {
            launchCardSplit();
        } else if (MobileAppUtils.checkAppExist(packageName)) {
            launchRecentApp(packageName);
        } else if (MobileCommonManager.hasNavigationAppInstalled()) {
            launchNaviAppFromList();
        } else {
            launchDownloadApp();
        }
    }

    @Override
    public void handleScreenHeightChange() {
        super.handleScreenHeightChange();
        if (splitScreenModeManager == null) {
            DraleRiaLog.warn("AppSplitDriveMode ",
                    "handleScreenHeightChange mSplitScreenModeManager is null.");
            return;
        }
        // After the parent's handling, the split ratio is recomputed for the app split state so
        // that the layout follows the new screen height.
        splitScreenModeManager.updateSplitRatio(DriveState.APP_SPLIT_STATE);
    }

    @Override
    public void init() {
        if (this.driveModeContext == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "init mSplitScreenModeManager is null.");
            return;
        }
        // Publishes this mode's view status on the default EventBus. Nothing is posted once
        // release() has cleared driveModeContext.
        EventBus.getDefault().post(
                new DriveModeViewStatusBean(false, false, true, 0, false));
    }

    @Override
    public void handleCommonClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "handleCommonClick view is null");
            return;
        }
        DraleRiaLog.info("AppSplitDriveMode ", "handleCommonClick");
        // The floating view is scheduled before the helper check, so it is requested even when no
        // launch follows.
        OnGoingFloatViewManager.getInstance().scheduleShow();
        if (splitStartHelper == null) {
            return;
        }
        // An absent common intent launches nothing.
        splitStartHelper.getCommonIntent()
            .ifPresent(intent -> launchFromCommonClick(view, intent));
    }

    /**
     * The floating view is hidden before the null checks, so it is hidden even when the click does
     * nothing else.
     */
    @Override
    public void handleHomeClick(@NonNull View view) {
        OnGoingFloatViewManager.getInstance().hideFloatView();
        if (view == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "handleHomeClick view is null");
            return;
        }
        if (splitScreenModeManager == null) {
            DraleRiaLog.warn("AppSplitDriveMode ",
                    "handleHomeClick mAutoSplitScreenModeManager is null.");
            return;
        }
        if (this.driveModeContext == null) {
            DraleRiaLog.warn("AppSplitDriveMode ", "handleHomeClick mDriveModeContext is null.");
            return;
        }
        if (MobileCommonManager.hasNavigationAppInstalled()) {
            DraleRiaLog.info("AppSplitDriveMode ", "handleHomeClick exist");
            if (splitStartHelper == null) {
                DraleRiaLog.warn("AppSplitDriveMode ", "handleHomeClick mSplitStartHelper is null.");
                return;
            }
            String recentPackage = splitStartHelper.getMapPackage();
            Drawable drawable = splitStartHelper.getMapIcon().orElse(null);
            Intent intent = splitStartHelper.getMapIntent().orElse(null);
            // Home reuses the map package, icon and intent but targets the card split state.
            // launchWithMask does nothing if the intent is null or the package is empty.
            launchWithMask(recentPackage, drawable, intent, DriveState.CARD_SPLIT_STATE);
        } else {
            // Without a navigation app, the card download mask is shown instead of any launch.
            showCardDownloadMask();
        }
    }

    @Override
    public void handleWindowChange() {
        // When car mode is active, the exclusive activity takes over and neither the broadcast nor
        // the state change happens.
        if (MobileCommonManager.isCarModeActive()) {
            launchExclusive();
            return;
        }
        if (this.driveModeContext == null) {
            DraleRiaLog.warn("AppSplitDriveMode ",
                    "handleWindowChange mSplitScreenModeManager or mDriveModeContext is null.");
            return;
        }
        // Sends a local broadcast with the move-front action before the state changes to the more
        // dock.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(
                new Intent("com.huawei.hicar.activity.move.front"));
        launchMoreDock();
    }

    private void launchFromCommonClick(View view, Intent intent) {
        // Supplies the common package so that launchWithAnimation can check it against the
        // split-screen app list.
        launchWithAnimation(splitStartHelper.getCommonPackage(), intent, view);
    }

    private void launchFromMapClick(View view, Intent intent) {
        // Supplies the map package for the same split-screen check. The map intent comes from the
        // Optional in handleMapClick.
        launchWithAnimation(splitStartHelper.getMapPackage(), intent, view);
    }

    /**
     * Walks the resource list in order and launches only the first installed entry, recording it
     * as the recent package. If no entry is installed, nothing is launched and the state stays as
     * launch set it.
     */
    private void launchNaviAppFromList() {
        List<String> navigationList = Arrays
                .asList(context.getResources()
                        .getStringArray(R.array.map_navigation_list));
        for (String packageName : navigationList) {
            if (MobileAppUtils.checkAppExist(packageName)) {
                DraleRiaLog.info("AppSplitDriveMode ", "launch naviApp : " + packageName);
                splitStartHelper.updateLaunchTypeAsync(packageName);
                Optional<Intent> intentOptional = splitStartHelper.getIntentForPackage(packageName);
                // An absent intent is passed on as null to updateSplitScreenState.
                Intent navigationIntent = intentOptional.orElse(null);
                splitScreenModeManager
                    .updateSplitScreenState(context, navigationIntent, DriveState.APP_SPLIT_STATE);
                splitStartHelper.setRecentPackage(packageName);
                break;
            }
        }
    }

    /**
     * Tries the stored recent intent first and retries once with an intent built for the package.
     * When no recent intent is stored, nothing is launched.
     */
    private void launchRecentApp(String packageName) {
        DraleRiaLog.info("AppSplitDriveMode ", "launch recent app:" + packageName);
        splitStartHelper.updateLaunchTypeAsync(packageName);
        Optional<Intent> intentOptional = splitStartHelper.getRecentIntent();
        Intent appSplitIntent = intentOptional.orElse(null);
        if (appSplitIntent != null) {
            int result = splitScreenModeManager
                .updateSplitScreenState(context, appSplitIntent, DriveState.APP_SPLIT_STATE);
            // A result of 0 is treated as success, so the retry is skipped. Any other value falls
            // through to the package intent.
            if (result == 0) {
                return;
            }
            Optional<Intent> recentPacketIntent = splitStartHelper
                .getIntentForPackage(packageName);
            appSplitIntent = recentPacketIntent.orElse(null);
            splitScreenModeManager
                .updateSplitScreenState(context, appSplitIntent, DriveState.APP_SPLIT_STATE);
        }
    }

    /**
     * Switches to the card split state and asks the context to launch it, which hands control to
     * that state's launch.
     */
    private void launchCardSplit() {
        DraleRiaLog.info("AppSplitDriveMode ", "launch CARD_SPLIT_STATE");
        driveModeContext.setCurrentState(DriveState.CARD_SPLIT_STATE);
        driveModeContext.handleAction(DriveAction.LAUNCH);
    }

    /**
     * Switches to the download state and launches it through the context, just as launchCardSplit
     * does for the card split state.
     */
    private void launchDownloadApp() {
        DraleRiaLog.info("AppSplitDriveMode ", "launch DOWNLOAD_APP_STATE");
        driveModeContext.setCurrentState(DriveState.DOWNLOAD_APP_STATE);
        driveModeContext.handleAction(DriveAction.LAUNCH);
    }
}
