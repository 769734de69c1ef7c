/*
 * Full-screen dock modes that host SplitWindowActivity. launch starts that activity in a new task
 * unless a car connection is found, and window changes re-run init. Dock clicks open the map,
 * media or common app in the app split state through launchWithMask. If the app is missing, they
 * move to the download-app state through jumpToDownloadFragment. Home returns to the card split
 * with the map app, or to the download-card state when no navigation app exists.
 */
package drivemode3;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

import id.SplitStartHelper;

import app.briveno.ongoing.OnGoingFloatViewManager;
import app.mobile.MobileCommonManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class FullScreenDockDriveMode extends ConnectedDriveMode {
    @Override
    public void handleWindowChange() {
        DraleRiaLog.i("FullScreenDockDriveMode ", "handleWindowChange");
        init();
    }

    @Override
    public void launch() {
        if (checkConnectedToCar()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this.context, SplitWindowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(this.context, intent);
    }

    @Override
    public void handleMediaClick(View view) {
        String packageNameExternalCall = this.splitStartHelper.getMediaPackage();
        // An empty media package means no media app is chosen, so the download view opens with
        // session count 2.
        if (TextUtils.isEmpty(packageNameExternalCall)) {
            DraleRiaLog.i("FullScreenDockDriveMode ", "MediaClick, but dockMediaPackageName is empty");
            OnGoingFloatViewManager.getInstance().scheduleShow();
            jumpToDownloadFragment(2);
            return;
        }
        Optional<Intent> mediaIntent = this.splitStartHelper.getMediaIntent();
        if (mediaIntent.isPresent()) {
            DraleRiaLog.i("FullScreenDockDriveMode ", "MediaClick, mediaIntent is present");
            launchWithMask(packageNameExternalCall, this.splitStartHelper.getMediaIcon().orElse(null), mediaIntent.get(), DriveConstant.DriveState.APP_SPLIT_STATE);
            return;
        }
        // A media package without a launch intent also falls back to the download view.
        OnGoingFloatViewManager.getInstance().scheduleShow();
        jumpToDownloadFragment(2);
    }

    @Override
    public void handleCommonClick(View view) {
        DraleRiaLog.i("FullScreenDockDriveMode ", "handleCommonClick");
        // The float view is scheduled before the null check, so it is scheduled even when no app
        // starts.
        OnGoingFloatViewManager.getInstance().scheduleShow();
        if (this.splitStartHelper == null) {
            return;
        }
        Optional<Intent> commonIntent = this.splitStartHelper.getCommonIntent();
        if (commonIntent.isPresent()) {
            launchWithMask(this.splitStartHelper.getCommonPackage(), this.splitStartHelper.getCommonIcon().orElse(null), commonIntent.get(), DriveConstant.DriveState.APP_SPLIT_STATE);
        }
    }

    @Override
    public void handleMapClick(View view) {
        // The float view is hidden first, on both the launch path and the download path.
        OnGoingFloatViewManager.getInstance().hideFloatView();
        if (MobileCommonManager.hasNavigationAppInstalled()) {
            SplitStartHelper tempSplitStartHelper = this.splitStartHelper;
            if (tempSplitStartHelper == null) {
                DraleRiaLog.w("FullScreenDockDriveMode ", "handleMapClick mSplitStartHelper is null.");
            } else {
                launchWithMask(tempSplitStartHelper.getMapPackage(), this.splitStartHelper.getMapIcon().orElse(null), this.splitStartHelper.getMapIntent().orElse(null), DriveConstant.DriveState.APP_SPLIT_STATE);
            }
        } else {
            jumpToDownloadFragment(1);
        }
    }

    /**
     * Sets DOWNLOAD_APP_STATE and the session count, then dispatches INIT so the new state's init
     * reads that count; the count must be set before INIT.
     */
    protected void jumpToDownloadFragment(int sessionCount) {
        if (this.driveModeContext == null) {
            DraleRiaLog.i("FullScreenDockDriveMode ", "jumpingAppDownloadFragment mDriveModeContext is null.");
            return;
        }
        this.driveModeContext.setCurrentState(DriveConstant.DriveState.DOWNLOAD_APP_STATE);
        this.driveModeContext.setSessionCount(sessionCount);
        this.driveModeContext.handleAction(DriveConstant.DriveAction.INIT);
    }

    @Override
    public void handleHomeClick(View view) {
        OnGoingFloatViewManager.getInstance().hideFloatView();
        if (MobileCommonManager.hasNavigationAppInstalled()) {
            SplitStartHelper tempSplitStartHelper = this.splitStartHelper;
            if (tempSplitStartHelper == null) {
                DraleRiaLog.w("FullScreenDockDriveMode ", "handleHomeClick mSplitStartHelper is null.");
            } else {
                // The target is CARD_SPLIT_STATE, so home brings back the map card rather than an
                // app split; the map intent is taken from the singleton helper.
                launchWithMask(tempSplitStartHelper.getMapPackage(), this.splitStartHelper.getMapIcon().orElse(null), SplitStartHelper.getInstance().getMapIntent().orElse(null), DriveConstant.DriveState.CARD_SPLIT_STATE);
            }
        } else if (this.driveModeContext == null) {
            DraleRiaLog.w("FullScreenDockDriveMode ", "handleHomeClick mDriveModeContext is null.");
        } else {
            // With no navigation app, the mode switches to the download-card state and runs its
            // init.
            this.driveModeContext.setCurrentState(DriveConstant.DriveState.DOWNLOAD_CARD_STATE);
            this.driveModeContext.handleAction(DriveConstant.DriveAction.INIT);
        }
    }

    @Override
    public void handleScreenHeightChange() {
        // Only the split ratio is recalculated; no fixed state ratio is applied here.
        if (this.splitScreenModeManager != null) {
            this.splitScreenModeManager.calculateSplitRatio();
        }
    }
}
