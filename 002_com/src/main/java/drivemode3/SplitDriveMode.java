/*
 * Base for split-screen drive states. State changes go through switchStateWithMask, which shows
 * the mask with the app icon; its callback resets the split ratio and sets the new state. Moving
 * to more-dock while a car is connected uses the short mask. Back handling depends on the
 * navigation bar style: gesture styles show a hint, while classic buttons inject a tap from a
 * background thread. A car connection resets the ratio, sets the card split state, sends the exit
 * broadcast and clears the recent package.
 */
package drivemode3;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.common.ui.screen.NavigationBarStyle;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import id.SplitStartHelper;

import app.display4.ScreenUtils;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import drivemode2.DriveModeContext;

public class SplitDriveMode extends BaseDriveMode {

    /**
     * Time of the last handled back press, used to drop presses that come within 500 ms of it.
     */
    private long lastClickTime;

    private void switchToState(DriveConstant.DriveState state) {
        if (this.splitScreenModeManager != null) {
            this.splitScreenModeManager.resetSplitRatio();
        }
        if (this.driveModeContext != null) {
            this.driveModeContext.setCurrentState(state);
        }
    }

    @Override
    public void connectedToCar() {
        if (this.splitScreenModeManager == null) {
            DraleRiaLog.w("SplitDriveMode ", "connectedToCar mSplitScreenModeManager is null.");
            return;
        }
        this.splitScreenModeManager.resetSplitRatio();
        this.driveModeContext.setCurrentState(DriveConstant.DriveState.CARD_SPLIT_STATE);
        sendExitBroadcast(DrivingModeReportHelper.ExitUser.CONNECT_TO_CAR);
        // Clearing the recent package makes the next card split launch choose from the default app
        // or the list.
        this.splitStartHelper.resetRecentPackage();
    }

    @Override
    public void handleBackPressed() {
        if (this.context == null) {
            DraleRiaLog.w("SplitDriveMode ", "applicationContext is null.");
        } else if (ScreenUtils.getNavigationBarStyle(this.context) != NavigationBarStyle.CLASSIC_BUTTON) {
            CommonWrapperUtil.showToastThrottled(this.context, R.string.back_operation);
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: presses at 1000 and 1300 differ by 300, so the second is ignored and
            // lastClickTime stays 1000.
            if (currentTime - this.lastClickTime < 500) {
                return;
            }
            // No tap is sent while another process is on top.
            if (!isMainProcessTop()) {
                return;
            }
            // Instrumentation.sendPointerSync blocks and cannot run on the main thread, so the tap
            // is posted to the background handler.
            TaskExecutor.getInstance().getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Inject a tap at a tenth of the screen width and height.
                    Instrumentation inst = new Instrumentation();
                    int x = ScreenUtils.getScreenWidth(SplitDriveMode.this.context) / 10;
                    int y = ScreenUtils.getScreenHeight(SplitDriveMode.this.context) / 10;
                    DraleRiaLog.i("SplitDriveMode ", "handleBackPressed on " + x + ", " + y);
                    long downTime = SystemClock.uptimeMillis();
                    // Action 0 is ACTION_DOWN and 1 is ACTION_UP at the same point, forming a tap.
                    // Example: on a 1080 by 2340 screen, the tap lands at 108, 234.
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 0, (float) x, (float) y, 0));
                    inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 1, (float) x, (float) y, 0));
                }
            });
            CommonWrapperUtil.showToastThrottled(this.context, R.string.back_edges);
            this.lastClickTime = currentTime;
        }
    }

    @Override
    public void handleScreenHeightChange() {
        if (this.splitScreenModeManager == null) {
            DraleRiaLog.w("SplitDriveMode ", "handleScreenHeightChange mSplitScreenModeManager is null.");
        } else {
            this.splitScreenModeManager.calculateSplitRatio();
        }
    }

    protected void jumpToDownloadApp(int sessionCount) {
        // The session count is set right after the mask is requested; the state itself is set in
        // the mask callback.
        switchStateWithMask(DriveConstant.DriveState.DOWNLOAD_APP_STATE);
        if (this.driveModeContext != null) {
            this.driveModeContext.setSessionCount(sessionCount);
        }
    }

    protected void switchStateWithMask(DriveConstant.DriveState state) {
        if (state == null) {
            return;
        }
        MaskViewManager.LiveTime maskType = MaskViewManager.LiveTime.MASK_TYPE_DEFAULT;
        // The short mask is used only for more-dock with a car connected; every other target uses
        // the default.
        if (DriveConstant.DriveState.MORE_DOCK_STATE.equals(state) && DriveModeContext.getInstance().isCarConnected()) {
            maskType = MaskViewManager.LiveTime.MASK_TYPE_SHORT_LIVE_TIME;
        }
        MaskViewManager.getInstance().showMask(SplitStartHelper.getInstance().getAppIcon().orElse(null), () -> switchToState(state), maskType);
    }

    protected void showCardDownloadMask() {
        switchStateWithMask(DriveConstant.DriveState.DOWNLOAD_CARD_STATE);
    }
}
