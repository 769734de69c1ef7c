/*
 * Builds and drives the settings screen for one car device handed in through setCarDevInfo: a
 * connection status row, an app-management entry, an auto-connect switch, an optional navigation
 * hopping entry, and the solvoTo and obnoLio switches, each in its own category. Switch changes
 * arrive in onPreferenceChange; turning auto-connect, obnoLio or solvoTo on opens DialogActivity
 * with request codes 1, 2 and 3, and onActivityResult settles the switch from the result. Live
 * updates come from two sources registered in onAttach and removed in onDetach: ConnectionManager
 * callbacks refresh the connection state, and a local broadcast receiver toggles the obnoLio
 * switch and category visibility. Per-device flags are read from and written to DeviceInfoManager
 * under string keys such as "isOpenSolvoTo" and "allowObnoLio".
 */
package binding;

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

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.draleria.settings.car.CarSettingConnectPreference;
import com.huawei.draleria.settings.car.app.AppManagerActivity;
import com.huawei.draleria.settings.notice.NavigationHoppingActivity;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;

import app.util3.ComponentUtils2;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import proxy.PerceptionProxy;

import app.cardata.CarDataChannelManager;

import app.landeren.AuthenUtils;

import app.devices.DeviceInfoManager;

import app.thread.TaskExecutor;

import app.broadcast.BroadcastUtil;

import app.exception.CarChannelNotFoundException;

import app.preference.BasePreferenceFragment;
import com.huawei.hicar.common.CommonUtil;

/**
 * Car设置页面
 */
public class CarSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        ConnectionManager.Callback {
    private static final String TAG = "CarSettingFragment ";

    /**
     * Passed to AppManagerActivity as the "from_where" extra; it keeps 2 unless setCarDevInfo
     * supplies another value.
     */
    private int fromWhere = 2;

    /**
     * The device this screen shows; it must be set through setCarDevInfo before
     * onCreatePreferences, or no preferences are built at all.
     */
    private DeviceInfo carDevInfo;

    private CarSettingConnectPreference connectPreference;

    private SwitchPreferenceEx autoConnectPreference;

    private PreferenceEx appMgrPreference;

    private SwitchPreferenceEx solvoToPreference;

    private SwitchPreferenceEx obnoLioPreference;

    private PreferenceCategoryEx autoConnectCategory;

    private PreferenceCategoryEx solvoToCategory;

    private PreferenceCategoryEx obnoLioCategory;

    /**
     * Created once and reused; a later initFragmentView empties it with removeAll instead of
     * creating a new screen.
     */
    private PreferenceScreen preferenceScreen;

    /**
     * Time of the last accepted app-management click, used for a one-second debounce; onStop
     * resets it to 0.
     */
    private long lastClickTime;

    /**
     * Turns obnoLio off for the given hashed id and runs on the background handler posted from
     * onPreferenceChange.
     */
    private void abandonObnoLio(String deviceId) {
        DeviceInfo currentDevInfo = ConnectionManager.getInstance().getCurrentDevice();
        // When the id belongs to the connected device, the flags go into that live DeviceInfo
        // object; otherwise they are stored through DeviceInfoManager for the saved record.
        if (currentDevInfo != null && currentDevInfo.getHashedDeviceId().equals(deviceId)) {
            currentDevInfo.putDetail("allowObnoLio", String.valueOf(false));
            currentDevInfo.putDetail("obnoLioReminder", "0");
        } else {
            DeviceInfoManager.getInstance().setDeviceParam(deviceId, "allowObnoLio",
                    String.valueOf(false));
            DeviceInfoManager.getInstance().setDeviceParam(deviceId, "obnoLioReminder", "0");
        }

        // A missing car data channel is only logged, so the stored flags above are still written
        // even when the manager call cannot run.
        try {
            IObnoLioMgr obnoLioMgr =
                    CarDataChannelManager.getInstance().getObnoLioMgr();
            if (obnoLioMgr != null) {
                obnoLioMgr.disabledObnoLio(1);
            }
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "internet share mgr not found");
        }
    }

    /**
     * Creates the solvoTo switch inside its own category; the category's visibility is set later
     * by syncPreferenceStates and by the broadcast receiver.
     */
    private void addSolvoToPreference(Context context) {
        solvoToPreference = new SwitchPreferenceEx(context);
        solvoToPreference.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        solvoToPreference.setKey("leave_sensing_car_preference");
        solvoToPreference.setTitle(getString(R.string.leave_sensing_draleria_title));
        solvoToPreference.setOnPreferenceChangeListener(this);
        solvoToCategory = new PreferenceCategoryEx(context);
        solvoToCategory.setKey("leave_sensing_car_preference_category");
        preferenceScreen.addPreference(solvoToCategory);
        solvoToCategory.addPreference(solvoToPreference);
    }

    /**
     * Only called when PerceptionProxy allows navigation hopping for the car's "CAR_MODE_ID"
     * detail; clicks are routed to onPreferenceClick.
     */
    private void addNavigationHoppingPreference(Context context) {
        Preference naviHoppingPreference =
            new PreferenceEx(context, R.layout.list_preference_title, true);
        naviHoppingPreference.setKey("navigation_hopping_preference");
        naviHoppingPreference.setTitle(getString(R.string.navigation_hopping_title));
        naviHoppingPreference.setWidgetLayoutResource(R.layout.list_preference_title);
        naviHoppingPreference.setOnPreferenceClickListener(this);
        PreferenceCategoryEx naviHoppingCategory = new PreferenceCategoryEx(context);
        naviHoppingCategory.setKey("navigation_hopping_preference_category");
        preferenceScreen.addPreference(naviHoppingCategory);
        naviHoppingCategory.addPreference(naviHoppingPreference);
    }

    /**
     * Must run after initFragmentView has created every preference, since it dereferences the
     * auto-connect switch, the solvoTo switch and category, and the obnoLio category without null
     * checks.
     */
    private void syncPreferenceStates() {
        boolean isObnoLioAble = false;
        boolean isSupportSolvoTo = false;
        autoConnectPreference.setChecked(carDevInfo.isConnected());
        // Switch states are taken from the stored record in DeviceInfoManager, not from
        // carDevInfo, so a device with no stored record leaves solvoTo hidden and both switches
        // unchanged.
        DeviceInfo deviceInfo =
                DeviceInfoManager.getInstance().findDeviceById(carDevInfo.getHashedDeviceId());
        solvoToCategory.setVisible(false);
        if (deviceInfo != null) {
            // Boolean.parseBoolean is true only for "true" ignoring case; a null or missing detail
            // gives false.
            isObnoLioAble =
                    Boolean.parseBoolean(deviceInfo.getDetail("deviceObnoLioAble"));
            String isSupportSolvoToString = deviceInfo.getDetail("isSupportSolvoTo");
            DraleRiaLog.debug(TAG, "isSupportSolvoToString = " + isSupportSolvoToString);
            isSupportSolvoTo = Boolean.parseBoolean(isSupportSolvoToString);
            // The solvoTo flag is stored as "1" or "0", not as a boolean string, so only the exact
            // value "1" checks the switch.
            solvoToPreference.setChecked(
                    "1".equals(deviceInfo.getDetail("isOpenSolvoTo")));
        }
        String infoDetail = carDevInfo.getDetail("deviceObnoLioAble");
        // The category is hidden when CommonUtil.getObnoLioValue() returns -1, or when neither
        // carDevInfo nor the stored record reports "deviceObnoLioAble" as "true". For example,
        // carDevInfo "false" with stored "true" keeps it visible; this method never sets it
        // visible again.
        if (CommonUtil.getObnoLioValue() == -1 || (!Boolean.parseBoolean(infoDetail) && !isObnoLioAble)) {
            DraleRiaLog.debug(TAG, "mobile fwk or devices not support");
            obnoLioCategory.setVisible(false);
        }
        // Overrides the earlier hide; for example, a stored "isSupportSolvoTo" of "TRUE" shows the
        // category, while "1" or null keeps it hidden.
        solvoToCategory.setVisible(isSupportSolvoTo);
        if (deviceInfo != null && obnoLioPreference != null) {
            obnoLioPreference.setChecked(
                    Boolean.parseBoolean(deviceInfo.getDetail("allowObnoLio")));
        }
    }

    /**
     * Gives true only when both carDevInfo and the connected device have non-empty hashed ids and
     * those ids are equal; every other case logs and returns false.
     */
    private boolean isCurrentCarDevice() {
        if (carDevInfo == null || TextUtils.isEmpty(carDevInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "mCarDevInfo is null or it's deviceid is null");
            return false;
        }
        DeviceInfo currentDeviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDeviceInfo == null) {
            DraleRiaLog.warn(TAG, "current connect device is null");
            return false;
        }
        String currentCarDeviceId = ConnectionManager.getInstance().getCurrentDevice().getHashedDeviceId();
        if (TextUtils.isEmpty(currentCarDeviceId)) {
            DraleRiaLog.warn(TAG, "current connect device's deviceid is null");
            return false;
        }
        return carDevInfo.getHashedDeviceId().equals(currentCarDeviceId);
    }

    /**
     * Turning the switch on shows a DialogActivity under request code 3 and waits for
     * onActivityResult; turning it off takes effect at once.
     */
    private void handleSolvoToSwitch(boolean isChecked) {
        if (carDevInfo == null) {
            DraleRiaLog.warn(TAG, "car device info is null");
            return;
        }
        DraleRiaLog.debug(TAG, "solvoToSwitch isAgree = " + isChecked);
        if (isChecked) {
            Intent dialogIntent = new Intent(getContext(), DialogActivity.class);
            // The value is set on carDevInfo before it is put in the intent, so DialogActivity
            // receives it with the "dev_info" extra.
            carDevInfo.setScreenWidth(13);
            dialogIntent.putExtra("dev_info", carDevInfo);
            ComponentUtils2.startActivityForResultSafely(getActivity(), dialogIntent, 3);
        } else {
            if (solvoToPreference == null) {
                DraleRiaLog.warn(TAG, "leave sensing preference is null");
                return;
            }
            solvoToPreference.setChecked(false);
            // Only the stored record gets "0" here; carDevInfo's own "isOpenSolvoTo" detail is
            // left as it was, unlike the open path in setSolvoToChecked.
            DeviceInfoManager.getInstance().setDeviceParam(carDevInfo.getHashedDeviceId(),
                    "isOpenSolvoTo", "0");
            Intent updateNoticeIntent = new Intent("com.huawei.draleria.CLOSE_LEAVE_SENSING");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(updateNoticeIntent);
        }
    }

    /**
     * Registered in onAttach and paired with unregisterObnoLioReceiver in onDetach, so the
     * receiver is only live while the fragment is attached.
     */
    private void registerObnoLioReceiver() {
        DraleRiaLog.debug(TAG, "register internet share");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.draleria.INTERNET_SHARE_ACT");
        filter.addAction("com.huawei.draleria.DEVICE_SUPPORT_INTERNET_SHARE_ACT");
        filter.addAction("com.huawei.draleria.DEVICE_SUPPORT_LEAVE_SENSING_ACT");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .registerReceiver(obnoLioReceiver, filter);
    }

    /**
     * Always sets the visible switch, but saves and broadcasts only when checking it; an uncheck
     * here updates the UI alone.
     */
    private void setSolvoToChecked(boolean checked) {
        if (solvoToPreference == null) {
            return;
        }
        solvoToPreference.setChecked(checked);
        if (carDevInfo != null && checked) {
            // The "1" flag is written both to carDevInfo and to the stored record, so
            // syncPreferenceStates, which reads the stored record, shows the switch as on after a
            // rebuild.
            carDevInfo.putDetail("isOpenSolvoTo", "1");
            DeviceInfoManager.getInstance().setDeviceParam(carDevInfo.getHashedDeviceId(),
                    "isOpenSolvoTo", "1");
            Intent openSolvoToIntent = new Intent("com.huawei.draleria.OPEN_LEAVE_SENSING");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                    .sendBroadcast(openSolvoToIntent);
        }
    }

    private void unregisterObnoLioReceiver() {
        DraleRiaLog.debug(TAG, "unregister internet share");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .unregisterReceiver(obnoLioReceiver);
    }

    /**
     * 初始化View
     */
    public void initFragmentView() {
        DraleRiaLog.debug(TAG, "initFragmentView");
        Context context = getContext();
        // On a repeat call the existing screen is emptied so the categories below are not added
        // twice.
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        } else {
            preferenceScreen.removeAll();
        }
        // 顶部车机连接状态显示
        connectPreference = new CarSettingConnectPreference(context, carDevInfo);
        connectPreference.setKey("car_status_preference");
        preferenceScreen.addPreference(connectPreference);
        // 应用管理
        appMgrPreference = new PreferenceEx(context, R.layout.list_preference_title, false);
        appMgrPreference.setKey("app_mgr_preference");
        appMgrPreference.setTitle(getString(R.string.manage_app_title, CommonUtil.getAppNameFirst()));
        appMgrPreference.setSummary(getString(R.string.manage_app_desc));
        appMgrPreference.setWidgetLayoutResource(R.layout.list_preference_title);
        appMgrPreference.setOnPreferenceClickListener(this);
        PreferenceCategoryEx appMgrPreferenceCategory = new PreferenceCategoryEx(context);
        appMgrPreferenceCategory.setKey("app_mgr_preference_category");
        preferenceScreen.addPreference(appMgrPreferenceCategory);
        appMgrPreferenceCategory.addPreference(appMgrPreference);
        // 自动连接
        autoConnectPreference = new SwitchPreferenceEx(context);
        autoConnectPreference.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        autoConnectPreference.setKey("auto_connect_preference");
        autoConnectPreference.setTitle(getString(R.string.auto_connection_draleria_title));
        autoConnectPreference.setOnPreferenceChangeListener(this);
        autoConnectCategory = new PreferenceCategoryEx(context);
        autoConnectCategory.setKey("auto_connect_preference_category");
        preferenceScreen.addPreference(autoConnectCategory);
        autoConnectCategory.addPreference(autoConnectPreference);
        // 导航接力
        boolean isAllowNaviHopping = PerceptionProxy.getInstance()
                .isAllowNavigationHopping(carDevInfo.getDetail("CAR_MODE_ID"));
        if (isAllowNaviHopping) {
            addNavigationHoppingPreference(context);
        }
        // 离车感知
        addSolvoToPreference(context);
        // 联网
        obnoLioPreference = new SwitchPreferenceEx(context);
        obnoLioPreference.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        obnoLioPreference.setKey("internet_share_preference");
        obnoLioPreference.setTitle(R.string.car_obnolio_title_new);
        obnoLioPreference.setSummary(R.string.internet_share_dialog_enroll_tips);
        obnoLioPreference.setOnPreferenceChangeListener(this);
        obnoLioCategory = new PreferenceCategoryEx(context);
        obnoLioCategory.setKey("internet_share_preference_category");
        preferenceScreen.addPreference(obnoLioCategory);
        obnoLioCategory.addPreference(obnoLioPreference);

        // The screen is attached before the states are synced, and syncing needs every preference
        // above to exist.
        setPreferenceScreen(preferenceScreen);
        syncPreferenceStates();
    }

    /**
     * Request codes match the DialogActivity launches: 1 for auto-connect, 2 for obnoLio and 3 for
     * solvoTo. For 1 and 2 only a cancel is handled, because the switch was already shown as
     * checked when onPreferenceChange returned true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_CANCELED) {
            autoConnectPreference.setChecked(false);
            // A cancelled auto-connect dialog also marks carDevInfo as disconnected, so a later
            // syncAutoConnectSwitch keeps the switch off.
            carDevInfo.setConnected(false);
        } else if (requestCode == 2 &&
                resultCode == Activity.RESULT_CANCELED) {
            obnoLioPreference.setChecked(false);
            BroadcastUtil.sendCloseActivity("com.huawei.draleria.CLOSE_INTERNET_SHARE");
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setSolvoToChecked(false);
            } else if (resultCode == Activity.RESULT_OK) {
                setSolvoToChecked(true);
            } else {
                DraleRiaLog.debug(TAG, "leave sensing resultCode unknown");
            }
        } else {
            DraleRiaLog.debug(TAG, "return code = " + requestCode);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback and receiver are registered here so they are live before
        // onCreatePreferences; onDetach removes both.
        ConnectionManager.getInstance().addCallback(this);
        registerObnoLioReceiver();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without a device there is nothing to show, so the screen stays empty; setCarDevInfo has
        // to come first.
        if (carDevInfo == null) {
            DraleRiaLog.warn(TAG, "The car info is null.");
            return;
        }
        initFragmentView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ConnectionManager.getInstance().removeCallback(this);
        unregisterObnoLioReceiver();
        // Clears the preferences, so a re-attach rebuilds them through initFragmentView.
        if (preferenceScreen != null) {
            preferenceScreen.removeAll();
        }
    }

    @Override
    public void onDeviceStatusChanged(DeviceInfo deviceInfo) {
        // Updates for other devices, with no hashed id, or before setCarDevInfo are ignored. Only
        // version and connection state are copied into carDevInfo.
        if (deviceInfo == null || deviceInfo.getHashedDeviceId() == null || carDevInfo == null) {
            return;
        }
        if (!deviceInfo.getHashedDeviceId().equals(carDevInfo.getHashedDeviceId())) {
            return;
        }
        if (carDevInfo.getVersion() != deviceInfo.getVersion()) {
            carDevInfo.setVersion(deviceInfo.getVersion());
        }
        if (carDevInfo.isConnected() != deviceInfo.isConnected()) {
            carDevInfo.setConnected(deviceInfo.isConnected());
        }
        // Both refreshes are posted to TaskExecutor's main handler instead of running inline, so
        // the preference views are updated on that handler's thread whatever thread delivered the
        // callback.
        TaskExecutor.getInstance().getMainHandler().post(this::updateConnectPreference);
        TaskExecutor.getInstance().getMainHandler().post(this::syncAutoConnectSwitch);
    }

    /**
     * Returning true lets the switch take the new value at once; returning false rejects it. For
     * example, checking auto-connect returns true and shows it on, and a cancelled dialog later
     * turns it off in onActivityResult.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null || newValue == null) {
            DraleRiaLog.warn(TAG, "onPreferenceChange fail, preference or newValue is null");
            return false;
        }
        // Only switches send Boolean values; any other value type is rejected and the switch keeps
        // its state.
        if (!(newValue instanceof Boolean)) {
            return false;
        }
        boolean isChecked = (boolean) newValue;
        String hashDeviceId = carDevInfo.getHashedDeviceId();
        switch (preference.getKey()) {
            case "auto_connect_preference":
                if (isChecked) {
                    Intent carVerifyIntent = new Intent(getContext(), DialogActivity.class);
                    carDevInfo.setScreenWidth(6);
                    carVerifyIntent.putExtra("dev_info", carDevInfo);
                    ComponentUtils2.startActivityForResultSafely(getActivity(), carVerifyIntent, 1);
                } else {
                    // Turning auto-connect off needs no dialog and applies straight away through
                    // AuthenUtils.
                    if (hashDeviceId != null) {
                        AuthenUtils.setAutoConnect(ConnectionManager.getInstance().getCurrentDevice(),
                                hashDeviceId, false);
                    }
                }
                break;
            case "leave_sensing_car_preference":
                handleSolvoToSwitch(isChecked);
                break;
            case "internet_share_preference":
                if (isChecked) {
                    Intent authenIntent = new Intent(getContext(), DialogActivity.class);
                    carDevInfo.setScreenWidth(12);
                    authenIntent.putExtra("dev_info", carDevInfo);
                    ComponentUtils2.startActivityForResultSafely(getActivity(), authenIntent, 2);
                } else {
                    // Turning obnoLio off runs abandonObnoLio on the background handler; the id is
                    // captured now so the task does not read carDevInfo later.
                    if (hashDeviceId != null) {
                        TaskExecutor.getInstance().getBackgroundHandler()
                                .post(() -> this.abandonObnoLio(hashDeviceId));
                    }
                }
                break;
            default:
                // Unknown keys return false, which rejects the change.
                return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            DraleRiaLog.warn(TAG, "onPreferenceClick, the preference is null.");
            return false;
        }
        switch (preference.getKey()) {
            case "app_mgr_preference":
                // One-second debounce: a click at 5000 ms records 5000, a click at 5600 ms is 600
                // ms later and is ignored, and one at 6001 ms is 1001 ms later and opens the
                // screen again.
                if (System.currentTimeMillis() - lastClickTime > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    BdReporter.reportOpenAppManagement();
                    Intent appMgrIntent = new Intent(getContext(), AppManagerActivity.class);
                    appMgrIntent.putExtra("dev_info", carDevInfo);
                    appMgrIntent.putExtra("from_where", fromWhere);
                    ComponentUtils2.startActivitySafely(getContext(), appMgrIntent);
                } else {
                    DraleRiaLog.debug(TAG,
                            "Short interval between click events. " + lastClickTime);
                }
                break;
            case "navigation_hopping_preference":
                Intent naviHoppingIntent =
                    new Intent(getContext(), NavigationHoppingActivity.class);
                naviHoppingIntent.putExtra("dev_info", carDevInfo);
                // Extra flags are added to the intent through IntentExEx before the activity is
                // started.
                IntentExEx.addHwFlags(naviHoppingIntent, 16);
                ComponentUtils2.startActivitySafely(getContext(), naviHoppingIntent);
                break;
            default:
                break;
        }
        // Every click is reported as handled, including keys with no matching case.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting to 0 means the first app-management click after the fragment returns always
        // passes the debounce.
        lastClickTime = 0;
    }

    /**
     * Must be called before the fragment creates its preferences; it only stores the values and
     * does not rebuild an existing screen.
     */
    public void setCarDevInfo(DeviceInfo deviceInfo, int fromWhere) {
        this.carDevInfo = deviceInfo;
        this.fromWhere = fromWhere;
    }

    /**
     * Posted from onDeviceStatusChanged; it relies on initFragmentView having created
     * connectPreference.
     */
    private void updateConnectPreference() {
        connectPreference.updateByDeviceInfo(carDevInfo);
    }

    private void syncAutoConnectSwitch() {
        autoConnectPreference.setChecked(carDevInfo.isConnected());
    }

    @Override
    public void onBrandIconReceive(DeviceInfo deviceInfo) {}

    @Override
    public void onDeviceAdd(DeviceInfo deviceInfo) {}

    @Override
    public void onDeviceNameChanged(DeviceInfo deviceInfo) {}

    @Override
    public void onDeviceRemove(DeviceInfo deviceInfo) {}

    /**
     * Broadcasts are ignored unless carDevInfo is the connected device, so a screen for another
     * car is not changed by them.
     */
    private BroadcastReceiver obnoLioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is not valid");
                return;
            }
            if (!isCurrentCarDevice()) {
                DraleRiaLog.warn(TAG, " mCarDevInfo is not current connect device");
                return;
            }
            if ("com.huawei.draleria.INTERNET_SHARE_ACT".equals(intent.getAction())) {
                DraleRiaLog.debug(TAG, "act internet share");
                // The switch follows the "target" extra, and a missing extra turns it off.
                getObnoLioSwitch().setChecked(intent.getBooleanExtra("target", false));
            } else if ("com.huawei.draleria.DEVICE_SUPPORT_INTERNET_SHARE_ACT".equals(
                    intent.getAction())) {
                // When CommonUtil.getObnoLioValue() returns -1 the category keeps its current
                // visibility, matching the hide rule in syncPreferenceStates.
                if (CommonUtil.getObnoLioValue() == -1) {
                    return;
                }
                DraleRiaLog.debug(TAG, "fwk and device support internet share");
                getObnoLioCategory().setVisible(intent.getBooleanExtra("target", false));
            }
            // Support is read from the connected device's "isSupportSolvoTo" detail, not from the
            // intent; since the receiver already checked that this is the current device, it
            // describes this screen's car.
            if ("com.huawei.draleria.DEVICE_SUPPORT_LEAVE_SENSING_ACT".equals(intent.getAction())) {
                DeviceInfo currentDevInfo =
                        ConnectionManager.getInstance().getCurrentDevice();
                if (currentDevInfo == null) {
                    return;
                }
                String isSupportSolvoTo = currentDevInfo.getDetail("isSupportSolvoTo");
                DraleRiaLog.debug(TAG, "act support leave sensing:" + isSupportSolvoTo);
                // The category is null until initFragmentView has run, so a broadcast that comes
                // before the screen is built is dropped.
                if (getSolvoToCategory() == null) {
                    DraleRiaLog.warn(TAG, "mSolvoToCategory is null");
                    return;
                }
                getSolvoToCategory().setVisible(Boolean.parseBoolean(isSupportSolvoTo));
            }
        }
    };

    private PreferenceCategoryEx getSolvoToCategory() {
        return solvoToCategory;
    }

    private SwitchPreferenceEx getObnoLioSwitch() {
        return obnoLioPreference;
    }

    private PreferenceCategoryEx getObnoLioCategory() {
        return obnoLioCategory;
    }
}
