/*
 * Card split state of drive mode. On launch it checks for a car connection first. If no navigation
 * app is installed it routes to the download-card state; otherwise it sets the card split state
 * and, behind a mask, starts a navigation app into the split screen. launchNaviApp tries the
 * recently used package, then the configured default navigation app, then the first installed
 * entry of the accepted launcher list, and records its choice as the recent package. Dock clicks
 * start the map, media or common app in the app split state through launchWithMask, or fall back
 * to the download states.
 */
package drivemode3;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import app.briveno.ongoing.OnGoingFloatViewManager;
import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;
import drivemode.DriveModeViewStatusBean;
import mobile.app.MobileAppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.EventBus;

public class CardSplitDriveMode extends SplitDriveMode {
    /**
     * Picks and starts the map app for the card split. The recent package is used only if it is
     * non-empty, in the list and installed. Example: with no recent package, no default navigation
     * app and list [a, b] where only b is installed, b is launched and stored as recent. If
     * nothing qualifies, nothing is launched.
     */
    private void launchNaviApp(List<String> list) {
        String firstMap = this.splitStartHelper.getRecentPackage();
        if (!TextUtils.isEmpty(firstMap) && list.contains(firstMap) && MobileAppUtils.checkAppExist(firstMap)) {
            this.splitStartHelper.updateLaunchTypeAsync(firstMap);
            Intent xIntent = this.splitStartHelper.getRecentIntent().orElse(null);
            // The saved recent intent is tried first; a result of -1 triggers one retry with a
            // fresh launch intent for the same package.
            if (this.splitScreenModeManager.updateSplitScreenState(this.context, xIntent, DriveConstant.DriveState.CARD_SPLIT_STATE) == -1) {
                DraleRiaLog.i("CardSplitDriveMode ", "retry launch map package");
                xIntent = this.splitStartHelper.getIntentForPackage(firstMap).orElse(null);
                this.splitScreenModeManager.updateSplitScreenState(this.context, xIntent, DriveConstant.DriveState.CARD_SPLIT_STATE);
            }
        } else {
            String defaultNaviPackageName = MobileCommonManager.getDriveModeDefaultNavigation();
            if (!TextUtils.isEmpty(defaultNaviPackageName) && MobileAppUtils.checkAppExist(defaultNaviPackageName)) {
                this.splitStartHelper.updateLaunchTypeAsync(defaultNaviPackageName);
                Intent defaultIntent = this.splitStartHelper.getIntentForPackage(defaultNaviPackageName).orElse(null);
                this.splitScreenModeManager.updateSplitScreenState(this.context, defaultIntent, DriveConstant.DriveState.CARD_SPLIT_STATE);
                // Storing the chosen package makes it the first candidate on the next launch.
                this.splitStartHelper.setRecentPackage(defaultNaviPackageName);
                return;
            }
            // Order follows the resource array; the first installed package wins and the loop
            // stops.
            for (String packageName : list) {
                if (MobileAppUtils.checkAppExist(packageName)) {
                    DraleRiaLog.i("CardSplitDriveMode ", "launcher naviApp : " + packageName);
                    this.splitStartHelper.updateLaunchTypeAsync(packageName);
                    Intent naviIntent = this.splitStartHelper.getIntentForPackage(packageName).orElse(null);
                    this.splitScreenModeManager.updateSplitScreenState(this.context, naviIntent, DriveConstant.DriveState.CARD_SPLIT_STATE);
                    this.splitStartHelper.setRecentPackage(packageName);
                    return;
                }
            }
        }
    }

    @Override
    public void handleWindowChange() {
        // While car mode is active, the exclusive launch is used instead of the split screen.
        if (MobileCommonManager.isCarModeActive()) {
            launchExclusive();
            return;
        }
        boolean isProcessAlive = isMainProcessTop();
        DraleRiaLog.i("CardSplitDriveMode ", "isRecentProcessAlive:" + isProcessAlive);
        // When the main process is not on top, drive mode is left: the home launcher starts and
        // the finish broadcast carries WINDOW_CHANGE as the exit reason.
        if (!isProcessAlive) {
            MobileCommonManager.launchUniHomeLauncher(this.context);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(new Intent("com.huawei.draleria.activity.finish").putExtra("exit_drive_mode_type", DrivingModeReportHelper.ExitUser.WINDOW_CHANGE));
            return;
        }
        // Otherwise the activity is asked to come to the front and the more-dock view is shown.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(new Intent("com.huawei.draleria.activity.move.front"));
        launchMoreDock();
    }

    @Override
    public void launch() {
        if (checkConnectedToCar()) {
            return;
        }
        DraleRiaLog.i("CardSplitDriveMode ", "launcher applicationContext:" + this.context);
        List<String> packageNameList = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.accepted_launcher_packages));
        // With no navigation app, the state becomes DOWNLOAD_CARD_STATE and LAUNCH is dispatched
        // again, so that state's handler runs instead.
        if (!MobileCommonManager.hasNavigationAppInstalled()) {
            DraleRiaLog.i("CardSplitDriveMode ", "launcher map is not valid");
            this.driveModeContext.setCurrentState(DriveConstant.DriveState.DOWNLOAD_CARD_STATE);
            this.driveModeContext.handleAction(DriveConstant.DriveAction.LAUNCH);
            return;
        }
        // The state is set before the mask, so the split starts under CARD_SPLIT_STATE; the app
        // itself is launched from the mask callback.
        this.driveModeContext.setCurrentState(DriveConstant.DriveState.CARD_SPLIT_STATE);
        MaskViewManager.getInstance().showMask(null, () -> {
            launchNaviApp(packageNameList);
        }, MaskViewManager.LiveTime.MASK_TYPE_DEFAULT);
    }

    @Override
    public void init() {
        DraleRiaLog.i("CardSplitDriveMode ", "init");
        if (this.driveModeContext == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "init mDriveModeContext is null.");
            return;
        }
        EventBus.getDefault().post(new DriveModeViewStatusBean(true, false, false, 0, false));
    }

    @Override
    public void handleScreenHeightChange() {
        // The base recalculation runs first, then the card split ratio is applied on top of it.
        super.handleScreenHeightChange();
        if (this.splitScreenModeManager == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "handleScreenHeightChange mSplitScreenModeManager is null.");
            return;
        }
        this.splitScreenModeManager.updateSplitRatio(DriveConstant.DriveState.CARD_SPLIT_STATE);
    }

    @Override
    public void handleMapClick(View view) {
        if (view == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "handleMapClick view is null");
        } else if (MobileCommonManager.hasNavigationAppInstalled()) {
            // The map opens in the app split state, and the ongoing float view is hidden.
            launchWithMask(this.splitStartHelper.getMapPackage(), this.splitStartHelper.getMapIcon().orElse(null), this.splitStartHelper.getMapIntent().orElse(null), DriveConstant.DriveState.APP_SPLIT_STATE);
            OnGoingFloatViewManager.getInstance().hideFloatView();
        } else {
            // Session count 1 marks the map case for the download view; the media path uses 2.
            jumpToDownloadApp(1);
        }
    }

    @Override
    public void handleMediaClick(View view) {
        if (view == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "handleMediaClick view is null");
            return;
        }
        Optional<Intent> mediaIntent = this.splitStartHelper.getMediaIntent();
        if (mediaIntent.isPresent()) {
            DraleRiaLog.i("CardSplitDriveMode ", "mediaIntent != null");
            launchWithMask(this.splitStartHelper.getMediaPackage(), this.splitStartHelper.getMediaIcon().orElse(null), mediaIntent.get(), DriveConstant.DriveState.APP_SPLIT_STATE);
            return;
        }
        DraleRiaLog.i("CardSplitDriveMode ", "handleMediaClick 2");
        // With no media intent, the float view is scheduled and the download view opens with
        // session count 2.
        OnGoingFloatViewManager.getInstance().scheduleShow();
        jumpToDownloadApp(2);
    }

    private void launchAppSplit(Intent intent) {
        launchWithMask(this.splitStartHelper.getCommonPackage(), this.splitStartHelper.getCommonIcon().orElse(null), intent, DriveConstant.DriveState.APP_SPLIT_STATE);
    }

    @Override
    public void handleCommonClick(View view) {
        if (view == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "handleCommonClick view is null");
            return;
        }
        Optional<Intent> commonIntent = this.splitStartHelper.getCommonIntent();
        if (this.splitStartHelper == null) {
            return;
        }
        // Nothing is launched when no common intent is available.
        commonIntent.ifPresent(intent -> launchAppSplit(intent));
    }

    @Override
    public void handleHomeClick(View view) {
        if (view == null) {
            DraleRiaLog.w("CardSplitDriveMode ", "handleHomeClick view is null");
        } else {
            // Home moves to the more-dock state through the masked transition.
            switchStateWithMask(DriveConstant.DriveState.MORE_DOCK_STATE);
        }
    }
}
