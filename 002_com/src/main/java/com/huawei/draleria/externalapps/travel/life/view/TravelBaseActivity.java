/*
 * Base for the travel screens. It registers with the theme and dock managers in onCreate and
 * unregisters in onDestroy, so a destroyed activity gets no more callbacks. A dock change to
 * CAR_HOME finishes the activity, and a day/night theme change recreates it so its views are
 * rebuilt with the new theme.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarBaseFragmentActivity;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

/**
 * base activity for Travel App.
 *
 */
public class TravelBaseActivity extends CarBaseFragmentActivity implements ThemeCallBack,
        DockCallback {
    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        DockStateManager.getInstance().registerDockCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        DockStateManager.unregisterDockCallback(this);
    }

    @Override
    public void onStateChanged(DockState dockEnum) {
        // Any dock state other than CAR_HOME is ignored.
        if (dockEnum != DockState.CAR_HOME) {
            return;
        }
        finish();
    }

    @Override
    public String getCurrentName() {
        // Reports the runtime class, so each subclass gives its own full name.
        return getClass().getName();
    }

    @Override
    public void onThemeModeChanged(boolean isNightMode) {
        recreate();
    }
}
