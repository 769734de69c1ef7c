/*
 * Entry whose row holds a switch. getActionView builds a SwitchHomeView once, with the controller
 * looked up by mHandler, and syncs its status on every call. doAction flips that switch.
 */
package com.huawei.draleria.settings.carsetting.home.action;

import android.content.Context;
import android.widget.Switch;

import com.huawei.draleria.settings.carsetting.home.handler.ISwitchController;
import com.huawei.draleria.settings.carsetting.home.view.AbsHomeView;
import com.huawei.draleria.settings.carsetting.home.view.SwitchHomeView;

/**
 * switch类型action
 *
 */
public class SwitchAction extends AbsSettingHomeAction {
    @Override
    public AbsHomeView getActionView() {
        if (mContentView == null) {
            mContentView = new SwitchHomeView(getContext(), ISwitchController.getController(mHandler));
            mContentView.init(this);
        }
        mContentView.syncViewStatus();
        return mContentView;
    }

    @Override
    public void doAction(Context context) {
        // Builds the view if needed and syncs its status before toggling, so the flip starts from
        // the current state.
        AbsHomeView view = getActionView();
        if (view instanceof SwitchHomeView) {
            Switch switchBtn = ((SwitchHomeView) view).getSwitchView();
            if (switchBtn != null) {
                // Flips the displayed switch; if the view has no switch, activating the entry does
                // nothing.
                switchBtn.toggle();
            }
        }
    }
}
