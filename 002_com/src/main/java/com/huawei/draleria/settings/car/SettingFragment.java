/*
 * Builds the car settings screen: an introduction row, a smart voice entry and a category of
 * paired cars. onCreate adds the rows. onActivityCreated starts DeviceLoader, which reads the
 * trusted devices in the background. onLoadFinished then creates one PairedCar per device, fills
 * the category and only after that subscribes to ConnectionManager. Device events are posted as
 * messages to CarHandler, which applies adds, removals, status changes and name changes to two
 * collections kept in step: carsByDeviceId for lookup by id and sortedCars for display order.
 * refreshCarList rebuilds the category from sortedCars.
 */
package com.huawei.draleria.settings.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.devices.DeviceInfoManager;
import app.preference.BasePreferenceFragment;
import bridavik.BridaVikController;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.SettingActivity;
import com.huawei.draleria.settings.notice.VoiceImproveActivity;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SettingFragment extends BasePreferenceFragment implements LoaderManager.LoaderCallbacks<List<DeviceInfo>>,
        ConnectionManager.Callback, BaseCar.OnCarPrefenenceClickListenner, Preference.OnPreferenceClickListener {

    /**
     * Holds the same cars as carsByDeviceId, keyed by id and timestamp and ordered by compareKeys.
     */
    private TreeMap<CarKey, BaseCar> sortedCars;

    private PreferenceCategoryEx pairedCarsCategory;

    private Map<String, BaseCar> carsByDeviceId;

    private Handler handler;

    private BridaVikController brideRaHelper;

    /**
     * Makes onLoadFinished act only once until onLoaderReset clears the flag.
     */
    private boolean loadFinished;

    public SettingFragment() {
        // Handler() binds to the looper of the thread that creates the fragment, so all map and
        // preference updates run there.
        handler = new CarHandler(this);
        carsByDeviceId = new HashMap<>(4);
        sortedCars = new TreeMap<>((arg0, arg1) -> compareKeys(arg0, arg1));
        loadFinished = false;
    }

    /**
     * Returns true only when a new car was created. An existing car triggers a refresh only if its
     * status or timestamp changed.
     */
    private boolean addOrUpdateCar(DeviceInfo devInfo) {
        boolean ret = false;
        String id = devInfo.getDeviceId();
        BaseCar carItem = carsByDeviceId.get(id);
        DraleRiaLog.debug("SettingFragment ", "add car and car in list =" + (carItem != null));
        if (carItem != null) {
            if (updateCar(carItem, devInfo)) {
                refreshCarList();
            }
        } else {
            createCar(devInfo);
            refreshCarList();
            ret = true;
        }

        return ret;
    }

    private void createCar(DeviceInfo devInfo) {
        FragmentActivity act = getActivity();
        // When detached, no car is made and the maps stay as they were.
        if (act == null) {
            return;
        }
        BaseCar car = new PairedCar(act, devInfo.getDeviceId(), devInfo.getDeviceName());
        car.setType(devInfo.getStatus());
        car.setExtraValue(devInfo.getTimestamp());
        car.setClickListener(this);
        // Both collections are filled together; every later removal or update has to touch both.
        carsByDeviceId.put(car.getKey(), car);
        CarKey key = new CarKey(car.getKey(), car.getExtraValue());
        sortedCars.put(key, car);
    }

    private boolean updateCar(BaseCar car, DeviceInfo devInfo) {
        boolean change = false;
        if (car.getType() != devInfo.getStatus()) {
            change = true;
            car.setType(devInfo.getStatus());
        }
        // The old key is removed before the timestamp changes, because the TreeMap finds keys by
        // comparing their priority. Moving a car from 100 to 200 removes (id, 100) and then puts
        // (id, 200); done the other way, the stale entry could not be found.
        if (car.getExtraValue() != devInfo.getTimestamp()) {
            CarKey oldKey = new CarKey(car.getKey(), car.getExtraValue());
            sortedCars.remove(oldKey);

            change = true;
            car.setExtraValue(devInfo.getTimestamp());
            CarKey newKey = new CarKey(car.getKey(), car.getExtraValue());
            sortedCars.put(newKey, car);
        }
        return change;
    }

    // higher priority first
    private static int compareKeys(CarKey arg0, CarKey arg1) {
        // A key with priority 200 against one with 100 returns -1, so the newer timestamp sorts
        // first. Equal priorities fall back to ascending id order, and only the same id with the
        // same priority compares as 0, which the map treats as one key.
        if (CarKey.getPriority(arg0) > CarKey.getPriority(arg1)) {
            return -1;
        }
        if (CarKey.getPriority(arg0) < CarKey.getPriority(arg1)) {
            return 1;
        }
        return arg0.getCarId().compareTo(arg1.getCarId());
    }

    private boolean removeCar(DeviceInfo devInfo) {
        String id = devInfo.getDeviceId();
        BaseCar car = carsByDeviceId.get(id);
        DraleRiaLog.debug("SettingFragment ", "remove car");
        if (car == null) {
            DraleRiaLog.warn("SettingFragment ", "remove a car not exist");
            return false;
        }
        carsByDeviceId.remove(id);
        // The car's current CarKey is not stored, so the keys are searched by id; the loop breaks
        // right after the removal, so the iterator is never advanced on the changed map.
        Iterator<CarKey> iterator = sortedCars.keySet().iterator();
        while (iterator.hasNext()) {
            CarKey key = iterator.next();
            if (key.getCarId().equals(id)) {
                sortedCars.remove(key);
                break;
            }
        }
        // The listener is detached so the removed car no longer calls back into this fragment.
        car.setClickListener(null);
        refreshCarList();
        return true;
    }

    private void refreshCarList() {
        if (pairedCarsCategory == null) {
            return;
        }
        // The category is rebuilt from scratch each time, so it always follows sortedCars order.
        pairedCarsCategory.removeAll();

        int size = sortedCars.size();
        int index = 1;

        for (Map.Entry<CarKey, BaseCar> item : sortedCars.entrySet()) {
            BaseCar car = item.getValue();
            // Every entry but the last gets VISIBLE and the last gets INVISIBLE; with three cars,
            // orders 1 and 2 are visible and 3 is invisible.
            if (index < size) {
                car.getPreference().setViewVisibility(View.VISIBLE);
            } else {
                car.getPreference().setViewVisibility(View.INVISIBLE);
            }
            car.getPreference().setOrder(index);
            pairedCarsCategory.addPreference(car.getPreference());
            index++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void sendDeviceMessage(int action, DeviceInfo devInfo) {
        // The what codes 0 to 3 must match the cases in CarHandler.handleMessage; obj carries the
        // DeviceInfo, which the handler checks by type.
        Message message = Message.obtain();
        message.what = action;
        message.obj = devInfo;
        handler.sendMessage(message);
    }

    @Override
    public void onDeviceAdd(DeviceInfo device) {
        sendDeviceMessage(0, device);
    }

    @Override
    public void onDeviceRemove(DeviceInfo device) {
        sendDeviceMessage(1, device);
    }

    @Override
    public void onDeviceStatusChanged(DeviceInfo device) {
        sendDeviceMessage(2, device);
    }

    @Override
    public void onDeviceNameChanged(DeviceInfo device) {
        sendDeviceMessage(3, device);
    }

    @Override
    public void onBrandIconReceive(DeviceInfo deviceInfo) {
    }

    private boolean updateCarName(DeviceInfo devInfo) {
        // An empty name or an unknown id is ignored. The sort order does not change, since CarKey
        // holds the timestamp and not the name.
        if (TextUtils.isEmpty(devInfo.getDeviceName())) {
            return false;
        }
        String id = devInfo.getDeviceId();
        BaseCar car = carsByDeviceId.get(id);
        if (car == null) {
            return false;
        }
        car.updateTitle(devInfo.getDeviceName());
        return true;
    }

    private boolean updateCarStatus(DeviceInfo devInfo) {
        String id = devInfo.getDeviceId();
        DraleRiaLog.debug("SettingFragment ", "update car");
        BaseCar car = carsByDeviceId.get(id);
        if (car == null) {
            DraleRiaLog.warn("SettingFragment ", "update a car not exist.");
            return false;
        }
        // A changed timestamp can move the car, so the list is refreshed only when updateCar
        // reports a change.
        if (updateCar(car, devInfo)) {
            refreshCarList();
        }
        return true;
    }

    @Override
    public Loader<List<DeviceInfo>> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        if (context == null) {
            // When detached, the loader falls back to the application context.
            context = CarApplication.getAppContext();
        }
        return new DeviceLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<DeviceInfo>> loader, List<DeviceInfo> lst) {
        DraleRiaLog.debug("SettingFragment ", "onLoadFinished called:mLoadFinish=" + loadFinished);
        // Later deliveries are ignored until a reset.
        if (loadFinished) {
            return;
        }
        loadFinished = true;
        // A null list leaves the flag set and returns before the callback is registered, so no
        // device events arrive until a reset.
        if (lst == null) {
            return;
        }
        carsByDeviceId.clear();
        sortedCars.clear();
        for (DeviceInfo devInfo : lst) {
            createCar(devInfo);
        }
        refreshCarList();
        // The subscription comes after the initial list is built, so the events that follow update
        // cars that already exist.
        ConnectionManager.getInstance().addCallback(this);
    }

    @Override
    public void onLoaderReset(Loader<List<DeviceInfo>> loader) {
        // Clears the rows, both collections and the flag, so the next load rebuilds everything.
        if (pairedCarsCategory != null) {
            pairedCarsCategory.removeAll();
        }
        carsByDeviceId.clear();
        sortedCars.clear();

        loadFinished = false;
        DraleRiaLog.debug("SettingFragment ", "onLoaderReset");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity act = getActivity();
        if (act instanceof SettingActivity) {
            // The loader starts only under SettingActivity; any other host leaves the car list
            // empty.
            LoaderManager.getInstance((SettingActivity) act).initLoader(0, null, this);
        }
    }

    public static class DeviceLoader extends AsyncTaskLoader<List<DeviceInfo>> {
        public DeviceLoader(Context context) {
            super(context);
        }

        @Override
        public List<DeviceInfo> loadInBackground() {
            return DeviceInfoManager.getInstance().getTrustedDevices();
        }

        @Override
        protected void onStartLoading() {
            // Each start forces a fresh read, and no earlier result is cached.
            forceLoad();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.debug("SettingFragment ", "onCreate");
        addPreferencesFromResource(R.xml.preference_car);
        Context activity = getActivity();
        // Without an activity none of the code-built rows are added, and pairedCarsCategory stays
        // null, so refreshCarList returns at once.
        if (activity == null) {
            return;
        }

        // add conn tips
        Preference introductionPref = new ConnIntroducationPreference(activity, true);
        introductionPref.setKey("pref_key_conn_introducation");
        getPreferenceScreen().addPreference(introductionPref);

        // add smart voice summary
        Preference talvaViaPref = new PreferenceEx(activity, R.layout.pref_car_record, true);
        talvaViaPref.setKey("pref_key_smart_voice");
        talvaViaPref.setTitle(getString(R.string.car_smart_voice_title));
        talvaViaPref.setWidgetLayoutResource(R.layout.pref_car_record);
        // Clicks on this row reach onPreferenceClick(Preference) and not the car click handler.
        talvaViaPref.setOnPreferenceClickListener(this);
        PreferenceCategoryEx talvaViaCategory = new PreferenceCategoryEx(activity);
        talvaViaCategory.setLayoutResource(R.layout.smart_driving_preference_category_divider_layout);
        talvaViaCategory.setKey("pref_category_key_smart_voice");

        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        talvaViaCategory.setTitle(activity.getString(R.string.car_smart_voice_summary).toUpperCase(Locale.ROOT));
        getPreferenceScreen().addPreference(talvaViaCategory);
        talvaViaCategory.addPreference(talvaViaPref);

        // add connected car list prefe category
        pairedCarsCategory = new PreferenceCategoryEx(activity);
        pairedCarsCategory.setLayoutResource(R.layout.smart_driving_preference_category_divider_layout);
        pairedCarsCategory.setKey("pref_category_key_paired_cars");

        pairedCarsCategory.setTitle(activity.getString(R.string.paired_cars_category).toUpperCase(Locale.ROOT));
        getPreferenceScreen().addPreference(pairedCarsCategory);

        // The helper exists only on supported devices, and every later use checks it for null.
        if (BridaVikController.isSupported(activity)) {
            brideRaHelper = new BridaVikController(activity);
            brideRaHelper.setCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onLoadFinished and releases the helper.
        ConnectionManager.getInstance().removeCallback(this);
        if (brideRaHelper != null) {
            brideRaHelper.release();
            brideRaHelper = null;
        }
        DraleRiaLog.debug("SettingFragment ", "onDestroy");
    }

    @Override
    public boolean onPreferenceClick(BaseCar clickCar) {
        if (clickCar == null) {
            DraleRiaLog.warn("SettingFragment ", "clickCar is null");
            return true;
        }

        // Devices the helper knows are opened through it. Others are looked up again by id and
        // open CarSetting with the device and from_where 2. Every path returns true.
        if (brideRaHelper != null && brideRaHelper.containsDevice(clickCar.getKey())) {
            brideRaHelper.openDeviceSettings(clickCar.getKey());
            return true;
        }

        DeviceInfo info = DeviceInfoManager.getInstance().findDeviceById(clickCar.getKey());
        if (info == null) {
            DraleRiaLog.warn("SettingFragment ", "get dev info return null.");
            return true;
        }

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CarSetting.class);
            intent.putExtra("dev_info", info);
            intent.putExtra("from_where", 2);
            ComponentUtils2.startActivitySafely(getActivity(), intent);
        }
        return true;
    }

    /**
     * equals compares both fields and hashCode uses only the id, so equal keys always share a
     * hash. The TreeMap itself orders and matches keys through compareKeys.
     */
    private static class CarKey {
        private String carId;
        private long priority;

        CarKey(String id, long sortValue) {
            carId = id;
            priority = sortValue;
        }

        @Override
        public boolean equals(Object arg) {
            if (this == arg) {
                return true;
            }

            if (arg == null) {
                return false;
            }

            if (arg instanceof CarKey) {
                CarKey other = (CarKey) arg;
                if (carId.equals(other.carId) && priority == other.priority) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        static long getPriority(CarKey key) {
            return key.priority;
        }

        public String getCarId() {
            return carId;
        }

        @Override
        public int hashCode() {
            return carId.hashCode();
        }
    }

    private static class CarHandler extends Handler {
        /**
         * A weak reference lets pending messages outlive the fragment without keeping it alive;
         * once it has been collected, messages are dropped.
         */
        private WeakReference<SettingFragment> fragmentRef;

        CarHandler(SettingFragment fragment) {
            fragmentRef = new WeakReference<SettingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            // A message whose obj is not a DeviceInfo is dropped before the fragment is looked up.
            if (!(obj instanceof DeviceInfo)) {
                return;
            }
            DeviceInfo devInfo = (DeviceInfo) obj;
            SettingFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.addOrUpdateCar(devInfo);
                    break;

                case 1:
                    fragment.removeCar(devInfo);
                    break;

                case 2:
                    fragment.updateCarStatus(devInfo);
                    break;

                case 3:
                    fragment.updateCarName(devInfo);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            DraleRiaLog.warn("SettingFragment ", "onPreferenceClick, the preference is null.");
            return false;
        }
        // Only the smart voice key opens an activity; other keys do nothing but still return true.
        if ("pref_key_smart_voice".equals(preference.getKey())) {
            DraleRiaLog.debug("SettingFragment ", "click smart voice");
            Intent intent = new Intent(getActivity(), VoiceImproveActivity.class);
            IntentExEx.addHwFlags(intent, 16);
            ComponentUtils2.startActivitySafely(getActivity(), intent);
        }
        return true;
    }
}
