package com.huawei.draleria.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The seek-car Bluetooth setting lists the phone's paired devices under its own title; with none paired it shows
 * its notice instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekCarBluetoothActivityTest {
    private static ActivityController<SeekCarBluetoothActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekCarBluetoothActivity.class);
        return Robolectric.buildActivity(SeekCarBluetoothActivity.class, intent).setup();
    }

    @Test
    public void listsPairedDevicesOrTellsThatNoneIsPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try (ActivityController<SeekCarBluetoothActivity> controller = open()) {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bluetooth_notice).getVisibility());
        }

        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("My car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        try (ActivityController<SeekCarBluetoothActivity> controller = open()) {
            SeekCarBluetoothActivity activity = controller.get();
            assertEquals("Seek car bluetooth setting", activity.getTitle().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.bluetooth_notice).getVisibility());
            ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.bluetooth_device))
                    .getChildAt(0);
            assertEquals("My car", list.getAdapter().getItem(0));
        }
    }
}
