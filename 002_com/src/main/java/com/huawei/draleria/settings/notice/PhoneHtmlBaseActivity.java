/*
 * Extends the HTML statement screen so that, on each resume while split screen is supported and
 * car mode is active, the drive-mode context receives the connected-to-car action.
 */
package com.huawei.draleria.settings.notice;

import com.huawei.draleria.mobile.split.constant.DriveConstant;

import app.mobile.MobileCommonManager;

import drivemode2.DriveModeContext;

import splitscreen.AutoSplitScreenModeManager;

public class PhoneHtmlBaseActivity extends HtmlBaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit() && MobileCommonManager.isCarModeActive()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
        }
    }
}
