/*
 * Serves as a base activity that changes how a toolbar becomes the action bar. When the toolbar is
 * an HwToolbar, it adjusts the start and end icons through ActionBarEx after the normal
 * installation.
 */
package com.huawei.draleria.mobile;

import android.app.ActionBar;
import android.widget.Toolbar;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * 工作模式基类
 *
 */

public class WorkMobileActivity extends BaseMobileActivity {
    /**
     * 设置toolbar，为HwToolbar时通过ActionBarEx设置起始和结束图标
     *
     * @param toolbar toolbar控件
     */
    @Override
    public void setActionBar(Toolbar toolbar) {
        // Runs first so that getActionBar returns the bar built from this toolbar before
        // ActionBarEx changes it.
        super.setActionBar(toolbar);
        if (toolbar instanceof HwToolbar) {
            ActionBar actionBar = getActionBar();
            ActionBarEx.setStartIcon(actionBar, (HwToolbar) toolbar, false, null, null);
            ActionBarEx.setEndIcon(getActionBar(), (HwToolbar) toolbar, false, null, null);
        }
    }
}
