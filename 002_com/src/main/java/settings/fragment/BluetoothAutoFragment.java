/*
 * Shows a switch and two lists of bonded Bluetooth devices: devices chosen to trigger auto-start,
 * and candidates that can be added. On resume, the selected list is rebuilt from stored remind
 * info and pruned against paired devices. The candidate list is then built from the adapter's
 * bonded set, leaving out anything already selected, so the selected list must be loaded first.
 * Tapping a row opens a confirm dialog, and confirming moves its {name, address} pair between the
 * lists, registers or unregisters a MAC fence, and updates the stored whitelist on TaskExecutor.
 * The switch and the paired-device state decide which categories and which parent view are
 * visible.
 */
package settings.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.bluetooth.BluetoothConnectionStateMgr;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.draleria.mobile.settings.fragment.BluetoothDevicePreference;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.bluetooth.BluetoothAwarenessMgr;
import app.bluetooth.ContextAwarenessMgr;
import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import app.mobile.SettingsHelper;
import app.preference.BasePreferenceFragment;
import app.remind.BluetoothInfoHelper;
import app.remind.BluetoothRemindCache;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import com.huawei.draleria.common.UserActionsEnum$BluetoothOperate;
import com.huawei.draleria.common.UserActionsEnum$SettingItem;
import com.huawei.draleria.common.UserActionsEnum$SettingItemSwitch;

/**
 * 蓝牙自启动功能实现类
 *
 */
public class BluetoothAutoFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "BluetoothAutoFragment ";

    /**
     * Mode values tell refreshCategory which list, category and icon to use, and tell
     * onDeviceClicked which dialog a row's click opens.
     */
    private static final int MODE_CANDIDATE = 0;

    private static final int MODE_SELECTED = 1;

    /**
     * View states chosen by refreshState and applied by updateViewState; STATE_NOT_AGREED takes
     * priority over list emptiness.
     */
    private static final int STATE_LIST_EMPTY = 1;

    private static final int STATE_NOT_AGREED = 2;

    private static final int STATE_LIST_NOT_EMPTY = 3;

    /**
     * Mirrors the switch: read from SettingsHelper in initSwitchPreference and updated in
     * onPreferenceChange; refreshCategory shows a non-empty category only while it is true.
     */
    private boolean autoOpenEnabled;

    /**
     * Empty until onCreate loads it; handleAutoSwitch acts only when a change comes from a
     * preference with this key.
     */
    private String switchKey = "";

    /**
     * Two-element entries {name, address} for bonded devices not in selectedDevices; an entry's
     * index equals its row position, which rows pass back as keyTag.
     */
    private List<String[]> candidateDevices = new ArrayList<String[]>(10);

    private List<PreferenceEx> preferenceList = new ArrayList<PreferenceEx>(10);

    /**
     * Two-element entries {name, address}, where the address comes from
     * BluetoothInfoHelper.combineNames; indices match row positions in selectedCategory.
     */
    private List<String[]> selectedDevices = new ArrayList<String[]>(10);

    private List<PreferenceEx> selectedPreferenceList = new ArrayList<PreferenceEx>(10);

    /**
     * Both categories stay null if onCreate returns early without an activity, which is why later
     * callers null-check them.
     */
    private PreferenceCategoryEx unselectedCategory;

    private PreferenceCategoryEx selectedCategory;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Dialog references are kept so onDetach can cancel whichever is still showing.
     */
    private AlertDialog removeDialog;

    private AlertDialog addDialog;

    /**
     * Set from outside through setParentView; while null, setViewVisible does nothing.
     */
    private View parentView;

    /**
     * Re-runs the visibility rules with the current auto-start switch state.
     */
    private BluetoothConnectionStateMgr.Callback connectionCallback = new BluetoothConnectionStateMgr.Callback() {
        @Override
        public void onSwitchChange(boolean isSwitchOn) {
            refreshForSwitch(autoOpenEnabled);
        }
    };

    /**
     * Only a SwitchPreferenceEx is set up; otherwise autoOpenEnabled keeps its false default. The
     * stored value (default false) is written back, so a missing key ends up stored as false.
     * Registering this fragment as listener routes toggles to onPreferenceChange.
     */
    private void initSwitchPreference(String key) {
        Preference preference = findPreference(key);
        if (preference instanceof SwitchPreferenceEx) {
            autoOpenEnabled = SettingsHelper.getBoolean(key, false);
            SwitchPreferenceEx switchPreferenceEx = (SwitchPreferenceEx) preference;
            switchPreferenceEx.setChecked(autoOpenEnabled);
            SettingsHelper.putBoolean(key, autoOpenEnabled);
            String appName = CommonUtil.getAppName();
            switchPreferenceEx.disableDivider();
            preference.setTitle(getString(R.string.draleria_settings_bluetooth_auto_start_title, appName));
            preference.setSummary(getString(R.string.draleria_settings_auto_start_describe, appName));
            preference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Candidates are rebuilt from scratch on each call, and only redrawn when the category exists.
     */
    private void refreshBondedDevices() {
        Set<BluetoothDevice> list = bluetoothAdapter.getBondedDevices();
        candidateDevices.clear();
        addBondedDevices(list);
        if (unselectedCategory != null) {
            refreshCategory(MODE_CANDIDATE);
        }
    }

    /**
     * A null or empty set leaves candidateDevices empty. Each non-null device uses its alias; it
     * becomes a candidate only when updateDeviceName finds no selected entry with its address.
     */
    private void addBondedDevices(Set<BluetoothDevice> list) {
        if ((list == null) || (list.size() <= 0)) {
            return;
        }
        DraleRiaLog.info(TAG, "Bonded devices num: " + list.size());
        for (BluetoothDevice item : list) {
            if (item == null) {
                continue;
            }
            String nameItem = BluetoothInfoHelper.getDeviceAliasName(item);
            if (!updateDeviceName(item, nameItem)) {
                candidateDevices.add(new String[] {nameItem, item.getAddress()});
            }
        }
    }

    /**
     * Scans every two-element selected entry, matches on address (index 1), and overwrites the
     * stored name in place with the current alias. Example: selected {"Car", A} and bonded device
     * A with alias "My Car" gives {"My Car", A} and returns true. A null alias skips every entry,
     * so the result is false.
     */
    private boolean updateDeviceName(BluetoothDevice item, String nameItem) {
        boolean isFind = false;
        for (String[] device : selectedDevices) {
            if ((nameItem == null) || (device.length != 2)) {
                continue;
            }
            if (item.getAddress().equals(device[1])) {
                if (!nameItem.equals(device[0])) {
                    device[0] = nameItem;
                }
                isFind = true;
            }
        }
        return isFind;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        addPreferencesFromResource(R.xml.bluetooth_auto_pref);

        Context context = getActivity();
        if (context == null) {
            return;
        }
        selectedCategory = findPreference(getString(R.string
            .draleria_settings_bluetooth_auto_start_selected_list));
        selectedCategory.setLayoutResource(R.layout.item_pre_category);
        selectedCategory.setTitle(R.string.bt_auto_start_selected);

        unselectedCategory = findPreference(getString(R.string
            .draleria_settings_bluetooth_auto_start_not_selected_list));
        unselectedCategory.setLayoutResource(R.layout.item_pre_category);
        unselectedCategory.setTitle(R.string.bt_auto_start_candidate_list);
        switchKey = context.getString(R.string.device_draleria_switch_key_auto_by_BT);

        PreferenceCategory transparentCategory = new PreferenceCategory(context);
        transparentCategory.setLayoutResource(R.layout.preference_category_transparent);
        transparentCategory.setKey("pref_category_key_transparent");
        transparentCategory.setTitle("");
        getPreferenceScreen().addPreference(transparentCategory);

        initSwitchPreference(switchKey);

        BluetoothConnectionStateMgr.getInstance().addCallback(connectionCallback);
        refreshCategory(MODE_SELECTED);
        refreshCategory(MODE_CANDIDATE);
    }

    /**
     * Rebuilds the chosen category from its list. An empty list hides the category whatever the
     * switch says; otherwise it is shown only if autoOpenEnabled. Each row's click captures its
     * list index: with three devices the rows get keyTags 0, 1, 2, and only row 2 gets
     * View.INVISIBLE passed to setViewVisibility. Because keyTags are positions, every list change
     * must be followed by a redraw, or clicks would reach the wrong entry.
     */
    private void refreshCategory(int mode) {
        PreferenceCategoryEx category = (mode == MODE_SELECTED)
            ? selectedCategory : unselectedCategory;
        List<String[]> devices = (mode == MODE_SELECTED)
            ? selectedDevices : candidateDevices;
        int iconRes = (mode == MODE_SELECTED)
            ? R.drawable.bluetooth_device_preference : R.drawable.bluetooth_candidate_device_preference;
        if (CommonUtil.isEmpty(devices)) {
            category.removeAll();
            category.setVisible(false);
            return;
        }
        category.removeAll();
        category.setVisible(autoOpenEnabled);
        int pos = 0;
        for (String[] strings : devices) {
            BluetoothDevicePreference preference = new BluetoothDevicePreference(getContext(), iconRes);
            if (strings.length > 0) {
                preference.setTitle(strings[0]);
            }
            int keyTag = pos;
            preference.setOnPreferenceClickListener(pref -> onPreferenceClicked(keyTag, mode, pref));
            preference.setViewVisibility((pos == devices.size() - 1) ? View.INVISIBLE : View.VISIBLE);
            category.addPreference(preference);
            pos++;
        }
    }

    /**
     * Always returns true, so the click counts as handled.
     */
    private boolean onPreferenceClicked(int keyTag, int mode, Preference pref) {
        onDeviceClicked(pref, keyTag, mode);
        return true;
    }

    private void onDeviceClicked(Preference preference, int keyTag, int mode) {
        if (mode == MODE_SELECTED) {
            showRemoveDialog(preference, keyTag);
        } else {
            showAddDialog(preference, keyTag);
        }
    }

    /**
     * The message is formatted with Locale.ROOT from the row title and app name. Button colours
     * are set only after show(), once the buttons exist, and the width is adjusted in half-folded
     * mode.
     */
    private void showAddDialog(Preference preference, int keyTag) {
        Context context = getContext();
        addDialog = new AlertDialog.Builder(context)
            .setTitle(getResources().getString(R.string.auto_start_add_dialog_title, CommonUtil.getAppName()))
            .setMessage(String.format(Locale.ROOT,
                getResources().getString(R.string.bluetooth_auto_start_add_msg), preference.getTitle(),
                CommonUtil.getAppName()))
            .setPositiveButton(getResources().getString(R.string.auto_start_add_dialog_confirm),
                (dialog, which) -> onAddConfirmed(keyTag, dialog, which))
            .setNegativeButton(getResources().getString(R.string.auto_start_add_dialog_cancel),
                (dialog, which) -> onAddCancel(dialog, which)).create();
        addDialog.show();
        addDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            getResources().getColor(R.color.emui_control_highlight));
        addDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            getResources().getColor(R.color.emui_control_highlight));
        if (FoldScreenUtils.isHalfFoldedMode()) {
            adjustDialogWidth(addDialog);
        }
    }

    private static void onAddCancel(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The selection is applied before the dialog is dismissed.
     */
    private void onAddConfirmed(int keyTag, DialogInterface dialog, int which) {
        selectCandidateDevice(keyTag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Ignores an out-of-range keyTag or a malformed entry. saveDeviceAsync reads
     * candidateDevices.get(keyTag), so it has to run before candidateDevices.remove(keyTag).
     * Example: candidates [A, B, C] and keyTag 1 append B to selected and leave [A, C]; after the
     * redraw, C carries keyTag 1. The reported count already includes B.
     */
    private void selectCandidateDevice(int keyTag) {
        if ((keyTag < candidateDevices.size()) && (keyTag >= 0)) {
            String[] item = candidateDevices.get(keyTag);
            if ((item != null) && (item.length == 2)) {
                selectedDevices.add(item);
                DraleRiaLog.info(TAG, "add name = " + CommonUtil.anonymize(item[0]));
                saveDeviceAsync(keyTag);
                BdReporter.reportAutoOpenByBluetooth(UserActionsEnum$BluetoothOperate.ADD.getValue(),
                    selectedDevices.size());
                ContextAwarenessMgr.getInstance().registerMacFence(item[1]);
                candidateDevices.remove(keyTag);
                if (selectedCategory != null) {
                    refreshCategory(MODE_SELECTED);
                }
                if (unselectedCategory != null) {
                    refreshCategory(MODE_CANDIDATE);
                }
            }
        }
    }

    /**
     * Copies the entry reference on the calling thread; only the whitelist write runs on
     * TaskExecutor.
     */
    private void saveDeviceAsync(int keyTag) {
        if ((keyTag < candidateDevices.size()) && (keyTag >= 0)) {
            String[] item = candidateDevices.get(keyTag);
            if ((item != null) && (item.length == 2)) { //2: [0]:DeviceName,[1]:MacAddress
                TaskExecutor.getInstance().execute(() -> addToWhiteList(item));
            }
        }
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info(TAG, "un destroy");
        super.onDestroy();
        // Pairs with addCallback in onCreate.
        BluetoothConnectionStateMgr.getInstance().removeCallback(connectionCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any dialog still showing when the fragment detaches.
        dismissDialog(removeDialog);
        dismissDialog(addDialog);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null || newValue == null) {
            return false;
        }
        DraleRiaLog.info(TAG, preference.getKey());
        if (newValue instanceof Boolean) {
            autoOpenEnabled = ((Boolean) newValue).booleanValue();
            SettingsHelper.putBoolean(preference.getKey(), autoOpenEnabled);
            handleAutoSwitch(autoOpenEnabled, preference.getKey());
            return true;
        }
        return false;
    }

    /**
     * Sets the flag under BluetoothInfoHelper.getSwitchKey() to true on a toggle in either
     * direction, if it isn't true already. For the auto-start key, on posts a fence sync and off
     * posts a fence clear; both are reported and the visibility is refreshed. Any other key only
     * logs a warning.
     */
    private void handleAutoSwitch(boolean value, String preKey) {
        DraleRiaLog.info(TAG, "value = " + value);
        if (!SettingsHelper.getBoolean(BluetoothInfoHelper.getSwitchKey(), false)) {
            SettingsHelper.putBoolean(BluetoothInfoHelper.getSwitchKey(), true);
        }
        if (switchKey.equals(preKey)) {
            if (value) {
                ContextAwarenessMgr.getInstance().postSyncFences();
                BdReporter.reportSettingItemSwitching(UserActionsEnum$SettingItem.BLUETOOTH_AUTO.getValue(),
                    UserActionsEnum$SettingItemSwitch.TURN_ON.getValue());
            } else {
                ContextAwarenessMgr.getInstance().postClearFences();
                BdReporter.reportSettingItemSwitching(UserActionsEnum$SettingItem.BLUETOOTH_AUTO.getValue(),
                    UserActionsEnum$SettingItemSwitch.TURN_OFF.getValue());
            }
            refreshForSwitch(value);
        } else {
            DraleRiaLog.warn(TAG, "wrong key");
        }
    }

    /**
     * Categories follow the switch, and the parent view is shown only when the switch is on and
     * there are no paired devices.
     */
    private void refreshForSwitch(boolean value) {
        setCategoriesVisible(value);
        setViewVisible((BluetoothInfoHelper.hasNoPairedDevices()) && value);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        refreshBondedDevices();
    }

    /**
     * The remind-title setting defaults to true. If it is false, everything is hidden. Otherwise,
     * with no paired devices the parent view is shown and the categories are hidden, and with
     * paired devices the reverse applies.
     */
    private void refreshState() {
        reloadDevices();
        boolean isDeviceListEmpty = BluetoothInfoHelper.hasNoPairedDevices();
        boolean isAutoFuncEnabled = SettingsHelper.getBoolean(BluetoothInfoHelper.getRemindTitle(), true);
        DraleRiaLog.info(TAG, "isBluetoothEmpty = " + isDeviceListEmpty + " ,isUserAgree = " + isAutoFuncEnabled);
        if (!isAutoFuncEnabled) {
            updateViewState(STATE_NOT_AGREED);
        } else if (isDeviceListEmpty) {
            updateViewState(STATE_LIST_EMPTY);
        } else {
            updateViewState(STATE_LIST_NOT_EMPTY);
        }
    }

    private void reloadDevices() {
        loadSelectedDevices();
        if (selectedCategory != null) {
            refreshCategory(MODE_SELECTED);
        }
        if (unselectedCategory != null) {
            refreshCategory(MODE_CANDIDATE);
        }
    }

    /**
     * Accepts null; cancels only a dialog that is currently showing.
     */
    private void dismissDialog(AlertDialog dialog) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * An unknown state only logs and changes nothing.
     */
    private void updateViewState(int deviceState) {
        switch (deviceState) {
            case STATE_LIST_EMPTY:
                setViewVisible(true);
                setCategoriesVisible(false);
                break;
            case STATE_NOT_AGREED:
                setViewVisible(false);
                setCategoriesVisible(false);
                break;
            case STATE_LIST_NOT_EMPTY:
                setViewVisible(false);
                setCategoriesVisible(true);
                break;
            default:
                DraleRiaLog.info(TAG, "default");
        }
    }

    /**
     * Showing never forces a category visible: each category appears only if its list is
     * non-empty, and the call does not hide anything. Hiding applies to both categories
     * unconditionally.
     */
    private void setCategoriesVisible(boolean visible) {
        if (visible) {
            if ((unselectedCategory != null) && !CommonUtil.isEmpty(candidateDevices)) {
                unselectedCategory.setVisible(true);
            }
            if ((selectedCategory != null) && !CommonUtil.isEmpty(selectedDevices)) {
                selectedCategory.setVisible(true);
            }
        } else {
            if (unselectedCategory != null) {
                unselectedCategory.setVisible(visible);
            }
            if (selectedCategory != null) {
                selectedCategory.setVisible(visible);
            }
        }
    }

    /**
     * Same construction as showAddDialog, except that confirming removes the entry from the
     * selected list.
     */
    private void showRemoveDialog(Preference preference, int keyTag) {
        Context context = getContext();
        removeDialog = new AlertDialog.Builder(context)
            .setTitle(getResources().getString(R.string.auto_start_remove_dialog_title, CommonUtil.getAppName()))
            .setMessage(String.format(Locale.ROOT,
                getResources().getString(R.string.draleria_bluetooth_auto_start_remove_msg), preference.getTitle(),
                CommonUtil.getAppName()))
            .setPositiveButton(getResources().getString(R.string.auto_start_remove_dialog_confirm),
                (dialog, which) -> onRemoveConfirmed(keyTag, dialog, which))
            .setNegativeButton(getResources().getString(R.string.emui_alert_dialog_button_no),
                (dialog, which) -> onRemoveCancel(dialog, which)).create();
        removeDialog.show();
        removeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            getResources().getColor(R.color.emui_control_highlight));
        removeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            getResources().getColor(R.color.emui_control_highlight));
        if (FoldScreenUtils.isHalfFoldedMode()) {
            adjustDialogWidth(removeDialog);
        }
    }

    private static void onRemoveCancel(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onRemoveConfirmed(int keyTag, DialogInterface dialog, int which) {
        removeSelectedDevice(keyTag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The entry is appended to the candidates first. The reported count is taken before
     * removeDeviceAsync drops the entry, so it still includes the device. Example: selected [X, Y]
     * and keyTag 0 report 2, then leave selected [Y] and add X at the end of the candidates.
     */
    private void removeSelectedDevice(int keyTag) {
        if ((keyTag < selectedDevices.size()) && (keyTag >= 0)) {
            String[] item = selectedDevices.get(keyTag);
            if ((item != null) && (item.length == 2)) {
                candidateDevices.add(item);
                DraleRiaLog.info(TAG, "remove name = " + CommonUtil.anonymize(item[0]));
                ContextAwarenessMgr.getInstance().unregisterMacFence(item[1]);
                BdReporter.reportAutoOpenByBluetooth(
                    UserActionsEnum$BluetoothOperate.REMOVE.getValue(), selectedDevices.size());
                removeDeviceAsync(keyTag);
                if (selectedCategory != null) {
                    refreshCategory(MODE_SELECTED);
                }
                if (unselectedCategory != null) {
                    refreshCategory(MODE_CANDIDATE);
                }
            }
        }
    }

    /**
     * The entry leaves selectedDevices right away so the redraws that follow see it gone; only the
     * whitelist update is deferred to TaskExecutor.
     */
    private void removeDeviceAsync(int keyTag) {
        if ((keyTag < selectedDevices.size()) && (keyTag >= 0)) {
            String[] item = selectedDevices.get(keyTag);
            if ((item != null) && (item.length == 2)) { //2: [0]:DeviceName,[1]:MacAddress
                selectedDevices.remove(keyTag);
                TaskExecutor.getInstance().execute(() -> removeFromWhiteList(item));
            }
        }
    }

    /**
     * Rebuilds the selected list from stored remind info, skipping null entries, then prunes it
     * against the paired devices.
     */
    private void loadSelectedDevices() {
        selectedDevices.clear();
        List<RemindInfoEntity> list = BluetoothInfoHelper.getRemindInfoList();
        if (!CommonUtil.isEmpty(list)) {
            DraleRiaLog.info(TAG, "retriveSelectSharedValue: devices num:" + list.size());
            for (RemindInfoEntity remindInfoEntity : list) {
                if (remindInfoEntity == null) {
                    continue;
                }
                String macAddress = BluetoothInfoHelper.combineNames(remindInfoEntity.getMacAddress(),
                    remindInfoEntity.getMacIv());
                String deviceName = remindInfoEntity.getDeviceName();
                selectedDevices.add(new String[] {deviceName, macAddress});
            }
        }
        syncSelectedDevices();
    }

    /**
     * With no paired devices the selected list is simply cleared and no reset is queued. Otherwise
     * the inner loop breaks on the first paired entry whose address (index 1) matches; index
     * equals foundList.size() only when none matched. Example: selected addresses X, Y and paired
     * X put Y in removeList. Malformed entries go into removeList but are not removed from
     * selectedDevices. The reset is queued even if removeList is empty.
     */
    private void syncSelectedDevices() {
        List<String[]> foundList = BluetoothInfoHelper.getPairedDevices();
        if (foundList.size() == 0) {
            selectedDevices.clear();
            return;
        }
        List<String[]> removeList = new ArrayList<String[]>();
        boolean isAllDevicesFound = true;
        for (String[] item : selectedDevices) {
            if ((item != null) && (item.length == 2)) {
                int index = 0;
                for (String[] device : foundList) {
                    if ((device != null) && (device.length == 2) && item[1].equals(device[1])) {
                        break;
                    }
                    index++;
                }
                if (index == foundList.size()) {
                    removeList.add(item);
                    isAllDevicesFound = false;
                }
            } else {
                removeList.add(item);
            }
        }
        DraleRiaLog.info(TAG, "is device found: " + isAllDevicesFound);
        for (String[] item : removeList) {
            if ((item != null) && (item.length == 2)) {
                selectedDevices.remove(item);
            }
        }
        TaskExecutor.getInstance().execute(() -> resetWhiteList(removeList));
    }

    /**
     * Does nothing if no cached entity exists for the address or decryption yields nothing.
     * Otherwise it marks the device as not whitelisted, blacklisted and never reminded, saves it,
     * and reports it.
     */
    private static void removeFromWhiteList(String[] item) {
        Optional<RemindInfoEntity> optEntity = BluetoothRemindCache.getInstance()
            .queryEntity(item[1]);
        if (!optEntity.isPresent()) {
            return;
        }
        DraleRiaLog.info(TAG, "remove device from white name list");
        Optional<RemindInfoEntity> remindInfo = BluetoothRemindCache.getInstance()
            .decryptRemindInfo(optEntity.get());
        if (!remindInfo.isPresent()) {
            return;
        }
        RemindInfoEntity remindInfoEntity = remindInfo.get();
        remindInfoEntity.setIsInWhiteList(false);
        remindInfoEntity.setIsInBlackList(true);
        remindInfoEntity.setIsNeverRemind(true);
        BluetoothRemindCache.getInstance().saveRemindInfo(remindInfoEntity);
        BluetoothAwarenessMgr.getInstance().reportDevice(remindInfoEntity);
    }

    /**
     * Builds a fresh whitelisted entity stamped with the current time and zero refusals, reports
     * it, then saves it.
     */
    private static void addToWhiteList(String[] item) {
        RemindInfoEntity remindInfo = new RemindInfoEntity();
        remindInfo.setDeviceName(item[0]);
        remindInfo.setMacAddress(item[1]);
        remindInfo.setLastRemindTime(System.currentTimeMillis());
        remindInfo.setIsInWhiteList(true);
        remindInfo.setIsInBlackList(false);
        remindInfo.setIsNeverRemind(true);
        remindInfo.setRefusedTimes(0);
        BluetoothAwarenessMgr.getInstance().reportDevice(remindInfo);
        BluetoothRemindCache.getInstance().saveRemindInfo(remindInfo);
    }

    /**
     * clearPreferences runs first, then each pruned address is removed from the cache.
     */
    private static void resetWhiteList(List<String[]> removeList) {
        BluetoothRemindCache.getInstance().clearPreferences();
        for (String[] device : removeList) {
            BluetoothRemindCache.getInstance().removeDevice(device[1]);
        }
    }

    private void adjustDialogWidth(AlertDialog dlg) {
        // The dialog width is four single-column widths plus six gutters; for example, 80 px
        // columns and 16 px gutters give 4*80 + 6*16 = 416 px. Nothing changes if the dialog has
        // no window.
        HwColumnSystem system = DensityUtils.createColumnSystem(3);
        int width = (int) system.getSingleColumnWidth();
        int gutterWidth = system.getGutter();
        Window window = dlg.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width * 4 + gutterWidth * 6;
        window.setAttributes(layoutParams);
    }

    /**
     * Until an owner calls this, visibility changes to the parent view are dropped.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    private void setViewVisible(boolean visible) {
        if (parentView != null) {
            // If there is no device in pairing, show the no device info view, hide device list
            parentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
