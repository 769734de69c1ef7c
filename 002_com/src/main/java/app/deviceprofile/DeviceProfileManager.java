/*
 * Mirrors car devices into a profile store via ProfileClient, keeping per hashed device id a
 * device profile, a devInfo service and a peerConnectStatus characteristic. Public methods check
 * their input and then queue the real work on TaskExecutor, so store calls run off the caller's
 * thread. Device fields are staged in the shared profileParams map by fillDeviceInfo and
 * fillDeviceParams and read by buildDeviceProfile, so a device's fill has to happen before its add
 * runs. The device put and status updates hold lock. cleanStaleDevices deletes stored profiles
 * whose id DeviceInfoManager no longer finds.
 */
package app.deviceprofile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.client.profile.ProfileHelper;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfile;

import app.devices.DeviceInfoManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class DeviceProfileManager {
    private static final String TAG = "DeviceProfileManager ";

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static DeviceProfileManager instance = null;

    private Context context = CarApplication.getAppContext();

    /**
     * Device type ids the store query is limited to; toDeviceType yields two of them.
     */
    private final static List<String> deviceTypeIds = new ArrayList<>(Arrays.asList(
            "0B8", "A00", "020"));

    private final static List<String> domainFilter = new ArrayList<>(
            Collections.singletonList("cloud_local_domain"));

    /**
     * Cleared and refilled per device; whatever it holds when buildDeviceProfile runs is what the
     * next device put carries.
     */
    private Map<String, Object> profileParams = new HashMap<>();

    /**
     * Sent as filterCharacteristicIds on each query; the cast in queryDeviceProfiles depends on
     * this being an ArrayList.
     */
    private List<String> characteristicIds = new ArrayList<>(Collections.singletonList(
            "peerConnectStatus"));

    private final Object lock = new Object();

    private DeviceProfileManager() {
    }

    private static List getDevicesByType(Bundle f, ProfileClient s) {
        return s.getDevicesByTypeEx(deviceTypeIds, false, domainFilter, f);
    }

    private static Boolean putDevice(DeviceProfile p, ProfileClient s) {
        return s.putDevice(p);
    }

    private static Boolean putServiceOfDevice(String id, ServiceProfile p, ProfileClient s) {
        return s.putServiceOfDevice(id, p);
    }

    private static Boolean deleteDevice(String id, ProfileClient s) {
        return s.deleteDevice(id);
    }

    private static Bundle deleteServiceOfDevice(String id, List types, ProfileClient s) {
        // The returned Bundle carries the retCode that deleteDeviceProfile checks before deleting
        // the device itself.
        return s.deleteServiceOfDevice(id, types, true, new Bundle());
    }

    private static Boolean putServiceCharacteristic(String id,
            ServiceCharacteristicProfile p, ProfileClient s) {
        return s.putServiceCharacteristic(id, "devInfo", p);
    }

    private String toDeviceType(String s) {
        // Only "3" maps to 020; any other non-empty type, for example "1", maps to 0B8.
        return s.equals("3") ? "020" : "0B8";
    }

    /**
     * The device is put first and the method stops if that fails or returns null, so a service is
     * never written for a device the store did not accept.
     */
    private void putDeviceProfile(String id, boolean isOnlyUpdateName) {
        DeviceProfile deviceProfile = buildDeviceProfile(id);

        Boolean devicePutResult = ProfileHelper.f(context).j(s -> putDevice(deviceProfile, s));
        if (devicePutResult == null || !devicePutResult) {
            DraleRiaLog.w(TAG, "put device error");
            return;
        }

        // Name-only updates skip the service put; the new name reaches the store through
        // deviceName in profileParams.
        if (isOnlyUpdateName) {
            return;
        }
        ServiceProfile serviceProfile = buildServiceProfile(id);
        Boolean servicePutResult = ProfileHelper.f(context).j(s -> putServiceOfDevice(id, serviceProfile, s));
        if (servicePutResult == null || !servicePutResult) {
            DraleRiaLog.w(TAG, "put service error");
        }
    }

    /**
     * Status is "1" or "0" from syncDevice, or any non-empty string from updateConnectStatusAsync;
     * each update is stamped with the current time.
     */
    private void updateConnectStatus(String id, String status) {
        synchronized (lock) {
            ServiceCharacteristicProfile scp = buildCharacteristic(id, status);
            Boolean rt = ProfileHelper.f(context).j(s -> putServiceCharacteristic(id, scp, s));
            if (rt != null && rt) {
                DraleRiaLog.i(TAG, "update connect statues success = " + status);
            } else {
                DraleRiaLog.w(TAG, "update characteristic error");
            }
        }
    }

    /**
     * Returns an empty list rather than null when nothing comes back, so callers can iterate
     * without a null check.
     */
    private List<DeviceProfileEx> queryDeviceProfiles() {
        DraleRiaLog.i(TAG, "start query");
        Bundle filter = new Bundle();
        // The cast only holds because characteristicIds is created as an ArrayList.
        filter.putStringArrayList("filterCharacteristicIds", (ArrayList<String>)characteristicIds);

        List<DeviceProfileEx> dpexs = ProfileHelper.f(context).j(s -> getDevicesByType(filter, s));

        if (CommonUtil.isCollectionEmpty(dpexs)) {
            DraleRiaLog.w(TAG, "query no data in profile");
            return new ArrayList<>(0);
        }

        DraleRiaLog.i(TAG, "size = " + dpexs.size());
        return dpexs;
    }

    /**
     * The profile put and the name-only check run under lock; the status update takes lock again
     * on its own, so other queued work can run in between.
     */
    private void syncDevice(String id, boolean isConnected, boolean isOnlyUpdateName) {
        synchronized (lock) {
            putDeviceProfile(id, isOnlyUpdateName);

            if (isOnlyUpdateName) {
                DraleRiaLog.i(TAG, "only update name");
                return;
            }
        }

        // Connected maps to "1", anything else to "0".
        if (isConnected) {
            updateConnectStatus(id, "1");
        } else {
            updateConnectStatus(id, "0");
        }
    }

    private ServiceCharacteristicProfile buildCharacteristic(String id, String status) {
        ServiceCharacteristicProfile scp = new ServiceCharacteristicProfile();
        scp.setDeviceId(id);
        scp.b("devInfo");
        scp.a("peerConnectStatus", status);
        scp.a("timestamp", System.currentTimeMillis());
        return scp;
    }

    /**
     * Uses profileParams exactly as it stands at this call.
     */
    private DeviceProfile buildDeviceProfile(String id) {
        DeviceProfile p = new DeviceProfile();
        p.c(id);
        p.a(profileParams);
        return p;
    }

    private ServiceProfile buildServiceProfile(String id) {
        ServiceProfile p = new ServiceProfile();
        p.setDeviceId(id);
        p.b("devInfo");
        p.c("devInfo");
        return p;
    }

    /**
     * Old values are cleared first, so if a check below fails the map is left empty rather than
     * holding another device's fields.
     */
    private void fillDeviceParams(String id, String t, String name, String modelId,
            String code) {
        if (profileParams != null) {
            DraleRiaLog.i(TAG, "clear map");
            profileParams.clear();
        }
        // id and name are checked first, then modelId and code; only the type has a fallback.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            DraleRiaLog.w(TAG, " id, type, or name is empty");
            return;
        }
        if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(code)) {
            DraleRiaLog.i(TAG, "id is empty");
            return;
        }
        // Example: t "3" stores devType 020, while an empty t stores 0B8.
        if (TextUtils.isEmpty(t)) {
            DraleRiaLog.i(TAG, "device type is empty");
            profileParams.put("devType", "0B8");
        } else {
            profileParams.put("devType", toDeviceType(t));
        }
        profileParams.put("udid", id);
        profileParams.put("deviceName", name);
        profileParams.put("prodId", modelId);
        profileParams.put("subProdId", code);
    }

    private void addDeviceInternal(String id, boolean isConnected, boolean isOnlyUpdateName) {
        syncDevice(id, isConnected, isOnlyUpdateName);
    }

    private void updateConnectStatusInternal(String id, String status) {
        updateConnectStatus(id, status);
    }

    /**
     * Only devices whose hashed id is absent from the store are added, each as disconnected with a
     * full profile and service. If the query returns nothing, the method returns before adding any
     * device.
     */
    private void addNewDevices(CopyOnWriteArrayList<DeviceInfo> newDevices) {
        DraleRiaLog.i(TAG, "original length = " + newDevices.size());

        List<DeviceProfileEx> dpExs = queryDeviceProfiles();
        if (CommonUtil.isCollectionEmpty(dpExs)) {
            DraleRiaLog.w(TAG, "no data in profile");
            return;
        }

        List<DeviceInfo> toAdd = new ArrayList<>();
        for (DeviceInfo dev : newDevices) {
            if (dev == null) {
                continue;
            }

            boolean isNew = true;
            for (DeviceProfileEx p : dpExs) {
                // Linear scan, so the cost grows with the number of new devices times the number
                // of stored profiles.
                if (dev.getHashedDeviceId().equals(p.getId())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                toAdd.add(dev);
            }
        }

        DraleRiaLog.i(TAG, "to add length = " + toAdd.size());
        for (DeviceInfo dev : toAdd) {
            // The fill runs on the executor thread right before the add, staging this device's
            // fields in profileParams for buildDeviceProfile.
            fillDeviceInfo(dev);
            if (!TextUtils.isEmpty(dev.getHashedDeviceId())) {
                addDeviceInternal(dev.getHashedDeviceId(), false, false);
            }
        }
    }

    private void removeDeviceInternal(String id) {
        deleteDeviceProfile(id);
    }

    /**
     * The devInfo service is deleted first, and the device only if retCode is 0; a null bundle or
     * a non-zero code leaves the device in the store.
     */
    private void deleteDeviceProfile(String id) {
        List<String> types = Collections.singletonList("devInfo");
        Bundle br = ProfileHelper.f(context).j(
                s -> deleteServiceOfDevice(id, types, s));
        if (br == null) {
            DraleRiaLog.w(TAG, "delete service error");
            return;
        }

        int code = br.getInt("retCode");
        if (code != 0) {
            DraleRiaLog.i(TAG, "delete device fail");
            return;
        }

        Boolean rt = ProfileHelper.f(context).j(s -> deleteDevice(id, s));
        if (rt != null && rt) {
            DraleRiaLog.i(TAG, "delete device info in profile success");
        } else {
            DraleRiaLog.w(TAG, "delete char error");
        }
    }

    /**
     * Every stored profile whose id DeviceInfoManager cannot find is deleted, each with the
     * service-then-device order of deleteDeviceProfile.
     */
    private void cleanStaleDevices() {
        List<DeviceProfileEx> dpExs = queryDeviceProfiles();
        if (CommonUtil.isCollectionEmpty(dpExs)) {
            DraleRiaLog.w(TAG, "no data in profile");
            return;
        }

        List<String> toDelete = new ArrayList<>();
        for (DeviceProfile p : dpExs) {
            if (p == null) {
                continue;
            }

            // Null entries were skipped above, so only stored profiles reach this lookup.
            DeviceInfo d = DeviceInfoManager.getInstance().findDeviceById(p.getId());
            if (d == null) {
                toDelete.add(p.getId());
            }
        }

        for (String deleteId : toDelete) {
            deleteDeviceProfile(deleteId);
        }
    }

    public static synchronized DeviceProfileManager getInstance() {
        if (instance == null) {
            instance = new DeviceProfileManager();
        }
        return instance;
    }

    /**
     * Empty input is rejected on the caller's thread; the store write runs later on TaskExecutor.
     */
    public void updateConnectStatusAsync(String id, String status) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(status)) {
            DraleRiaLog.w(TAG, "device id or status is wrong");
            return;
        }

        TaskExecutor.getInstance().execute(() -> updateConnectStatusInternal(id, status));
    }

    public void addDevice(String id, boolean isConnected, boolean isOnlyUpdateName) {
        DraleRiaLog.i(TAG, "add device to profile");
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.w(TAG, "device id is wrong");
            return;
        }

        // Only the id is checked here; profileParams must already hold this device's fields when
        // the queued task reaches buildDeviceProfile.
        TaskExecutor.getInstance().execute(() -> addDeviceInternal(id, isConnected, isOnlyUpdateName));
    }

    /**
     * The list is handed over as is; copy-on-write iteration in addNewDevices sees a snapshot
     * taken when the loop starts.
     */
    public void addDevices(CopyOnWriteArrayList<DeviceInfo> newDevices) {
        if (newDevices == null || newDevices.size() == 0) {
            DraleRiaLog.i(TAG, "device info list is null");
            return;
        }

        TaskExecutor.getInstance().execute(() -> addNewDevices(newDevices));
    }

    public void cleanStaleDevicesAsync() {
        TaskExecutor.getInstance().execute(this::cleanStaleDevices);
    }

    public void removeDevice(String id) {
        DraleRiaLog.i(TAG, "delete device info in profile");

        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.w(TAG, "device id is empty");
            return;
        }

        TaskExecutor.getInstance().execute(() -> removeDeviceInternal(id));
    }

    public void clearParams() {
        if (profileParams != null) {
            profileParams.clear();
        }
    }

    /**
     * CAR_MODE_ID needs at least 8 characters, and indices 2 to 5 and the rest from index 6 are
     * split out. Example: "AB1234XYZ" gives code "1234" and modeId "XYZ". These are passed so that
     * prodId becomes "1234" and subProdId "XYZ".
     */
    public void fillDeviceInfo(DeviceInfo info) {
        if (info == null) {
            DraleRiaLog.w(TAG, "device info is null");
            return;
        }

        Map<String, String> details = info.getDetails();
        if (details == null) {
            return;
        }
        String modelId = details.get("CAR_MODE_ID");
        String deviceType = details.get("DEVICE_TYPE");
        // A missing or short value clears profileParams, so a later put does not carry another
        // device's fields.
        if (TextUtils.isEmpty(modelId) || modelId.length() < 8) {
            DraleRiaLog.w(TAG, "module is is wrong");
            clearParams();
            return;
        }
        String code = modelId.substring(2, 6);
        String modeId = modelId.substring(6);

        if (TextUtils.isEmpty(deviceType)) {
            DraleRiaLog.w(TAG, "device type is empty");
            deviceType = "";
        }
        // The device address is passed in the name position and stored as deviceName.
        fillDeviceParams(info.getHashedDeviceId(), deviceType, info.getAddress(), code, modeId);
    }
}
