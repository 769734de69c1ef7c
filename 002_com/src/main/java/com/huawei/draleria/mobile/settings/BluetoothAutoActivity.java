package com.huawei.draleria.mobile.settings;

import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.SettingMobileActivity;

import settings.fragment.BluetoothAutoFragment;

/**
 * Settings screen of the Bluetooth auto start. Subclasses give their own title and fragment.
 */
public class BluetoothAutoActivity extends SettingMobileActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_auto);
        setTitle(getTitleText());
        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            init();
        }
        updateLayoutForFold();
    }

    /**
     * Title of the screen.
     *
     * @return the title
     */
    protected String getTitleText() {
        return getResources().getString(R.string.bluetooth_auto_setting);
    }

    /**
     * Puts the fragment of this screen into the device container.
     */
    protected void init() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bluetooth_device, new BluetoothAutoFragment())
                .commit();
    }

    @Override
    protected void updateLayoutForFold() {
        initLayoutForFold(findViewById(R.id.bluetooth_fragment_container));
    }
}
