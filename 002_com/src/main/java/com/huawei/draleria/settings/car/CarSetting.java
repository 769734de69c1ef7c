package com.huawei.draleria.settings.car;

import android.content.Intent;
import android.os.Bundle;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import binding.CarSettingFragment;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.hicar.mdmp.ConnectionManager;

import java.util.Optional;

/**
 * Settings of one paired car. The car comes as the "dev_info" extra and the opener as "from_where"
 * (2 when absent); both are handed to CarSettingFragment.
 */
public class CarSetting extends BaseActivity {
    private static final String TAG = "CarSetting ";

    private DeviceInfo carDevInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Optional<DeviceInfo> deviceInfo = IntentWrapperUtils.getParcelableExtra(intent, "dev_info");
        if (!deviceInfo.isPresent()) {
            DraleRiaLog.warn(TAG, "no device info");
            finish();
            return;
        }
        carDevInfo = deviceInfo.get();
        setContentView(R.layout.activity_setting_container);
        setTitle(deviceInfo.get().getDeviceName());
        CarSettingFragment fragment = new CarSettingFragment();
        fragment.setCarDevInfo(deviceInfo.get(), IntentWrapperUtils.getIntExtra(intent, "from_where", 2));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_fragment_container, fragment)
                .commit();
    }

    /**
     * Confirmed in CancelBindingDialogFragment: the car is removed and the page closes.
     */
    public void unbindDevice() {
        ConnectionManager.getInstance().removeDevice(carDevInfo.getHashedDeviceId());
        finish();
    }

    /**
     * Cancelled in CancelBindingDialogFragment: the car stays bound and the page stays open.
     */
    public void onCancelUnbinding() {
        DraleRiaLog.info(TAG, "unbinding cancelled");
    }
}
