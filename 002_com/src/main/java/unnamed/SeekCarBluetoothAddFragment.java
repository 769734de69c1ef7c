package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.mobile.settings.fragment.BluetoothAddFragment;
import com.huawei.draleria.seekcar.SeekCarReportHelper;

/**
 * The Bluetooth devices of the seek-car setting: the paired devices of BluetoothAddFragment; each
 * visit is reported.
 */
public class SeekCarBluetoothAddFragment extends BluetoothAddFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SeekCarReportHelper.reportEnterBluetooth();
    }
}
