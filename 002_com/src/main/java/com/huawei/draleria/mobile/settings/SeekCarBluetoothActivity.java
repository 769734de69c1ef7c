/*
 * Reuses the Bluetooth auto-settings screen for car seeking. It swaps in a seek-car title, fills
 * the device slot with a seek-car add fragment wired to the notice view, and removes the
 * container's top margin.
 */
package com.huawei.draleria.mobile.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.settings.fragment.BluetoothAddFragment;

import unnamed.SeekCarBluetoothAddFragment;

public class SeekCarBluetoothActivity extends BluetoothAutoActivity {
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.seek_car_bluetooth_setting);
    }

    @Override
    protected void init() {
        BluetoothAddFragment fragment = new SeekCarBluetoothAddFragment();
        // The fragment gets the notice view before the transaction commits.
        fragment.setNoticeView(findViewById(R.id.bluetooth_notice));
        getSupportFragmentManager().beginTransaction().replace(R.id.bluetooth_device, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.bluetooth_fragment_container);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-based layout params carry topMargin; any other param type leaves the layout
        // unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            //寻车的页面需要调整距离顶部的距离
            ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
            view.setLayoutParams(params);
        }
    }
}
