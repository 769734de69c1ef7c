package switches;

import android.content.Context;

import androidx.annotation.NonNull;

import app.devices.DeviceInfoManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.carsetting.home.handler.ISwitchController;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.mdmp.ConnectionManager;

/**
 * A car setting switch kept in the connected car's device details: 1 is on, 0 is off.
 */
abstract class BaseSwitchController implements ISwitchController {
    private static final String TAG = "BaseSwitchController ";

    private final String key;

    BaseSwitchController(String key) {
        this.key = key;
    }

    @Override
    public void doSwitchOperation(@NonNull Context context, boolean newStatus) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "no car connected, " + key + " stays");
            return;
        }
        String value = newStatus ? "1" : "0";
        deviceInfo.putDetail(key, value);
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(), key, value);
        DraleRiaLog.info(TAG, key + " set to " + value);
        onSwitched(context, newStatus);
    }

    @Override
    public boolean isChecked() {
        return CommonUtil.isSettingSwitchOpen(key);
    }

    /**
     * Called after the switch has been stored.
     *
     * @param context the context
     * @param newStatus the new state
     */
    protected void onSwitched(@NonNull Context context, boolean newStatus) {
    }
}
