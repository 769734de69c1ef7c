/*
 * Adds drive-mode bookkeeping to the about screen. onCreate sets the about state and a task label
 * built from the app name, back presses are forwarded to the drive-mode context, and onResume
 * reports a car connection.
 */
package com.huawei.draleria.mobile;

import android.app.ActivityManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.settings.notice.AboutActivity;

import app.mobile.MobileCommonManager;
import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;
import com.huawei.hicar.common.CommonUtil;

public class PortraitAboutActivity extends AboutActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent only when split screen is supported, and only after the base class has handled the
        // back press.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.BACK_PRESSED);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.ABOUT_STATE);
        setTaskDescription(new ActivityManager.TaskDescription(CommonUtil.getAppNewName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions must hold, and the connection is reported again on every resume while
        // car mode is active.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit() && MobileCommonManager.isCarModeActive()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
        }
    }
}
