/*
 * Looks up characteristics of remote devices through a shared profile client, using DeviceManager
 * to turn a network id into a udid. One lazily created instance holds the bound DeviceManager, a
 * ready flag, a queue of callbacks waiting for the binding, and a cache of car types keyed by
 * network id. Callers first run initDeviceProfile, whose callbacks fire once the service connects;
 * getRemoteCarType and queryDeviceProfile then use deviceManager and give up while it is null.
 * getRemoteCarType answers from the cache or through an asynchronous client query, while
 * queryDeviceProfile runs a synchronous query and returns the requested keys as strings.
 */
package com.huawei.draleria.carhop.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.awareness.dataaccess.LogUtil;
import app.util3.DraleRiaLog;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.client.profile.ProfileHelper;
import com.huawei.profile.client.profile.ProfileOptional;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class DeviceProfileMgr {
    private static final String TAG = "DeviceProfileMgr ";

    /**
     * Created by getInstance and dropped by destroy; both are synchronized on the class, so a call
     * after destroy builds a fresh, unbound instance.
     */
    private static DeviceProfileMgr instance;

    /**
     * Car type per network id, written only by handleProfileResult with non-empty values and
     * emptied by removeCarTypeById; synchronized since writes come from the asynchronous profile
     * callback.
     */
    private final Map<String, String> carTypeMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * True between onServiceConnected and the next clearState; read and set while holding the
     * pendingCallbacks lock.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Null until the first initDeviceManager call and again after clearState; readers copy it to a
     * local so one null check covers the later call.
     */
    private DeviceManager deviceManager;

    /**
     * Callbacks waiting for the service connection; each gets TRUE when it connects, while a
     * disconnect or destroy clears them without calling them.
     */
    private List<Consumer<Boolean>> pendingCallbacks = Collections.synchronizedList(new ArrayList<>(1));

    public interface RemoteCarTypeCallback {
        /**
         * onSuccess
         *
         * @param carType carType
         */
        void onSuccess(String carType);
    }

    private DeviceProfileMgr() {
    }

    /**
     * Resets the instance's state and drops it; the next getInstance returns a new instance that
     * has to be initialized again.
     */
    public static synchronized void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        if (instance != null) {
            instance.clearState();
            instance = null;
        }
    }

    public static synchronized DeviceProfileMgr getInstance() {
        if (instance == null) {
            instance = new DeviceProfileMgr();
        }
        return instance;
    }

    /**
     * Returns at once if a manager exists, so only the first of several waiting initDeviceProfile
     * calls binds and the rest just wait in pendingCallbacks.
     */
    private synchronized void initDeviceManager(Context context) {
        if (deviceManager != null) {
            return;
        }
        DraleRiaLog.info(TAG, "initDeviceManager");
        deviceManager = new DeviceManager(context, new DeviceManager.ServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                DraleRiaLog.info(TAG, "initDeviceManager: onServiceConnected, run pending request");
                List<Consumer<Boolean>> callbacks;
                synchronized (pendingCallbacks) {
                    initialized.set(true);
                    callbacks = new ArrayList<>(pendingCallbacks);
                    pendingCallbacks.clear();
                }
                // Copied and cleared under the list lock, so every callback queued before the
                // connection is called exactly once.
                callbacks.forEach(consumer -> consumer.accept(Boolean.TRUE));
            }

            @Override
            public void onServiceDisconnected() {
                DraleRiaLog.warn(TAG, "initDeviceManager: onServiceDisconnected");
                // Leaves the ready flag false and deviceManager null, so the next
                // initDeviceProfile queues its callback and binds again.
                clearState();
            }
        });
        deviceManager.bindDevMonitor();
        LogUtil.info(TAG, "initDeviceManager: bindDevMonitor");
    }

    private void clearState() {
        deviceManager = null;
        pendingCallbacks.clear();
        initialized.set(false);
    }

    /**
     * initDeviceProfile
     *
     * @param context context
     * @param callBack callBack
     */
    public void initDeviceProfile(Context context, Consumer<Boolean> callBack) {
        // A null callback ends the call silently since there is nothing to report to; a null
        // context reports FALSE without binding.
        if (callBack == null) {
            DraleRiaLog.warn(TAG, "initDp: callBack is null");
            return;
        }
        if (context == null) {
            DraleRiaLog.warn(TAG, "initDp: context is null");
            callBack.accept(Boolean.FALSE);
            return;
        }
        boolean ready;
        // The flag check and the enqueue share the lock that onServiceConnected holds while
        // setting the flag and draining, so each callback is either answered here or drained
        // there, never lost between the two.
        synchronized (pendingCallbacks) {
            ready = initialized.get();
            if (!ready) {
                pendingCallbacks.add(callBack);
            }
        }
        if (ready) {
            callBack.accept(Boolean.TRUE);
            return;
        }
        // Runs outside the list lock; once bound, onServiceConnected answers this callback with
        // TRUE.
        initDeviceManager(context);
    }

    /**
     * getRemoteCarType
     *
     * @param context context
     * @param networkId networkId
     * @param callBack callBack
     */
    public void getRemoteCarType(Context context, String networkId, RemoteCarTypeCallback callBack) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getRemoteCarType: context is null");
            return;
        }
        if (TextUtils.isEmpty(networkId)) {
            DraleRiaLog.warn(TAG, "getRemoteCarType: networkId is empty");
            return;
        }
        if (callBack == null) {
            DraleRiaLog.warn(TAG, "getRemoteCarType: callback is null");
            return;
        }
        // A cache hit answers synchronously on the caller's thread; after a query has stored a
        // type for an id, the next call for that id returns it without touching the profile
        // client.
        String carType = carTypeMap.get(networkId);
        if (!TextUtils.isEmpty(carType)) {
            DraleRiaLog.info(TAG, "getRemoteCarType: map data");
            callBack.onSuccess(carType);
            return;
        }
        DeviceManager manager = deviceManager;
        // This return and each early return in the helpers leave the callback uncalled, so the
        // caller gets no signal of failure.
        if (manager == null) {
            DraleRiaLog.warn(TAG, "getRemoteCarType: deviceManager is null");
            return;
        }
        String udid = manager.getUdidByNodeId(networkId);
        DraleRiaLog.info(TAG, "getRemoteCarType: udid = " + CommonUtil.anonymize(udid));
        List<String> udidList = new ArrayList<>();
        udidList.add(udid);
        ArrayList<String> serviceIds = new ArrayList<>();
        serviceIds.add("launcherTerminalCollaborate");
        // Narrows the query to the launcherTerminalCollaborate service and the car_vehicle_type
        // characteristic.
        Bundle profileBundle = buildFilterBundle(serviceIds, getCharacteristicIds());
        List<String> trustIds = new ArrayList<>();
        trustIds.add("default_trust_domain");
        trustIds.add("p2p_trust_domain");
        // The query runs inside the helper's asynchronous execution; the callback and cache update
        // happen there once the client answers.
        ProfileHelper.getInstance(context).asyncExecuteEx(optional -> queryRemoteCarType(udidList, trustIds,
                profileBundle, networkId, callBack, optional));
    }

    private void queryRemoteCarType(List<String> udidList, List<String> trustIds, Bundle profileBundle, String networkId,
            RemoteCarTypeCallback callBack, ProfileOptional optional) {
        // With no client present nothing is queried and the callback is not called.
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "getRemoteCarType: profileClientOpt is null");
            return;
        }
        List<DeviceProfileEx> deviceProfileExs = ((ProfileClient) optional.get()).getDevicesByIdEx(udidList, false,
                trustIds, profileBundle);
        handleProfileResult(networkId, deviceProfileExs, callBack);
    }

    /**
     * Only the first device and its first service are read; any null or empty level on that path
     * ends the lookup without a callback.
     */
    private void handleProfileResult(String networkId, List<DeviceProfileEx> deviceProfileExs,
            RemoteCarTypeCallback callBack) {
        if (deviceProfileExs == null || deviceProfileExs.isEmpty()) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: deviceProfileExs is null");
            return;
        }
        DeviceProfileEx deviceProfileEx = deviceProfileExs.get(0);
        if (deviceProfileEx == null || deviceProfileEx.getServices() == null || deviceProfileEx.getServices().isEmpty()) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: deviceProfileEx is null");
            return;
        }
        ServiceProfileEx serviceProfileEx = (ServiceProfileEx) deviceProfileEx.getServices().get(0);
        if (serviceProfileEx == null || serviceProfileEx.getCharacters() == null) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: serviceProfileEx is null");
            return;
        }
        Object typeObj = serviceProfileEx.getCharacters().getProfile().get("car_vehicle_type");
        if (!(typeObj instanceof String)) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: typeObj not string");
            return;
        }
        String carType = (String) typeObj;
        if (TextUtils.isEmpty(carType)) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: carType is null");
            return;
        }
        // The callback fires before the cache write and gets the fresh value even when it matches
        // the cached one.
        callBack.onSuccess(carType);
        String oldCarType = carTypeMap.get(networkId);
        // E.g. the cache holds A for an id and the profile reports B: the callback gets B and the
        // entry becomes B; if it reports A again, the map is left as is.
        if (carType.equals(oldCarType)) {
            DraleRiaLog.warn(TAG, "checkDeviceProfileEx: carType no change");
            return;
        }
        carTypeMap.put(networkId, carType);
    }

    public void removeCarTypeById(String networkId) {
        if (TextUtils.isEmpty(networkId)) {
            DraleRiaLog.warn(TAG, "removeCarTypeById: networkId is empty");
            return;
        }
        // Drops the cached type, so the next getRemoteCarType for this id goes back to the profile
        // client.
        carTypeMap.remove(networkId);
    }

    /**
     * queryDeviceProfile
     *
     * @param context context
     * @param networkId networkId
     * @param keys keys
     * @return deviceProfile
     */
    public Bundle queryDeviceProfile(Context context, String networkId, String[] keys) {
        // Every failure path returns this empty bundle rather than null.
        Bundle bundle = new Bundle();
        if (context == null || TextUtils.isEmpty(networkId) || keys == null || keys.length == 0) {
            DraleRiaLog.warn(TAG, "queryDeviceProfile: input is null");
            return bundle;
        }
        DraleRiaLog.info(TAG, "queryDeviceProfile: executeTaskByKey networkId = " + CommonUtil.anonymize(networkId));
        JSONObject deviceProfileMap = getCharacteristicProfileMap(context, networkId);
        if (deviceProfileMap == null) {
            DraleRiaLog.warn(TAG, "queryDeviceProfile: deviceProfileMap is null");
            return bundle;
        }
        // optString yields an empty string for keys absent from the profile, so every requested
        // key is present; e.g. keys {a, b} with only a known give a's value and b as "".
        Arrays.stream(keys).forEach(key -> bundle.putString(key, deviceProfileMap.optString(key)));
        return bundle;
    }

    /**
     * Returns null only when deviceManager is unset; a missing client or empty profiles give an
     * empty JSONObject instead.
     */
    private JSONObject getCharacteristicProfileMap(Context context, String networkId) {
        List<String> trustIds = new ArrayList<>();
        trustIds.add("p2p_trust_domain");
        DeviceManager manager = deviceManager;
        if (manager == null) {
            DraleRiaLog.warn(TAG, "getCharacteristicProfileMap: deviceManager is null");
            return null;
        }
        String udid = manager.getUdidByNodeId(networkId);
        DraleRiaLog.info(TAG, "getCharacteristicProfileMap: udid = " + CommonUtil.anonymize(udid));
        ArrayList<String> serviceIds = new ArrayList<>();
        serviceIds.add("system");
        serviceIds.add("launcherTerminalCollaborate");
        Bundle profileBundle = buildFilterBundle(serviceIds, getCharacteristicIds());
        // Filled by fillCharacteristicProfiles inside syncExecuteEx and read after that call
        // returns.
        Map<String, Object> allProfileMap = new HashMap<>(12);
        ProfileHelper.getInstance(context).syncExecuteEx(optional -> fillCharacteristicProfiles(
                udid, trustIds, profileBundle, allProfileMap, optional));
        return new JSONObject(allProfileMap);
    }

    /**
     * Reads the system service first and launcherTerminalCollaborate second, so a key present in
     * both takes the second service's value; profiles failing verify are skipped. The returned
     * list is always empty; only allProfileMap carries the result.
     */
    private static List fillCharacteristicProfiles(String udid, List<String> trustIds,
            Bundle profileBundle, Map<String, Object> allProfileMap, ProfileOptional optional) {
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "getCharacteristicProfileMap: profileClientOpt is null");
            return Collections.emptyList();
        }
        ServiceCharacteristicProfile serviceCharacteristicProfile = ((ProfileClient) optional.get())
                .getServiceCharacteristics(udid, "system", false, trustIds, profileBundle);
        if (serviceCharacteristicProfile != null && serviceCharacteristicProfile.verify()) {
            allProfileMap.putAll(serviceCharacteristicProfile.getProfile());
        }
        ServiceCharacteristicProfile launcherCollaborateProfile = ((ProfileClient) optional.get())
                .getServiceCharacteristics(udid, "launcherTerminalCollaborate", false, trustIds, profileBundle);
        if (launcherCollaborateProfile != null && launcherCollaborateProfile.verify()) {
            allProfileMap.putAll(launcherCollaborateProfile.getProfile());
        }
        return Collections.emptyList();
    }

    /**
     * Packs the service and characteristic ids under the filter keys passed with each profile
     * query.
     */
    private Bundle buildFilterBundle(ArrayList<String> serviceIds, ArrayList<String> characteristicsId) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("filterServiceIds", serviceIds);
        bundle.putStringArrayList("filterCharacteristicIds", characteristicsId);
        return bundle;
    }

    /**
     * Builds a fresh list on every call, so no two filter bundles share one list.
     */
    private ArrayList<String> getCharacteristicIds() {
        ArrayList<String> characterIds = new ArrayList<>();
        characterIds.add("car_vehicle_type");
        return characterIds;
    }
}
