/*
 * Builds the settings screen for the Bluetooth auto-connect switch. onCreate loads the preference
 * XML, adds a spacer category, sets up the switch from stored preferences and registers a
 * connection-state callback, which onDestroy removes. When the user toggles the switch,
 * onPreferenceChange stores the new value and passes it to handleSwitchChange. That method marks
 * auto-connect as configured, starts or stops the connector, reports the choice, and shows or
 * hides the status views. The list itself is kept from scrolling.
 */
package com.huawei.hicar.mobile.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.mobile.bluetooth.BluetoothAutoConnector;
import com.huawei.draleria.mobile.bluetooth.BluetoothConnectionStateMgr;
import com.huawei.hicar.mobile.bluetooth.autoconnect.BluetoothAutoConfig;
import com.huawei.hicar.mobile.utils.SettingsPrefUtils;
import com.huawei.hicar.settings.BaseFragment;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.UserActionsEnum$SettingItem;
import com.huawei.draleria.common.UserActionsEnum$SettingItemSwitch;

/**
 * Description: settings page for the bluetooth auto connect switch.
 *
 */
public class BluetoothAutoFragment extends BaseFragment
    implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "BluetoothAutoFragment ";
    private BluetoothConnectionStateMgr.Callback stateCallback;
    private String prefKey;

    /**
     * prefKey starts empty so a later equals() never meets null. If the activity is missing in
     * onCreate, prefKey stays empty.
     */
    public BluetoothAutoFragment() {
        this.prefKey = "";
        // One callback instance is made per fragment, so the same object is added in onCreate and
        // removed in onDestroy.
        this.stateCallback = new BluetoothStateCallback(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            return;
        }
        ListView listView = view.findViewById(android.R.id.list);
        if (listView == null) {
            return;
        }
        listView.setVerticalScrollBarEnabled(false);
        // consume move events so the list does not scroll
        listView.setOnTouchListener((view1, motionEvent) -> motionEvent != null
            && (motionEvent.getActionMasked() & 255) == 2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.bluetooth_auto_pref);
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // The switch is found through this key, and handleSwitchChange compares incoming keys
        // against it.
        this.prefKey = context.getString(R.string.bluetooth_auto_fragment_pref_key);
        // An empty transparent category is added as spacing below the XML preferences.
        PreferenceCategory emptyPreference = new PreferenceCategory(context);
        emptyPreference.setLayoutResource(R.layout.map_free_form_card_manager_inflate);
        emptyPreference.setKey("pref_category_key_transparent");
        emptyPreference.setTitle("");
        getPreferenceScreen().addPreference(emptyPreference);
        initSwitchPreference(this.prefKey);
        // This registration is undone in onDestroy; skipping that would leave the manager holding
        // this fragment.
        BluetoothConnectionStateMgr.getInstance().addCallback(this.stateCallback);
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info(TAG, "un destroy");
        super.onDestroy();
        BluetoothConnectionStateMgr.getInstance().removeCallback(this.stateCallback);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        if (preference == null || obj == null) {
            return false;
        }
        DraleRiaLog.info(TAG, preference.getKey());
        // Only Boolean values are stored and acted on. Returning true lets the switch take the new
        // state, and returning false keeps the old one.
        if (obj instanceof Boolean) {
            boolean booleanValue = ((Boolean) obj).booleanValue();
            SettingsPrefUtils.putBoolean(preference.getKey(), booleanValue);
            handleSwitchChange(booleanValue, preference.getKey());
            return true;
        }
        return false;
    }

    private void initSwitchPreference(String str) {
        Preference preferenceSwitch = findPreference(str);
        if ((preferenceSwitch instanceof SwitchPreferenceEx)) {
            SwitchPreferenceEx switchPreferenceEx = (SwitchPreferenceEx) preferenceSwitch;
            // A switch with no stored value shows as on, because the default passed here is true.
            switchPreferenceEx.setChecked(
                SettingsPrefUtils.getBoolean(str, true));
            // The car name fills a placeholder in both the title and the summary strings.
            String carName = CommonUtil.getCarName();
            switchPreferenceEx.initView();
            preferenceSwitch.setTitle(
                getString(R.string.bluetooth_auto_fragment_string_2, carName));
            preferenceSwitch.setSummary(
                getString(R.string.bluetooth_auto_fragment_string, carName));
            preferenceSwitch.setOnPreferenceChangeListener(this);
        }
    }

    private void handleSwitchChange(boolean isSwitchOpened, String switchKey) {
        DraleRiaLog.info(TAG, "value = " + isSwitchOpened);
        // The first change of any key sets the configured flag, even before the key is checked
        // below.
        if (!SettingsPrefUtils.getBoolean(BluetoothAutoConfig.getConfiguredFlagKey(),
            false)) {
            SettingsPrefUtils.putBoolean(BluetoothAutoConfig.getConfiguredFlagKey(), true);
        }
        // Only the switch loaded in initSwitchPreference drives the connector. Other keys are
        // stored by onPreferenceChange but go no further.
        if (!this.prefKey.equals(switchKey)) {
            DraleRiaLog.error(TAG, "wrong key");
            return;
        }
        if (isSwitchOpened) {
            BluetoothAutoConnector.getInstance().startAutoConnect();
            BdReporter.reportSettingValue(UserActionsEnum$SettingItem.BLUETOOTH_AUTO.getValue(),
                UserActionsEnum$SettingItemSwitch.TURN_ON.getValue());
        } else {
            BluetoothAutoConnector.getInstance().stopAutoConnect();
            BdReporter.reportSettingValue(UserActionsEnum$SettingItem.BLUETOOTH_AUTO.getValue(),
                UserActionsEnum$SettingItemSwitch.TURN_OFF.getValue());
        }
        // Turning the switch off hides both status views. Turning it on shows one of them, chosen
        // by whether a device is connected.
        updateViewVisibility(!isSwitchOpened);
    }

    /**
     *
     * @param isHidden Whether to hide view
     */
    private void updateViewVisibility(boolean isHidden) {
        if (getActivity() == null) {
            return;
        }
        View noDeviceConnectedView = getActivity().findViewById(
            R.id.bluetooth_auto_no_connected_phone);
        View recommendedDeviceTextView = getActivity().findViewById(
            R.id.pref_category_key_device_recommended_device);
        if (isHidden) {
            noDeviceConnectedView.setVisibility(View.GONE);
            recommendedDeviceTextView.setVisibility(View.GONE);
            return;
        }
        // With a connected device the recommended-device view shows; without one, the no-device
        // view shows instead.
        if (BluetoothAutoConfig.hasConnectedDevice()) {
            noDeviceConnectedView.setVisibility(View.GONE);
            recommendedDeviceTextView.setVisibility(View.VISIBLE);
        } else {
            noDeviceConnectedView.setVisibility(View.VISIBLE);
            recommendedDeviceTextView.setVisibility(View.GONE);
        }
    }
}
