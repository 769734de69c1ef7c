/*
 * Builds and runs the settings screen for one car: a status row, an app-management entry, and
 * switches for auto-connect, leave sensing and internet sharing, all created in code rather than
 * from XML. setCarInfo must be called before onCreatePreferences, because the screen is only built
 * when carInfo is set. Turning a switch on opens DialogActivity with request code 1, 2 or 3, and
 * onActivityResult then confirms or reverts that switch. Between onAttach and onDetach, a
 * ConnectionManager callback and a local broadcast receiver are registered; device status changes
 * are copied into carInfo, and the UI updates are posted to the main handler.
 */
package com.huawei.hicar.settings.car;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.base.exception.HiCarException;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.common.BroadcastUtils;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.manager.DrivingModeManager;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.hicar.settings.BaseFragment;
import com.huawei.draleria.settings.car.app.AppManagerActivity;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;
import com.huawei.hicar.common.CommonUtil;
import app.thread.TaskExecutor;

/**
 * Auto setting page.
 *
 */
public class CarSettingFragment extends BaseFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, ConnectionManager.Callback {
    /**
     * Created once in the constructor, registered in onAttach and unregistered in onDetach, so it
     * only receives broadcasts while the fragment is attached.
     */
    private BroadcastReceiver obnoLioReceiver;

    /**
     * Defaults to 2 and is replaced by setCarInfo. It is only used as the "from_where" extra when
     * AppManagerActivity is opened.
     */
    private int fromWhere;

    private CarSettingConnectPreference carStatusPreference;

    private PreferenceScreen preferenceScreen;

    private SwitchPreferenceEx solvoToPreference;

    private SwitchPreferenceEx autoConnectPreference;

    private PreferenceEx appMgrPreference;

    /**
     * This field and the two below are package-visible, unlike the other preference fields. Like
     * every preference here, they are replaced with new objects on each initPreferenceScreen call.
     */
    PreferenceCategoryEx solvoToCategory;

    SwitchPreferenceEx obnoLioPreference;

    PreferenceCategoryEx obnoLioCategory;

    private PreferenceCategoryEx autoConnectCategory;

    /**
     * The car this page shows. It stays null until setCarInfo is called, and several handlers read
     * it without a null check, so it must be set before the screen is created.
     */
    private DeviceInfo carInfo;

    /**
     * Time of the last accepted app-manager click, used for a 1000 ms debounce. onStop resets it
     * to 0, so the first click after the page returns is never blocked.
     */
    private long lastClickTime;

    public CarSettingFragment() {
        super();
        fromWhere = 2;
        obnoLioReceiver = new ObnoLioReceiver(this);
    }

    /**
     * Sets switch states and category visibility from carInfo and from ConnectionManager's record
     * for the same device id. If that record is missing, leave sensing stays hidden and the phone
     * side counts as not supporting internet sharing.
     */
    private void refreshPreferenceStates() {
        autoConnectPreference.setChecked(carInfo.isAutoConnect());
        String allowObnoLio = carInfo.getProperty("deviceObnoLioAble");
        DeviceInfo phoneDevInfo = ConnectionManager.getInstance().getDeviceInfoById(carInfo.getDeviceId());
        // Hidden first and shown again below only when the ConnectionManager record parses
        // "isSupportSolvoTo" as true.
        solvoToCategory.setVisible(false);
        String isSupportSolvoToString = "0";
        boolean carSupportSolvoTo = false;
        boolean isSupportObnoLio = false;
        if (phoneDevInfo != null) {
            isSupportObnoLio = Boolean.parseBoolean(phoneDevInfo.getProperty("deviceObnoLioAble"));
            isSupportSolvoToString = phoneDevInfo.getProperty("isSupportSolvoTo");
            DraleRiaLog.info("CarSettingFragment ", "isSupportSolvoToString = " + isSupportSolvoToString);
            carSupportSolvoTo = Boolean.parseBoolean(isSupportSolvoToString);
            String isOpenSolvoTo = phoneDevInfo.getProperty("isOpenSolvoTo");
            // The open flag is stored as "1"/"0", while the support flags are "true"/"false".
            // Boolean.parseBoolean gives false for null or any other text.
            solvoToPreference.setChecked("1".equals(isOpenSolvoTo));
        }
        int phoneVersion = CommonUtil.getFwkVersion();
        // Hides internet sharing when the framework version is -1, or when neither carInfo nor the
        // ConnectionManager record allows it. Otherwise visibility is left as created, so carInfo
        // "false" with the record "true" keeps it visible.
        if (phoneVersion == -1 || (!Boolean.parseBoolean(allowObnoLio) && !isSupportObnoLio)) {
            DraleRiaLog.info("CarSettingFragment ", "mobile fwk or devices not support");
            obnoLioCategory.setVisible(false);
        }
        solvoToCategory.setVisible(carSupportSolvoTo);
        if (phoneDevInfo != null && obnoLioPreference != null) {
            obnoLioPreference.setChecked(Boolean.parseBoolean(phoneDevInfo.getProperty("allowObnoLio")));
        }
    }

    /**
     * True only when carInfo and the current ConnectionManager device both have non-empty ids and
     * the two ids are equal.
     */
    final boolean isCarConnected() {
        if (carInfo == null || TextUtils.isEmpty(carInfo.getDeviceId())) {
            DraleRiaLog.warn("CarSettingFragment ", "mCarDevInfo is null or it's deviceid is null");
            return false;
        }
        DeviceInfo connectedCar = ConnectionManager.getInstance().getCurrentDevice();
        if (connectedCar == null) {
            DraleRiaLog.warn("CarSettingFragment ", "current connect device is null");
            return false;
        }
        String connectedDevConnectId = connectedCar.getDeviceId();
        if (TextUtils.isEmpty(connectedDevConnectId)) {
            DraleRiaLog.warn("CarSettingFragment ", "current connect device's deviceid is null");
            return false;
        }
        return carInfo.getDeviceId().equals(connectedDevConnectId);
    }

    private void registerObnoLioReceiver() {
        DraleRiaLog.info("CarSettingFragment ", "register internet share");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hicar.INTERNET_SHARE_ACT");
        intentFilter.addAction("com.huawei.hicar.DEVICE_SUPPORT_INTERNET_SHARE_ACT");
        // LocalBroadcastManager on the application context, so only in-process broadcasts for the
        // two actions are delivered.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(obnoLioReceiver, intentFilter);
    }

    private void unregisterObnoLioReceiver() {
        DraleRiaLog.info("CarSettingFragment ", "unregister internet share");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(obnoLioReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used when the dialogs are opened: 1 is auto-connect, 2 is
        // internet sharing, 3 is leave sensing. Result 0 is Activity.RESULT_CANCELED. For codes 1
        // and 2, any other result leaves the switch checked, because the change listener already
        // accepted it.
        if (requestCode == 1 && resultCode == 0) {
            autoConnectPreference.setChecked(false);
            carInfo.setAutoConnect(false);
        } else if (requestCode == 2 && resultCode == 0) {
            // 点击拒绝
            obnoLioPreference.setChecked(false);
            // A refusal also tells other in-app listeners to close internet sharing.
            BroadcastUtils.sendBroadcast("com.huawei.hicar.CLOSE_INTERNET_SHARE");
        } else if (requestCode == 3) {
            // Leave sensing is only turned on by RESULT_OK. A cancel reverts it, and any other
            // result leaves the switch as it is.
            if (resultCode == 0) {
                updateSolvoToState(false);
            } else if (resultCode == Activity.RESULT_OK) {
                updateSolvoToState(true);
            } else {
                DraleRiaLog.info("CarSettingFragment ", "leave sensing resultCode unknown");
            }
        } else {
            DraleRiaLog.info("CarSettingFragment ", "return code = " + requestCode);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        DraleRiaLog.info("CarSettingFragment ", "onAttach");
        // Must be balanced by removeCallback in onDetach, otherwise status callbacks keep reaching
        // a detached fragment.
        ConnectionManager.getInstance().addCallback(this);
        registerObnoLioReceiver();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        DraleRiaLog.info("CarSettingFragment ", "onCreatePreferences");
        // Without car info, no preferences are built and the page stays empty.
        if (carInfo == null) {
            DraleRiaLog.warn("CarSettingFragment ", "The car info is null.");
            return;
        }
        initPreferenceScreen();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DraleRiaLog.info("CarSettingFragment ", "onDetach");
        ConnectionManager.getInstance().removeCallback(this);
        unregisterObnoLioReceiver();
        // Empties the screen but keeps the object, so a later initPreferenceScreen call refills
        // the same screen.
        if (preferenceScreen != null) {
            preferenceScreen.removeAll();
        }
    }

    @Override
    public void onDeviceStatusChanged(DeviceInfo devInfo) {
        // Ignores events for other devices or before carInfo is set. The posted lambdas
        // dereference preferences that exist only after initPreferenceScreen has run.
        if (devInfo == null || devInfo.getDeviceId() == null || carInfo == null) {
            return;
        }
        if (!devInfo.getDeviceId().equals(carInfo.getDeviceId())) {
            return;
        }
        if (carInfo.getConnectState() != devInfo.getConnectState()) {
            carInfo.setConnectState(devInfo.getConnectState());
        }
        if (carInfo.isAutoConnect() != devInfo.isAutoConnect()) {
            carInfo.setAutoConnect(devInfo.isAutoConnect());
        }
        // UI changes are posted to the main handler; only the data copy into carInfo happens on
        // the calling thread.
        TaskExecutor.getInstance().getMainHandler().post(() -> carStatusPreference.refreshDeviceInfo(carInfo));
        TaskExecutor.getInstance().getMainHandler().post(() -> autoConnectPreference.setChecked(carInfo.isAutoConnect()));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object preferenceNewValue) {
        if ((preference == null) || (preferenceNewValue == null)) {
            DraleRiaLog.warn("CarSettingFragment ", "onPreferenceChange fail, preference or newValue is null");
            return false;
        }
        if (!(preferenceNewValue instanceof Boolean)) {
            return false;
        }
        boolean isChecked = (Boolean) preferenceNewValue;
        // May be null. The off branches below skip the ConnectionManager call in that case.
        String deviceId = carInfo.getDeviceId();
        String key = preference.getKey();
        // 65535 is the char maximum and means "no matching key". The hash checks pick a candidate
        // and key.equals confirms it, so a colliding key cannot match. Results are 0 for
        // auto-connect, 1 for leave sensing, 2 for internet sharing.
        char c = 65535;
        int hashCode = key.hashCode();
        if (hashCode != -1885559166) {
            if (hashCode != 246961785) {
                if (hashCode == 1428920288 && key.equals("auto_connect_preference")) {
                    c = 0;
                }
            } else if (key.equals("internet_share_preference")) {
                c = 2;
            }
        } else if (key.equals("leave_sensing_car_preference")) {
            c = 1;
        }
        if (c == 0) {
            // Dialog type 6 is set on carInfo before it is put in the intent. Returning true lets
            // the switch show checked while the dialog is pending.
            if (isChecked) { // 选中开关需要弹窗
                Intent openIntent = new Intent(this.getContext(), DialogActivity.class);
                carInfo.setDialogType(6);
                openIntent.putExtra("dev_info", carInfo);
                ActivityStarter.startActivityForResult(getActivity(), openIntent, 1);
            } else {
                if (deviceId != null) {
                    // Turning auto-connect off takes effect at once, with no confirmation dialog.
                    ConnectionManager.getInstance().setAutoConnect(deviceId, false);
                }
            }
            return true;
        }
        // Any other key returns false, which rejects the change.
        if (c != 1) {
            if (c != 2) {
                return false;
            }
            if (isChecked) { // 选中开关需要弹窗
                Intent openIntent = new Intent(this.getContext(), DialogActivity.class);
                carInfo.setDialogType(12);
                openIntent.putExtra("dev_info", carInfo);
                ActivityStarter.startActivityForResult(getActivity(), openIntent, 2);
            } else {
                if (deviceId != null) {
                    // Disabling runs on the work handler; deviceId is captured because it is
                    // effectively final.
                    TaskExecutor.getInstance().getWorkHandler().post(() -> disableObnoLio(deviceId));
                }
            }
            return true;
        }
        handleSolvoToSwitch(isChecked);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            DraleRiaLog.warn("CarSettingFragment ", "onPreferenceClick, the preference is null.");
            return false;
        }
        // Debounce example: with lastClickTime 10000, a click at 10800 gives 800, which is not
        // above 1000, so it is logged and ignored. A click at 11200 opens the page and stores
        // 11200. Any non-null preference returns true.
        if (("app_mgr_preference").equals(preference.getKey())) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                BdReporter.reportStartup();
                Intent appIntent = new Intent(this.getContext(), AppManagerActivity.class);
                appIntent.putExtra("dev_info", carInfo);
                appIntent.putExtra("from_where", fromWhere);
                ActivityStarter.startActivity(this.getContext(), appIntent);
            } else {
                DraleRiaLog.info("CarSettingFragment ", "Short interval between click events. " + lastClickTime);
            }
        }
        return true;
    }

    /**
     * The remaining ConnectionManager callbacks do nothing on this page.
     */
    @Override
    public void onBrandIconReceive(DeviceInfo info) {

    }

    @Override
    public void onDeviceAdd(DeviceInfo devInfo) {

    }

    @Override
    public void onDeviceRemove(DeviceInfo devInfo) {

    }

    @Override
    public void onDeviceNameChanged(DeviceInfo devInfo) {

    }

    @Override
    public void onStop() {
        super.onStop();
        lastClickTime = 0;
    }

    /**
     * The category is added to the screen before the switch is added to the category. Every
     * category below follows the same order, so each child joins a group that is already attached.
     */
    private void initSolvoToPreference(Context context) {
        solvoToPreference = new SwitchPreferenceEx(context);
        solvoToPreference.setDimensionResource(R.dimen.screen_reference_height_narrow);
        solvoToPreference.setKey("leave_sensing_car_preference");
        solvoToPreference.setTitle(getString(R.string.draleria_leave_sensing));
        solvoToPreference.setOnPreferenceChangeListener(this);

        solvoToCategory = new PreferenceCategoryEx(context);
        solvoToCategory.setKey("leave_sensing_car_preference_category");
        preferenceScreen.addPreference(solvoToCategory);
        solvoToCategory.addPreference(solvoToPreference);
    }

    /**
     * 初始化车机设置页
     *
     */
    public void initPreferenceScreen() {
        // Reuses the screen if it exists, after clearing it, then recreates every preference in
        // display order: status, app management, auto-connect, leave sensing, internet sharing.
        Context context = getContext();
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        } else {
            preferenceScreen.removeAll();
        }

        // 车机状态区域
        carStatusPreference = new CarSettingConnectPreference(context, carInfo);
        carStatusPreference.setKey("car_status_preference");
        preferenceScreen.addPreference(carStatusPreference);

        // 应用管理区域
        appMgrPreference = new PreferenceEx(context, R.layout.draleria_car_preference_arrow, false);
        appMgrPreference.setKey("app_mgr_preference");
        // The app name is filled into the title format string.
        appMgrPreference.setTitle(getString(R.string.draleria_app_mgr_title, CommonUtil.getAppName()));
        appMgrPreference.setSummary(getString(R.string.draleria_app_mgr_desc));
        appMgrPreference.setWidgetLayoutResource(R.layout.draleria_car_preference_arrow);
        appMgrPreference.setOnPreferenceClickListener(this);
        PreferenceCategoryEx preferenceCategoryEx = new PreferenceCategoryEx(context);
        preferenceCategoryEx.setKey("app_mgr_preference_category");
        preferenceScreen.addPreference(preferenceCategoryEx);
        preferenceCategoryEx.addPreference(appMgrPreference);

        // 车机保持连接
        autoConnectPreference = new SwitchPreferenceEx(context);
        autoConnectPreference.setDimensionResource(R.dimen.screen_reference_height_narrow);
        autoConnectPreference.setKey("auto_connect_preference");
        autoConnectPreference.setTitle(getString(R.string.draleria_auto_connect_car));
        autoConnectPreference.setOnPreferenceChangeListener(this);

        autoConnectCategory = new PreferenceCategoryEx(context);
        autoConnectCategory.setKey("auto_connect_preference_category");
        preferenceScreen.addPreference(autoConnectCategory);
        autoConnectCategory.addPreference(autoConnectPreference);


        initSolvoToPreference(context);

        // 车机共享互联网功能
        obnoLioPreference = new SwitchPreferenceEx(context);
        obnoLioPreference.setDimensionResource(R.dimen.screen_reference_height_narrow);
        obnoLioPreference.setKey("internet_share_preference");
        obnoLioPreference.setTitle(R.string.car_internet_share_title);
        obnoLioPreference.setSummary(R.string.car_internet_share_summary);
        obnoLioPreference.setOnPreferenceChangeListener(this);

        obnoLioCategory = new PreferenceCategoryEx(context);
        obnoLioCategory.setKey("internet_share_preference_category");
        preferenceScreen.addPreference(obnoLioCategory);
        obnoLioCategory.addPreference(obnoLioPreference);

        // The screen is installed before refreshPreferenceStates runs. That call needs every
        // preference field just created and a non-null carInfo, which onCreatePreferences checks
        // first.
        setPreferenceScreen(preferenceScreen);

        refreshPreferenceStates();
    }

    /**
     * 设置车机参数
     *
     * @param devInfo 车机信息
     * @param fromWhere 页面来源
     */
    public void setCarInfo(DeviceInfo devInfo, int fromWhere) {
        // Only stores the values; the screen reads them later in onCreatePreferences, or when
        // initPreferenceScreen is called again.
        this.carInfo = devInfo;
        this.fromWhere = fromWhere;
    }

    private void handleSolvoToSwitch(boolean isChecked){
        DraleRiaLog.info("CarSettingFragment ", "solvoToSwitch isAgree = " + isChecked);
        if (carInfo == null) {
            DraleRiaLog.warn("CarSettingFragment ", "car device info is null");
            return;
        }
        // Turning on waits for the dialog. The switch is confirmed or reverted in
        // updateSolvoToState through request code 3.
        if (isChecked) { // 选中开关需要弹窗
            Intent openIntent = new Intent(this.getContext(), DialogActivity.class);
            carInfo.setDialogType(13);
            openIntent.putExtra("dev_info", carInfo);
            ActivityStarter.startActivityForResult(getActivity(), openIntent, 3);
        } else { // 关闭时直接关闭
            // Turning off needs no dialog: the switch is unchecked, "0" is stored through
            // ConnectionManager, and a close broadcast is sent. carInfo's own property is not
            // updated here.
            if (solvoToPreference == null) {
                DraleRiaLog.warn("CarSettingFragment ", "leave sensing preference is null");
                return;
            }
            solvoToPreference.setChecked(false);
            ConnectionManager.getInstance().updateDeviceProperty(carInfo.getDeviceId(), "isOpenSolvoTo", String.valueOf(0));
            Intent intent = new Intent("com.huawei.hicar.CLOSE_LEAVE_SENSING");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Result handler for request code 3. It always sets the switch to match. Only on agreement
     * does it store "1" in both carInfo and ConnectionManager and broadcast the open action.
     */
    private void updateSolvoToState(boolean isAgree) {
        if (solvoToPreference == null) {
            return;
        }
        solvoToPreference.setChecked(isAgree);
        if (carInfo == null || !isAgree) {
            return;
        }
        carInfo.setProperty("isOpenSolvoTo", "1");
        ConnectionManager.getInstance().updateDeviceProperty(carInfo.getDeviceId(), "isOpenSolvoTo", String.valueOf(1));
        Intent intent = new Intent("com.huawei.hicar.OPEN_LEAVE_SENSING");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Runs on the work handler. If deviceId is the connected car, the properties are set on that
     * current device object; otherwise they are stored through updateDeviceProperty. In both cases
     * the reminder is reset to "0" before the manager is asked to disable sharing.
     */
    private void disableObnoLio(String deviceId) {
        DeviceInfo connectedCar = ConnectionManager.getInstance().getCurrentDevice();
        if (connectedCar != null && connectedCar.getDeviceId().equals(deviceId)) {
            connectedCar.setProperty("allowObnoLio", String.valueOf(false));
            connectedCar.setProperty("obnoLioReminder", "0");
        } else {
            ConnectionManager.getInstance().updateDeviceProperty(deviceId, "allowObnoLio", String.valueOf(false));
            ConnectionManager.getInstance().updateDeviceProperty(deviceId, "obnoLioReminder", "0");
        }
        try {
            IObnoLioMgr intetnetMgr = DrivingModeManager.getInstance().getObnoLioMgr();
            if (intetnetMgr != null) {
                intetnetMgr.disabledObnoLio(1);
            }
        } catch (HiCarException ex) {
            DraleRiaLog.error("CarSettingFragment ", "internet share mgr not found");
        }
    }
}
