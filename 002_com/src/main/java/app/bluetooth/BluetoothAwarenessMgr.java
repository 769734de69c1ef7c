/*
 * Singleton that lists bonded Bluetooth devices and pushes stored reminder records to an awareness
 * client. updateDevicesToAwareness reads every record from BluetoothRemindCache and decrypts each
 * one. It then marks the record as blacklisted and not whitelisted and hands it to reportDevice.
 * reportDevice converts a record into a DataBean through DeviceDataBeanFactory and reports it. The
 * enabled and reported flags are plain volatile holders set from outside.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.ArraySet;

import com.huawei.hiai.awareness.dataaccess.AwarenessClient;
import com.huawei.hiai.awareness.dataaccess.DataBean;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import app.remind.BluetoothRemindCache;
import app.remind.DeviceDataBeanFactory;
import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class BluetoothAwarenessMgr {
    private static final String TAG = "BluetoothAwarenessMgr ";

    private static BluetoothAwarenessMgr instance;

    private AwarenessClient awarenessClient;

    /**
     * Volatile so that a value set on one thread is seen by readers on other threads.
     */
    private volatile boolean isEnabled = false;

    private volatile boolean isReported = false;

    private BluetoothAwarenessMgr() {
        awarenessClient = new AwarenessClient(CarApplication.getAppContext());
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized BluetoothAwarenessMgr getInstance() {
        if (instance == null) {
            instance = new BluetoothAwarenessMgr();
        }
        return instance;
    }

    /**
     * Get bonded devices
     *
     * @return bonded devices, empty when there is no adapter
     */
    public Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // With no adapter, an empty set is returned instead of null.
            return new ArraySet<>(0);
        }
        Set<BluetoothDevice> bluetoothDevices = new HashSet<>();
        // A SecurityException is logged, and the empty HashSet created above is returned in its
        // place.
        try {
            bluetoothDevices = bluetoothAdapter.getBondedDevices();
        } catch (SecurityException exception) {
            DraleRiaLog.error(TAG, "SecurityExceptionn");
        }
        return bluetoothDevices;
    }

    /**
     * update device property to ca
     */
    public void updateDevicesToAwareness() {
        DraleRiaLog.info(TAG, "update device property to ca");
        Optional<List<RemindInfoEntity>>
                opMacList = BluetoothRemindCache.getInstance().queryAllFromDatabase();
        if (!opMacList.isPresent()) {
            return;
        }

        // Records that fail decryption are skipped. The rest are reported with their blacklist and
        // whitelist flags forced, whatever values they held in storage.
        for (RemindInfoEntity infoEntity : opMacList.get()) {
            Optional<RemindInfoEntity>
                    opInfoEntity = BluetoothRemindCache.getInstance().decryptRemindInfo(infoEntity);
            if (!opInfoEntity.isPresent()) {
                continue;
            }
            RemindInfoEntity currentInfoEntity = opInfoEntity.get();
            currentInfoEntity.setIsInWhiteList(false);
            currentInfoEntity.setIsInBlackList(true);
            reportDevice(currentInfoEntity);
        }
    }

    /**
     * Report the devices to ca
     *
     * @param infoEntity RemindInfoEntity
     * @return boolean
     */
    public boolean reportDevice(RemindInfoEntity infoEntity) {
        // Returns false for null input or when no DataBean can be built; otherwise it returns the
        // client's reportData result.
        if (infoEntity == null) {
            return false;
        }
        Optional<DataBean> optional = DeviceDataBeanFactory.buildDataBean(infoEntity);
        if (!optional.isPresent()) {
            return false;
        }
        return awarenessClient.reportData(optional.get());
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setReported(boolean isReported) {
        this.isReported = isReported;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
