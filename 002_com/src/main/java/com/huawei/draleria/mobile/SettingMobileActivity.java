/*
 * Base for settings screens. It applies the UI mode to the incoming configuration, places a scroll
 * view according to the fold state, and reports a car connection on resume. Subclasses implement
 * updateLayoutForFold, which runs on every configuration change, and may call initLayoutForFold to
 * size their scroll view.
 */
package com.huawei.draleria.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import app.mobile.MobileCommonManager;
import app.util3.DraleRiaLog;
import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;
import com.huawei.hicar.common.CommonUtil;

/**
 * 设置界面抽象类，主要用于车机和手机的适配
 */
public abstract class SettingMobileActivity extends WorkMobileActivity {
    private static final String TAG = "SettingMobileActivity ";

    /**
     * 更新配置
     */
    @Override
    protected void attachBaseContext(Context context) {
        // A null context or null resources skips the UI mode update, but the context is still
        // attached.
        if (context != null && context.getResources() != null) {
            CommonUtil.updateUiMode(context.getResources().getConfiguration());
        }
        super.attachBaseContext(context);
    }

    protected void initLayoutForFold(View scrollView) {
        if (scrollView == null) {
            DraleRiaLog.warn(TAG, "view  is null");
            return;
        }
        HwColumnSystem loginHwColumnSystem = DensityUtils.createColumnSystem(0);
        int gutter = loginHwColumnSystem.getGutter();
        // Truncated to an int, so any fractional part of the column width is dropped before the
        // sums below.
        int columnWidth = (int) loginHwColumnSystem.getSingleColumnWidth();

        RelativeLayout.LayoutParams layoutParams;
        // With a column width of 80 and a gutter of 24: 480 + 168 - 6 = 642. When half folded, the
        // view takes that width with 80 + 24 + 10 = 114 px margins on both sides. Otherwise it
        // wraps its content with a 10 px left margin.
        int contentWidth = 6 * columnWidth + 7 * gutter - gutter / 4;

        if (FoldScreenUtils.isHalfFoldedMode()) {
            layoutParams = new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = layoutParams.rightMargin = columnWidth + gutter + 10;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = 10;
        }

        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * 配置变化时重新设置折叠屏布局
     *
     * @param newConfig 当前config
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForFold();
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

    /**
     * 根据折叠屏状态更新布局
     */
    protected abstract void updateLayoutForFold();
}
