/*
 * Static helpers that look up bonded Bluetooth devices, encode and decode the saved-device
 * entries, and answer the preference and permission checks for the auto-split reminder. Device
 * lookups go through BluetoothAwarenessMgr or straight to the default adapter, match on address or
 * name, and skip null entries. Saved entries are read as a JSON string from SettingsHelper, and
 * their hex-encoded fields are turned back into text by the shared decryptor. findDeviceNames
 * produces new values from the shared encryptor. The whitelist check needs both a bonded-device
 * match and a flagged entry in BluetoothRemindCache.
 */
package app.remind;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import app.crypto.KeystoreDecryptor;
import app.crypto.KeystoreEncryptor;

import app.bluetooth.BluetoothAwarenessMgr;
import app.devices.DeviceInfoManager;
import app.mobile.SettingsHelper;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import com.huawei.hicar.common.CommonUtil;

public class BluetoothInfoHelper {

    private static final String TAG = "BluetoothInfoHelper ";

    /**
     * One instance is shared by every findDeviceNames call, and its getIv is read right after
     * encrypt on that same object.
     */
    private static KeystoreEncryptor addressResolver = new KeystoreEncryptor();
    private static KeystoreDecryptor aliasResolver = new KeystoreDecryptor();

    /**
     * Returns an empty string when either input is empty. Otherwise both hex strings are decoded
     * to bytes and passed to the decryptor, address bytes first and name bytes second, and its
     * result is returned as is.
     */
    public static String combineNames(String address, String name) {
        if (TextUtils.isEmpty(address)
                || TextUtils.isEmpty(name)) {
            return "";
        }
        return aliasResolver.decrypt(CommonUtil.hexToBytes(address), CommonUtil.hexToBytes(name));
    }

    public static List<String> findDeviceNames(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return new ArrayList<>(0);
        }

        List<String> nameList = new ArrayList<>(2);
        // The encrypt output goes in first and the IV second, each only if present. The list
        // therefore holds 0 to 2 entries, and a missing first value moves the IV to index 0.
        addressResolver.encrypt(deviceName).ifPresent(nameList::add);
        addressResolver.getIv().ifPresent(nameList::add);
        return nameList;
    }

    /**
     * Compares the exact address string against the bonded set held by BluetoothAwarenessMgr, not
     * the adapter, and returns the first match. An empty address, an empty or null set, or no
     * match all give an empty Optional.
     */
    public static Optional<BluetoothDevice> findConnectedDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return Optional.empty();
        }
        Set<BluetoothDevice> paredDevices = BluetoothAwarenessMgr.getInstance().getBondedDevices();
        if (paredDevices == null || paredDevices.size() == 0) {
            return Optional.empty();
        }
        for (BluetoothDevice dev : paredDevices) {
            if (dev == null) {
                continue;
            }
            if (address.equals(dev.getAddress())) {
                return Optional.of(dev);
            }
        }
        return Optional.empty();
    }

    public static Optional<BluetoothDevice> findBondedDeviceByName(String deviceName) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(deviceName) || adapter == null) {
            return Optional.empty();
        }
        Set<BluetoothDevice> pairedDeviceSet = new HashSet<>();
        // If reading the bonded set throws SecurityException, the empty set stays in place and the
        // loop below finds nothing.
        try {
            pairedDeviceSet = adapter.getBondedDevices();
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "SecurityExceptionn");
        }
        for (BluetoothDevice dev : pairedDeviceSet) {
            if (dev == null) {
                continue;
            }
            // deviceName is non-empty at this point, so a device whose name is null never matches.
            if (TextUtils.equals(deviceName, dev.getName())) {
                DraleRiaLog.info(TAG, "find target device");
                return Optional.of(dev);
            }
        }
        return Optional.empty();
    }

    /**
     * Starts from getName, then uses reflection to look for a public no-argument getAliasName on
     * the device's runtime class. A String result replaces the name. A missing or failing method
     * leaves getName's value in place.
     */
    public static String getDeviceAliasName(@NonNull BluetoothDevice device) {
        String deviceName = device.getName();
        try {
            Method method = device.getClass().getMethod("getAliasName");
            if (method.invoke(device) instanceof String) {
                deviceName = (String) method.invoke(device);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "get bluetooth alias name fail exception :" + String.valueOf(e.getClass()));
        }
        return deviceName;
    }

    /**
     * Get alias bluetooth device name
     *
     * @param address bluetooth mac
     * @return alias name of the bonded device
     */
    public static Optional<String> getAliasByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return Optional.empty();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return Optional.empty();
        }
        // Reads the adapter's bonded set directly, unlike findConnectedDevice, which uses
        // BluetoothAwarenessMgr.
        Set<BluetoothDevice> paredDevices = adapter.getBondedDevices();
        if (paredDevices == null || paredDevices.size() == 0) {
            return Optional.empty();
        }
        for (BluetoothDevice dev : paredDevices) {
            if (dev == null) {
                continue;
            }
            if (TextUtils.equals(address, dev.getAddress())) {
                return Optional.of(getDeviceAliasName(dev));
            }
        }
        return Optional.empty();
    }

    /**
     * Get existed paired device list.
     *
     * @return paired device list
     */
    public static List<String[]> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new ArrayList<>(0);
        }
        Set<BluetoothDevice> paredDevices = adapter.getBondedDevices();
        List<String[]> devList = new ArrayList<>(0);
        if (paredDevices != null && paredDevices.size() > 0) {
            for (BluetoothDevice dev : paredDevices) {
                if (dev == null) {
                    continue;
                }
                // A device missing either its name or its address is dropped. Each entry is
                // therefore a two-element {name, address} array with both fields filled.
                if (!TextUtils.isEmpty(dev.getAddress()) && !TextUtils.isEmpty(dev.getName())) {
                    devList.add(new String[]{dev.getName(), dev.getAddress()});
                }
            }
        }

        DraleRiaLog.info(TAG, "getPairedDevices, paired device num: " + devList.size());
        return devList;
    }

    /**
     * load saved remind info from cache.
     * array element: deviceName&address iv
     *
     * @return saved remind info list
     */
    public static List<String[]> loadSavedDevices() {
        Gson gson = new Gson();
        try {
            // An unset key yields an empty string, and Gson returns null for that, which the check
            // below turns into an empty list.
            List<String[]> deviceList = gson.fromJson(
                    SettingsHelper.getString(
                            CarApplication.getAppContext().getString(R.string.hw_remind_phone_device_list),
                            ""),
                    new TypeToken<List<String[]>>() {
                    }.getType());
            if (deviceList == null) {
                return new ArrayList<>(0);
            }
            List<String[]> result = new ArrayList<>(10);
            for (String[] item : deviceList) {
                // An item that is null, does not have exactly three elements, or has an empty
                // second field still adds a {"", ""} placeholder. The result therefore keeps the
                // stored list's size and order.
                String[] nameAddress = {"", ""};
                if (item != null && item.length == 3) {
                    if (!TextUtils.isEmpty(item[1])) {
                        // A stored {n, x, y} becomes {n, combineNames(x, y)}, so the third field
                        // is used for decoding and is not returned itself.
                        nameAddress = new String[]{item[0], combineNames(item[1], item[2])};
                    }
                }
                result.add(nameAddress);
            }
            return result;
        } catch (RuntimeException e) {
            DraleRiaLog.error(TAG, "gson error");
            SettingsHelper.putString(
                    CarApplication.getAppContext().getString(R.string.hw_remind_phone_device_list), "");
            return new ArrayList<>(0);
        }
    }

    /**
     * Both awareness permissions must be granted; if only one is granted, the result is false.
     */
    private static boolean hasFencePermission() {
        boolean isHasPermission = CarApplication.getAppContext().checkSelfPermission(
                "com.huawei.hiai.awareness.ACCESS_BIND_COMMON_FENCE_AWARENESSSERVICE")
                == PackageManager.PERMISSION_GRANTED
                && CarApplication.getAppContext().checkSelfPermission(
                "com.huawei.hiai.awareness.permission.NOTIFY_RESTART_SERVICE")
                == PackageManager.PERMISSION_GRANTED;
        DraleRiaLog.info(TAG, "has permission ? : " + isHasPermission);
        return isHasPermission;
    }

    public static boolean hasConnectedDevices() {
        // Counts trusted devices from DeviceInfoManager; a null list counts as none.
        List<DeviceInfo> connectedDevices = DeviceInfoManager.getInstance().getTrustedDevices();
        return connectedDevices != null && connectedDevices.size() > 0;
    }

    /**
     * A device with no Bluetooth adapter reports false.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.isEnabled();
    }

    public static boolean hasNoPairedDevices() {
        // Uses the filtered list, so bonded devices that lack a name or an address do not count.
        List<String[]> paredDevices = getPairedDevices();
        return paredDevices.size() == 0;
    }

    /**
     * Check if bluetooth is in white list.
     *
     * @param address bluetooth mac address
     * @return true if in white list, otherwise false
     */
    public static boolean isDeviceInWhiteList(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        // the device has to be found first.
        if (!findConnectedDevice(address).isPresent()) {
            return false;
        }

        // Even after the bonded match, an address with no entity in BluetoothRemindCache, or one
        // not flagged as whitelisted, gives false.
        Optional<RemindInfoEntity> remindInfoEntityOptional = BluetoothRemindCache.getInstance().queryEntity(address);
        return remindInfoEntityOptional.isPresent() && remindInfoEntityOptional.get().isInWhiteList();
    }

    public static String getRemindTitle() {
        return CarApplication.getAppContext().getString(R.string.hw_open_auto_split_title_message);
    }

    public static List<RemindInfoEntity> getRemindInfoList() {
        return BluetoothRemindCache.getInstance().getWhitelistDevices();
    }

    public static String getSwitchKey() {
        return CarApplication.getAppContext().getString(R.string.hw_special_life_auto_split);
    }

    public static String getPermissionKey() {
        return CarApplication.getAppContext().getString(R.string.use_auto_split_permission_key);
    }

    public static boolean isSwitchOn() {
        // The switch defaults to off when nothing has been stored.
        return SettingsHelper.getBoolean(getSwitchKey(), false);
    }

    public static boolean isAutoSplitEnabled() {
        // Permissions are checked first, and the stored flag defaults to on. With both permissions
        // granted and nothing stored, this returns true.
        return hasFencePermission()
                && SettingsHelper.getBoolean(getPermissionKey(), true);
    }
}
