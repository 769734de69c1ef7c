/*
 * Tracks whether the current mode is PHONE_ALONE and publishes that flag to map-card consumers as
 * a clientType 2 bundle. initClient registers with ModeSwitchEventCenter and takes an initial
 * reading. Every mode-switch callback then re-reads the mode, and destroy unregisters.
 * canCreateCard accepts only the navigation app's package while the flag is true.
 */
package app.mapcard.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.client.mapcard.AbstractMapCardClient;

import app.util3.DraleRiaLog;

import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;

/**
 * 单独手机模式依赖的导航数据获取
 *
 */
public class DriveModeStateCardClient extends AbstractMapCardClient implements IModeSwitchListener {
    /**
     * Last value published. It starts false, so the first refresh in initClient notifies only when
     * the mode is already PHONE_ALONE.
     */
    private boolean isOnlyDrivingMode;

    /**
     * Every event re-reads the current mode from ModeSwitchContext instead of inferring the new
     * state from which event fired.
     */
    private IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onSwitchToCar() {
            refreshDriveModeState();
        }

        @Override
        public void onSwitchBackToPhone() {
            refreshDriveModeState();
        }

        @Override
        public void onPhoneExit() {
            refreshDriveModeState();
        }

        @Override
        public void onPhoneReentry() {
            refreshDriveModeState();
        }

        @Override
        public void onBothExit() {
            refreshDriveModeState();

        }

        @Override
        public void onPhoneDrivingSceneStart() {
            refreshDriveModeState();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            refreshDriveModeState();
        }
    };

    private void refreshDriveModeState() {
        boolean onlyDriveMode = false;
        if (ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            onlyDriveMode = true;
        }
        DraleRiaLog.info("DriveModeStateCardClient ", "change only drive mode." + onlyDriveMode);
        // Skips notification when nothing changed. For example, two successive onSwitchToCar
        // events that both leave the mode as something other than PHONE_ALONE send no bundle.
        if (onlyDriveMode == isOnlyDrivingMode) {
            return;
        }
        isOnlyDrivingMode = onlyDriveMode;
        Bundle bundle = new Bundle();
        bundle.putInt("clientType", 2);
        bundle.putBoolean("onlyDriveMode", isOnlyDrivingMode);
        notificationUpdate(bundle);
    }

    @Override
    public boolean canCreateCard(String packageName) {
        // Outside phone-alone mode no package qualifies, whatever the navigation package is.
        if (!isOnlyDrivingMode) {
            return false;
        }
        return TextUtils.equals(packageName, CarMapController.getInstance().getNavPackageName());
    }

    @Override
    public void initClient() {
        ModeSwitchEventCenter.register(this);
        refreshDriveModeState();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    @Override
    public void destroy() {
        ModeSwitchEventCenter.unregister(this);
    }
}
