/*
 * A thermal control listener that posts a title-only notification, each time control starts,
 * warning that system thermal control may kill apps. It holds no state of its own.
 */
package app.thermal2;

import android.os.Bundle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.app.thermalcontrol.ThermalControlListener;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import app.util3.DraleRiaLog;

/**
 * 系统热控可能查杀应用的通知
 *
 */
public class SystemKillAppThermalController implements ThermalControlListener {
    private static final String TAG = "SystemKillAppThermalController ";

    private static final String PKG_SYSTEM_KILL_APP_THERMAL_CONTROL = "com.huawei.draleria.thermalcontrol.systemkillapp";

    @Override
    public String getTag() {
        return "systemKillApp";
    }

    @Override
    public boolean isNeedRecover() {
        return true;
    }

    @Override
    public void onControl() {
        DraleRiaLog.info(TAG, "notify system thermal control may kill apps");
        Bundle bundle = new Bundle();
        bundle.putInt("large_icon_res", R.drawable.ai_features_thermal_controller_large_icon_res);
        bundle.putString("packageName", PKG_SYSTEM_KILL_APP_THERMAL_CONTROL);
        bundle.putString("channelId", "system_kill_app");
        bundle.putInt("id", 40000);
        bundle.putInt("type", 5);
        bundle.putBoolean("only_title", true);
        bundle.putString("title", CarApplication.getAppContext()
                .getString(R.string.thermal_system_kill_app_title));
        CarNotificationManager.getInstance().sendNotification(bundle);
    }
}
