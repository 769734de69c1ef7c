/*
 * Builds a settings screen with an intro row and one switch that both shows and changes a
 * navigation-hopping state held by PerceptionProxy. The host must call setDeviceInfo before
 * onCreatePreferences runs. setupPreferences then registers this fragment as a listener under the
 * hashed device id and sets the switch from isAgreeNavigationHopping. When the user toggles the
 * switch, onPreferenceChange calls the proxy's open or close method. State changes pushed by the
 * proxy arrive in onNavigationHoppingOn and onNavigationHoppingOff and update the switch.
 * onDestroy unregisters the listener.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import app.util3.DraleRiaLog;

import app.preference.BasePreferenceFragment;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.preferences.NavigationHoppingIntroPreference;
import com.huawei.draleria.settings.util.preference.SummaryUpSwitchPreference;

import proxy.PerceptionProxy;

public class NavigationHoppingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener,
        NavigationHoppingListener {
    private static final String TAG = "NavigationHoppingFragment ";

    private static final String KEY_NAVIGATION_HOPPING_INTRODUCTION = "pref_key_navigation_hopping_introduction";

    private static final String KEY_NAVIGATION_HOPPING_SWITCH = "pref_key_navigation_hopping_switch";

    /**
     * Set by setDeviceInfo. If it is still null at onCreatePreferences, only the XML preferences
     * are added and no listener is registered.
     */
    private DeviceInfo deviceInfo;

    /**
     * Stays null until setupPreferences builds it, which is why both proxy callbacks check it
     * before use.
     */
    private SummaryUpSwitchPreference switchPreference;

    private void setupPreferences() {
        addPreferencesFromResource(R.xml.navigation_hopping_fragment_preference);
        Context context = getContext();
        // The XML preferences are already added at this point, so an early return leaves a screen
        // without the intro row and the switch.
        if (context == null || deviceInfo == null) {
            return;
        }
        Preference preference = new NavigationHoppingIntroPreference(context);
        preference.setKey(KEY_NAVIGATION_HOPPING_INTRODUCTION);
        getPreferenceScreen().addPreference(preference);

        switchPreference = new SummaryUpSwitchPreference(context);
        switchPreference.setSummaryTextSize(10.0f);
        switchPreference.setTitle(getString(R.string.navigation_hopping_fragment_string_2));
        switchPreference.setSummary(context.getString(R.string.navigation_hopping_fragment_string));
        switchPreference.setKey(KEY_NAVIGATION_HOPPING_SWITCH);
        switchPreference.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        switchPreference.setOnPreferenceChangeListener(this);
        getPreferenceScreen().addPreference(switchPreference);
        // Registration comes before the initial setChecked. The switch is set once here, and any
        // later change reaches it only through the listener callbacks.
        PerceptionProxy.getInstance().registerListener(this, deviceInfo.getHashedDeviceId());
        switchPreference.setChecked(PerceptionProxy.getInstance().isAgreeNavigationHopping(this));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        DraleRiaLog.info(TAG, "onCreatePreferences");
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters unconditionally, including when setupPreferences returned early and never
        // registered.
        PerceptionProxy.getInstance().unregisterListener(this);
    }

    @Override
    public void onNavigationHoppingOff() {
        if (switchPreference != null) {
            switchPreference.setChecked(false);
        }
    }

    @Override
    public void onNavigationHoppingOn() {
        if (switchPreference != null) {
            switchPreference.setChecked(true);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the switch keeps its old checked state. This
        // happens for any other key and for any value that is not a Boolean.
        if (preference == null || newValue == null
                || !KEY_NAVIGATION_HOPPING_SWITCH.equals(preference.getKey())
                || !(newValue instanceof Boolean)) {
            DraleRiaLog.warn(TAG, "onPreferenceChange fail");
            return false;
        }
        boolean isChecked = (boolean) newValue;
        if (isChecked) {
            PerceptionProxy.getInstance().openNavigationHopping(this);
        } else {
            PerceptionProxy.getInstance().closeNavigationHopping(this);
        }
        // Returning true lets the switch take the new checked state.
        return true;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
