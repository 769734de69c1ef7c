/*
 * Handles a deep-link launch and always finishes in onCreate. It turns on the car-bluetooth
 * driving scene switch from the factory only when three conditions hold. The intent must carry a
 * data URI, and that URI's action query parameter must be chipbluetooth. The driving-scene
 * setting, read with a default of true, must also be on.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.mobile.SettingsHelper;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.app.SafeBaseActivity;
import com.huawei.draleria.client.drivingswitch.IDrivingSceneSwitch;
import com.huawei.draleria.client.drivingswitch.SwitchUser;
import com.huawei.draleria.client.drivingswitch.DrivingSceneSwitchFactory;

import java.util.Optional;

/**
 * 处理deeplink，满足条件时开启驾驶场景后关闭自身
 *
 */
public class DrivingSceneActivity extends SafeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Optional<Uri> uri = getDeepLinkUri(getIntent());
        boolean isDrivingSceneOn =
            SettingsHelper.getBoolean(getString(R.string.user_driving_scene_new_key), true);

        // isPresent is checked first, so get() never runs on an empty Optional.
        if (uri.isPresent() && isChipBluetoothUri(uri.get()) && isDrivingSceneOn) {
            DraleRiaLog.info("DeepLinkVerifyActivity ", "verifyUri success and auto enter driver secen is enabled");
            enableCarBluetoothScene();
        }
        DraleRiaLog.info("DeepLinkVerifyActivity ", "finish deeplink activity");
        finish();
    }

    private Optional<Uri> getDeepLinkUri(Intent intent) {
        return IntentWrapperUtils.getDataUri(intent);
    }

    private boolean isChipBluetoothUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            // getQueryParameter throws UnsupportedOperationException for a non-hierarchical URI,
            // which is treated as not matching.
            String actionName = uri.getQueryParameter("action");
            DraleRiaLog.info("DeepLinkVerifyActivity ", "verifyUri query parameter");
            return "chipbluetooth".equals(actionName);
        } catch (UnsupportedOperationException uoe) {
            DraleRiaLog.warn("DeepLinkVerifyActivity ", "verifyUri got exception");
            return false;
        }
    }

    private void enableCarBluetoothScene() {
        Optional<IDrivingSceneSwitch> carBluetoothSwitchOpt =
            DrivingSceneSwitchFactory.createSwitch(SwitchUser.CAR_BLUETOOTH);
        // If the factory returns no switch, nothing is enabled and nothing is logged.
        carBluetoothSwitchOpt.ifPresent(IDrivingSceneSwitch::switchOn);
    }
}
