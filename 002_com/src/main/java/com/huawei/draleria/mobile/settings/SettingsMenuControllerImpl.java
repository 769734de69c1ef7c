package com.huawei.draleria.mobile.settings;

import android.app.Activity;
import android.content.Intent;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.draleria.mobile.PortraitAboutActivity;
import com.huawei.draleria.settings.SettingActivity;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * Settings menu of the phone screens. Every action does nothing once the activity is gone.
 */
public class SettingsMenuControllerImpl implements ISettingsMenuController {
    private static final String TAG = "SettingsMenuControllerImpl ";

    private Activity activity;

    SettingsMenuControllerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startSettingActivity() {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "startSettingActivity: activity is null");
            return;
        }
        ComponentUtils2.startActivitySafely(activity, new Intent(activity, SettingActivity.class));
    }

    @Override
    public void startAboutActivity() {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "startAboutActivity: activity is null");
            return;
        }
        BdReporter.reportClickAbout();
        Intent intent = new Intent(activity, PortraitAboutActivity.class);
        intent.putExtra("activityTask", "mobileApp");
        ComponentUtils2.startActivitySafely(activity, intent);
    }

    @Override
    public void checkAppUpdate() {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "checkAppUpdate: activity is null");
            return;
        }
        BdReporter.reportClickCheckUpdate();
        UpdateUtils.checkAppUpdate(activity, null);
    }

    @Override
    public void onDestroy() {
        UpdateUtils.releaseCallBack();
        activity = null;
    }
}
