/*
 * Builds the phone-side settings screen in code and keeps its switches in step with values stored
 * through SettingsHelper. onCreate chooses rows from AutoSplitScreenModeManager.isSupportSplit().
 * With split support it adds a theme-mode row, a cruise-mode switch and a location switch; without
 * it, a service-recommend row, an app-name switch and an electronic-eye switch. Both paths add a
 * navigation category with an optional memo-address row and a notification switch, and a
 * connection category with the bluetooth row. onResume reloads the theme summary and every created
 * switch from storage, and onPreferenceChange reports, stores and, for two keys, broadcasts each
 * change.
 */
package com.huawei.draleria.mobile.settings.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.mobile.settings.BluetoothAutoActivity;
import com.huawei.draleria.mobile.settings.ServiceRecommendActivity;
import com.huawei.draleria.mobile.settings.ThemeModeActivity;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceHasDevideEx;
import com.huawei.perception.R;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;

import app.mobile.SettingsHelper;

import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Locale;

import app.remind.BluetoothInfoHelper;

import app.park.LocationHelper;

import splitscreen.AutoSplitScreenModeManager;

import app.preference.BasePreferenceFragment;
import com.huawei.draleria.common.UserActionsEnum$SettingItem;
import com.huawei.draleria.common.UserActionsEnum$SettingItemSwitch;

/**
 * The fragment is the change listener for every switch it creates. onCreate fills the key fields,
 * and onPreferenceChange and refreshSwitches read them later.
 */
public class MineSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Assigned only on the split-support path. Otherwise it stays null, which refreshSwitches
     * tolerates because the cruise switch is then null too.
     */
    private String cruiseModeKey;

    private String electronicEyeKey;
    /**
     * Each switch field stays null when its layout branch does not create it, and restoreSwitch
     * skips null switches.
     */
    private SwitchPreferenceHasDevideEx electronicEyeSwitch = null;
    private String locationSwitchKey;
    private SwitchPreferenceHasDevideEx locationSwitch = null;
    private SwitchPreferenceHasDevideEx cruiseModeSwitch = null;
    private SwitchPreferenceHasDevideEx appNameSwitch = null;
    private SwitchPreferenceHasDevideEx notificationSwitch = null;
    private Preference serviceRecommendPreference = null;
    private Preference bluetoothPreference = null;
    private Preference memoAddressPreference = null;
    private Preference themeModePreference = null;
    private PreferenceCategoryEx windowCategory;
    private PreferenceCategoryEx themeCategory;
    private PreferenceCategoryEx connectionCategory;
    private PreferenceCategoryEx navigationCategory;
    private PreferenceScreen screen;
    private boolean useNewLayout;
    /**
     * Mirrors setting_memoaddress_nomoreremind. Each memo click reloads it from SettingsHelper, so
     * the stored value, not this field, decides what a click does.
     */
    private boolean memoNoRemind = false;

    /**
     * Maps the stored phone_theme_display_mode to a summary: 0, also the default when nothing is
     * stored, gives auto; 1 gives light; 2 gives dark. Any other value, for example 5, is logged
     * and leaves the summary as it was. Does nothing without split support, where the theme row is
     * never created.
     */
    private void updateThemeSummary() {
        if (this.themeModePreference == null) {
            return;
        }
        int displayMode = DraleRiaSettings.getInstance().getInt("phone_theme_display_mode", 0);
        if (displayMode == 0) {
            this.themeModePreference.setSummary(R.string.theme_mode_summary_auto);
        } else if (displayMode == 1) {
            this.themeModePreference.setSummary(R.string.theme_mode_summary_light);
        } else if (displayMode != 2) {
            DraleRiaLog.info("MineSettingFragment ", "unexpected theme mode, mode is : " + displayMode);
        } else {
            this.themeModePreference.setSummary(R.string.theme_mode_summary_dark);
        }
    }

    /**
     * Empty abstract base for the anonymous click handlers below. Because it is nested inside
     * MineSettingFragment, its private constructor can still be used here.
     */
    private static abstract class PreferenceClickListener implements Preference.OnPreferenceClickListener {
        private PreferenceClickListener() {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Without a context nothing is built, and the key fields stay null.
        if (context == null) {
            return;
        }
        // A screen left in the field by an earlier onCreate is emptied and reused, so a rebuild
        // does not duplicate rows.
        PreferenceScreen preferenceScreen = this.screen;
        if (preferenceScreen == null) {
            this.screen = getPreferenceManager().createPreferenceScreen(context);
        } else {
            preferenceScreen.removeAll();
        }
        // This flag drives the branches here and in initNavigationCategory, so it must be set
        // before those calls.
        this.useNewLayout = AutoSplitScreenModeManager.getInstance().isSupportSplit();
        setPreferenceScreen(this.screen);
        if (!this.useNewLayout) {
            initServiceRecommend(context);
        } else {
            initThemeMode(context);
        }
        // Categories appear in call order: theme or service-recommend first, then navigation, then
        // connection.
        initNavigationCategory(context);
        initBluetoothPreference(context);
        // Read after the rows are built but before any user change can reach onPreferenceChange,
        // which compares keys against these fields.
        this.electronicEyeKey = context.getString(R.string.mine_setting_fragment_electronic_eye_key);
        this.locationSwitchKey = context.getString(R.string.mine_setting_fragment_location_switch_key);
    }

    private void initThemeMode(Context context) {
        this.themeModePreference = new PreferenceEx(context, R.layout.mine_setting_fragment_theme_mode_preference, true);
        this.themeModePreference.setKey("setting_theme_mode_key");
        this.themeModePreference.setTitle(R.string.theme_mode_title);
        this.themeCategory = new PreferenceCategoryEx(context);
        this.themeCategory.setLayoutResource(R.layout.mine_setting_fragment_layout_resource_2);
        this.screen.addPreference(this.themeCategory);
        this.themeCategory.addPreference(this.themeModePreference);
        // The handler uses the context captured in onCreate. Returning false reports the click as
        // not consumed.
        this.themeModePreference.setOnPreferenceClickListener(new PreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ComponentUtils2.startActivitySafely(context, new Intent(context, ThemeModeActivity.class));
                return false;
            }
        });
    }

    private void initServiceRecommend(Context context) {
        this.serviceRecommendPreference = new ServiceRecommendPreference(context);
        this.serviceRecommendPreference.setKey("setting_location_service_recommend");
        this.windowCategory = new PreferenceCategoryEx(context);
        this.windowCategory.setLayoutResource(R.layout.mine_setting_fragment_layout_resource_2);
        this.windowCategory.setKey("window_preference_category");
        this.screen.addPreference(this.windowCategory);
        this.windowCategory.addPreference(this.serviceRecommendPreference);
        this.serviceRecommendPreference.setOnPreferenceClickListener(new PreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ComponentUtils2.startActivitySafely(context, new Intent(context, ServiceRecommendActivity.class));
                // The scene is reported on every click, right after the start is requested.
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.SERVICE.getValue(), SettingReportHelper.SettingDetailEnum.LIFERECOMMEND.getValue());
                return false;
            }
        });
    }

    private void initBluetoothPreference(Context context) {
        this.bluetoothPreference = new BluetoothPreference(context);
        this.connectionCategory = new PreferenceCategoryEx(context);
        this.connectionCategory.setLayoutResource(R.layout.mine_setting_fragment_layout_resource);
        this.connectionCategory.setKey("connection_preference_category");
        this.screen.addPreference(this.connectionCategory);
        this.connectionCategory.addPreference(this.bluetoothPreference);
        // When auto split is off, the row is detached again. The connection category stays on
        // screen, empty, and the listener set below is attached to the detached row.
        if (!BluetoothInfoHelper.isAutoSplitEnabled()) {
            this.connectionCategory.removePreference(this.bluetoothPreference);
        }
        this.bluetoothPreference.setOnPreferenceClickListener(new PreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ComponentUtils2.startActivitySafely(context, new Intent(context, BluetoothAutoActivity.class));
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.CONNECT.getValue(), SettingReportHelper.SettingDetailEnum.BLUETOOTHAUTO.getValue());
                return false;
            }
        });
    }

    /**
     * Rows appear in this order: memo address (if allowed), then app-name or cruise-mode, then
     * notification, then electronic-eye or location.
     */
    private void initNavigationCategory(Context context) {
        this.navigationCategory = new PreferenceCategoryEx(context);
        this.navigationCategory.setLayoutResource(R.layout.mine_setting_fragment_layout_resource);
        this.navigationCategory.setKey("navigation_preference_category");
        this.screen.addPreference(this.navigationCategory);
        initMemoAddress(context);
        if (!this.useNewLayout) {
            initAppNameSwitch(context);
        } else {
            // Read here, before initCruiseModeSwitch, from the same resource that the switch uses
            // as its key.
            this.cruiseModeKey = context.getString(R.string.mine_setting_fragment_cruise_mode_key);
            initCruiseModeSwitch(context);
        }
        initNotificationSwitch(context);
        if (!this.useNewLayout) {
            initElectronicEyeSwitch(context);
        } else {
            initLocationSwitch(context);
        }
    }

    private void initMemoAddress(final Context context) {
        // A checkSelfPermission result of 0 is PERMISSION_GRANTED. Without that permission, or on
        // an older ROM, no memo row is created and memoAddressPreference stays null.
        if (ContextCompat.checkSelfPermission(context, "com.huawei.vassistant.settings.permission.VASSISTANT_SETTINGS") == 0
                && !CommonWrapperUtil.isOlderRom()) {
            this.memoAddressPreference = new SettingMemoAddressPreference(context);
            this.navigationCategory.addPreference(this.memoAddressPreference);
            this.memoAddressPreference.setOnPreferenceClickListener(new PreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Example: once the dialog is confirmed with the box ticked, the stored flag
                    // is true, and later clicks go straight to the voice profile without the
                    // dialog.
                    MineSettingFragment.this.memoNoRemind = SettingsHelper.getBoolean("setting_memoaddress_nomoreremind", false);
                    if (MineSettingFragment.this.memoNoRemind) {
                        MineSettingFragment.this.openVoiceProfile();
                    } else {
                        MineSettingFragment.this.showMemoDialog(context);
                    }
                    // The scene is reported on every memo click, whether the dialog was shown or
                    // not.
                    SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.NAVIGATION.getValue(), SettingReportHelper.SettingDetailEnum.MEMOADDRESS.getValue());
                    return false;
                }
            });
        }
    }

    private void initLocationSwitch(Context context) {
        this.locationSwitch = new SwitchPreferenceHasDevideEx(context, false);
        this.locationSwitch.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        this.locationSwitch.setKey(context.getString(R.string.mine_setting_fragment_location_switch_key));
        this.locationSwitch.setTitle(context.getString(R.string.mine_setting_fragment_string_7));
        this.locationSwitch.setSummary(context.getString(R.string.mine_setting_fragment_string_8, 30));
        this.locationSwitch.setOnPreferenceChangeListener(this);
        this.navigationCategory.addPreference(this.locationSwitch);
        // configureSwitch turns off the divider and again registers this fragment as the change
        // listener, as in each switch init below.
        configureSwitch(this.locationSwitch);
    }

    private void initElectronicEyeSwitch(Context context) {
        this.electronicEyeSwitch = new SwitchPreferenceHasDevideEx(context, false);
        this.electronicEyeSwitch.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        // This key comes from the same resource as electronicEyeKey, so changes to this switch
        // also send the cruise broadcast.
        this.electronicEyeSwitch.setKey(context.getString(R.string.mine_setting_fragment_electronic_eye_key));
        this.electronicEyeSwitch.setTitle(context.getString(R.string.mine_setting_fragment_string_10));
        this.electronicEyeSwitch.setSummary(context.getString(R.string.mine_setting_fragment_string_9));
        this.electronicEyeSwitch.setOnPreferenceChangeListener(this);
        this.navigationCategory.addPreference(this.electronicEyeSwitch);
        configureSwitch(this.electronicEyeSwitch);
    }

    private void initCruiseModeSwitch(Context context) {
        this.cruiseModeSwitch = new SwitchPreferenceHasDevideEx(context, true);
        this.cruiseModeSwitch.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        this.cruiseModeSwitch.setKey(context.getString(R.string.mine_setting_fragment_cruise_mode_key));
        // The fragment's getString needs the fragment attached, which holds during onCreate.
        this.cruiseModeSwitch.setTitle(getString(R.string.mine_setting_fragment_string_2));
        this.cruiseModeSwitch.setSummary(context.getString(R.string.mine_setting_fragment_string));
        this.cruiseModeSwitch.setOnPreferenceChangeListener(this);
        this.navigationCategory.addPreference(this.cruiseModeSwitch);
        configureSwitch(this.cruiseModeSwitch);
    }

    private void initAppNameSwitch(Context context) {
        this.appNameSwitch = new SwitchPreferenceHasDevideEx(context, true);
        this.appNameSwitch.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        this.appNameSwitch.setKey(context.getString(R.string.mine_setting_fragment_string_11));
        this.appNameSwitch.setTitle(getString(R.string.mine_setting_fragment_string_4));
        // The app_new_name string is inserted with Locale.ROOT, so the formatting does not depend
        // on the user's locale.
        this.appNameSwitch.setSummary(String.format(Locale.ROOT, context.getString(R.string.mine_setting_fragment_string_3), context.getString(R.string.app_new_name)));
        this.appNameSwitch.setOnPreferenceChangeListener(this);
        this.navigationCategory.addPreference(this.appNameSwitch);
        configureSwitch(this.appNameSwitch);
    }

    private void initNotificationSwitch(Context context) {
        this.notificationSwitch = new SwitchPreferenceHasDevideEx(context, true);
        this.notificationSwitch.setDividerStyle(R.dimen.setting_switch_divider_end_inset);
        // refreshSwitches reads the same resource key, with a default of true.
        this.notificationSwitch.setKey(context.getString(R.string.mine_setting_fragment_string_12));
        this.notificationSwitch.setTitle(getString(R.string.mine_setting_fragment_string_6));
        this.notificationSwitch.setSummary(context.getString(R.string.mine_setting_fragment_string_5));
        this.notificationSwitch.setOnPreferenceChangeListener(this);
        this.navigationCategory.addPreference(this.notificationSwitch);
        configureSwitch(this.notificationSwitch);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            return;
        }
        // The scroll bar is hidden only when the view holds a ListView with android.R.id.list;
        // otherwise nothing changes.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made on other screens, such as the theme
        // activity or a permission grant.
        refreshState();
    }

    private void refreshState() {
        updateThemeSummary();
        refreshSwitches();
    }

    /**
     * Defaults apply only when nothing is stored: cruise true, electronic eye false, notification
     * true, app name true, and location as chosen below.
     */
    private void refreshSwitches() {
        restoreSwitch(this.cruiseModeSwitch, this.cruiseModeKey, true);
        // Example: with nothing stored and location services off, the location switch shows off. A
        // stored true still shows on, because the stored value wins over the default.
        if (PermissionReqUtils.hasLocationPermissions() && LocationHelper.isLocationEnabled()) {
            restoreSwitch(this.locationSwitch, getContext().getString(R.string.mine_setting_fragment_location_switch_key), true);
        } else {
            restoreSwitch(this.locationSwitch, getContext().getString(R.string.mine_setting_fragment_location_switch_key), false);
        }
        restoreSwitch(this.electronicEyeSwitch, getContext().getString(R.string.mine_setting_fragment_electronic_eye_key), false);
        restoreSwitch(this.notificationSwitch, getContext().getString(R.string.mine_setting_fragment_string_12), true);
        restoreSwitch(this.appNameSwitch, getContext().getString(R.string.mine_setting_fragment_string_11), true);
    }

    /**
     * A null switch, left by the layout branch that was not taken, is skipped.
     */
    private void restoreSwitch(SwitchPreferenceHasDevideEx switchEx, String key, boolean defValue) {
        if (switchEx == null) {
            return;
        }
        if (SettingsHelper.getBoolean(key, defValue)) {
            switchEx.setChecked(true);
        } else {
            switchEx.setChecked(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A non-Boolean value returns false, so the change is refused and nothing is stored or
        // reported.
        if (preference == null || newValue == null || !(newValue instanceof Boolean)) {
            return false;
        }
        boolean isOn = ((Boolean) newValue).booleanValue();
        // Reporting and storing happen before the location checks. A refused location change is
        // therefore still reported, and the true it stored is overwritten below.
        reportPreferenceChange(preference, isOn);
        SettingsHelper.putBoolean(preference.getKey(), isOn);
        // getKey is used without a null check; every switch registered here gets its key during
        // init.
        if (preference.getKey().equals(this.locationSwitchKey)) {
            // Turning on needs both the location permission and the location service.
            if (isOn && !PermissionReqUtils.hasLocationPermissions()) {
                // Example: turning location on without permission stores false, asks for the
                // permission with request code 4, and returns false so the switch stays off.
                SettingsHelper.putBoolean(preference.getKey(), false);
                PermissionReqUtils.requestPermissions(getActivity(), PermissionReqUtils.Type.LOCATION, 4);
                return false;
            } else if (isOn && !LocationHelper.isLocationEnabled()) {
                SettingsHelper.putBoolean(preference.getKey(), false);
                // With permission but location services off, the stored value is reset and
                // LocationHelper starts its own request.
                LocationHelper.startLocationPermissionRequest();
                return false;
            } else {
                // Reached when turning the switch off, or turning it on with permission and
                // services enabled. The state goes out as a local broadcast within this process.
                Intent cruiseSettingIntent = new Intent("com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS");
                cruiseSettingIntent.putExtra("cruise_is_enable", isOn);
                LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(cruiseSettingIntent);
            }
        }
        // The electronic-eye switch sends the same action and extra as the location switch.
        if (preference.getKey().equals(this.electronicEyeKey)) {
            Intent cruiseSettingIntent = new Intent("com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS");
            cruiseSettingIntent.putExtra("cruise_is_enable", isOn);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(cruiseSettingIntent);
        }
        // Returning true lets the preference keep its new checked state.
        return true;
    }

    private void reportPreferenceChange(Preference preference, boolean isOn) {
        String key = preference.getKey();
        // Only these literal keys are reported. Any other key, or a resource key whose value
        // differs from these strings, falls to default and is not reported. Cruise mode and
        // electronic eye share the electronic-eye report.
        switch (key) {
            case "setting_cruise_mode_key":
            case "setting_electronic_eye_key":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.ELECTRONIC_EYE.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.NAVIGATION.getValue(), SettingReportHelper.SettingDetailEnum.ELECEYE.getValue());
                break;
            case "setting_location_service_recommend":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.RECOMMEND_SERVICE.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.SERVICE.getValue(), SettingReportHelper.SettingDetailEnum.LIFERECOMMEND.getValue());
                break;
            case "setting_theme_mode_key":
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.THEMEMODE.getValue(), SettingReportHelper.SettingDetailEnum.THEMEMODE.getValue());
                break;
            case "setting_not_awaken":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.VOICE_NOT_AWAKE.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.VOICE.getValue(), SettingReportHelper.SettingDetailEnum.NOTAWAKEN.getValue());
                break;
            case "setting_floated_navigation":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.FLOATED_NAVIGATION.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.NAVIGATION.getValue(), SettingReportHelper.SettingDetailEnum.FLOATEDNAVIGATION.getValue());
                break;
            case "setting_map_open_draleria":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.MAP_OPEN.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.NAVIGATION.getValue(), SettingReportHelper.SettingDetailEnum.OPENMAP.getValue());
                break;
            case "setting_notification_stop_car":
                reportSwitchState(isOn, UserActionsEnum$SettingItem.STOP_CAR.getValue());
                SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.PHONE.getValue(), SettingReportHelper.SettingTypeEnum.NAVIGATION.getValue(), SettingReportHelper.SettingDetailEnum.NOTIFICATIONSTOPCAR.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Converts the switch state to the TURN_ON or TURN_OFF value expected by BdReporter.
     */
    private void reportSwitchState(boolean isOn, int value) {
        BdReporter.reportSettingItemSwitching(value, isOn ? UserActionsEnum$SettingItemSwitch.TURN_ON.getValue() : UserActionsEnum$SettingItemSwitch.TURN_OFF.getValue());
    }

    private void configureSwitch(SwitchPreferenceHasDevideEx switchPreferenceHasDevide) {
        if (switchPreferenceHasDevide != null) {
            switchPreferenceHasDevide.disableDivider();
            switchPreferenceHasDevide.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * The positive button saves the checkbox and opens the voice profile. The negative button only
     * dismisses, leaving the stored flag unchanged.
     */
    private void showMemoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mine_setting_fragment_content_view, null);
        builder.setView(contentView);
        HwCheckBox memoNoRemindCheckBox = (HwCheckBox) contentView.findViewById(R.id.forbidden_activity_check_box);
        builder.setPositiveButton(R.string.download_app_progress_button_string_3, (dialog, which) -> onMemoDialogConfirm(memoNoRemindCheckBox, dialog, which))
                .setNegativeButton(R.string.more_app_manager_string, (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
        DraleRiaLog.info("MineSettingFragment ", "show dialog");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onMemoDialogConfirm(HwCheckBox box, DialogInterface dialog, int which) {
        DraleRiaLog.info("MineSettingFragment ", "click go button");
        // The field and the stored flag follow the checkbox, so an unticked box keeps the dialog
        // coming on later clicks.
        this.memoNoRemind = box.isChecked();
        SettingsHelper.putBoolean("setting_memoaddress_nomoreremind", this.memoNoRemind);
        dialog.dismiss();
        openVoiceProfile();
    }

    // Opens the voice assistant's profile settings screen.
    private void openVoiceProfile() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.vassistant", "com.huawei.vassistant.voiceui.setting.profile.VassistantProfilePreferenceActivity"));
        intent.setAction("com.huawei.vassistant.action.profile_manager");
        // setAction replaces the action set on the line above, so this is the action the intent
        // carries.
        intent.setAction("com.huawei.vassistant.action.predilection_manager");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(AppContext.getAppContext(), intent);
    }
}
