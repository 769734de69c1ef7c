package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.theme.ThemeManager;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.settings.DrivingSettingActivity;
import com.huawei.draleria.mobile.settings.ThemeModeActivity;
import com.huawei.draleria.settings.notice.PermissionPurposeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The phone screens that the drive mode and its helpers open, each from the intent that its starter sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MobileEntryScreensTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        // A phone of the market that the app serves (156); elsewhere the manager screen refuses to start.
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
    }

    @Test
    public void drivingSettingsListTheSettingsAndOpenTheThemeMode() {
        Application app = RuntimeEnvironment.getApplication();
        // The drive mode's app grid opens the settings from its second icon.
        Intent settings = new Intent(app, DrivingSettingActivity.class);
        Intent themeMode;
        try (ActivityController<DrivingSettingActivity> controller =
                Robolectric.buildActivity(DrivingSettingActivity.class, settings).setup()) {
            PreferenceFragmentCompat mine = preferences(controller.get());
            Preference themeRow = mine.findPreference("setting_theme_mode_key");
            assertNotNull(themeRow);
            themeRow.performClick();
            themeMode = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ThemeModeActivity.class.getName(), themeMode.getComponent().getClassName());
        try (ActivityController<ThemeModeActivity> controller =
                Robolectric.buildActivity(ThemeModeActivity.class, themeMode).setup()) {
            PreferenceFragmentCompat modes = preferences(controller.get());
            TwoStatePreference dark = modes.findPreference("preference_key_dark_mode");
            // The automatic mode shows the light theme by day.
            ThemeManager.getInstance().setFlag("is_dark", false);
            assertFalse(ThemeManager.getInstance().isDarkMode());
            dark.performClick();
            assertTrue(dark.isChecked());
            assertEquals(1, DraleRiaSettings.getInstance().getInt("phone_theme_display_mode", 0));
            assertTrue(ThemeManager.getInstance().isDarkMode());
        }
    }

    @Test
    public void locationSwitchStaysOffWithoutThePermission() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), DrivingSettingActivity.class);
        try (ActivityController<DrivingSettingActivity> controller =
                Robolectric.buildActivity(DrivingSettingActivity.class, settings).setup()) {
            TwoStatePreference location = preferences(controller.get())
                    .findPreference(controller.get().getString(R.string.mine_setting_fragment_location_switch_key));
            location.performClick();
            // The permission prompt pauses the settings; they show the stored state again on return.
            controller.pause().resume();
            assertFalse(location.isChecked());
        }
    }

    @Test
    public void vdriveEntranceAsksForPermissionsFirst() {
        // Another app's driving page starts the exported entrance by its name.
        Intent entrance = new Intent().setClassName("com.huawei.draleria",
                SuperEntranceForHwVdriveActivity.class.getName());
        Intent manager;
        try (ActivityController<SuperEntranceForHwVdriveActivity> controller =
                Robolectric.buildActivity(SuperEntranceForHwVdriveActivity.class, entrance).setup()) {
            manager = shadowOf(controller.get()).getNextStartedActivity();
            assertTrue(controller.get().isFinishing());
        }
        assertTrue(manager.getBooleanExtra("launch_from_vdrive", false));
        try (ActivityController<ManagerActivity> controller =
                Robolectric.buildActivity(ManagerActivity.class, manager).setup()) {
            Intent target = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(PrePermissionActivity.class.getName(), target.getComponent().getClassName());
            assertTrue(target.getBooleanExtra("launch_from_vdrive", false));
        }
    }

    @Test
    public void permissionStatementLinkOpensThePermissionPurposes() {
        Application app = RuntimeEnvironment.getApplication();
        String statement = app.getString(R.string.title_permission_statement, app.getString(R.string.app_new_name));
        try (ActivityController<PrePermissionActivity> controller = Robolectric.buildActivity(
                PrePermissionActivity.class, new Intent(app, PrePermissionActivity.class)).setup()) {
            TextView declaration = controller.get().findViewById(R.id.declaration);
            Spanned text = (Spanned) declaration.getText();
            int start = text.toString().lastIndexOf(statement);
            ClickableSpan[] links = text.getSpans(start, start + statement.length(), ClickableSpan.class);
            assertEquals(1, links.length);
            links[0].onClick(declaration);
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(PermissionPurposeDialog.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void managerRefusesAPhoneOfAnotherMarket() {
        ShadowSystemProperties.override("ro.config.hw_optb", "0");
        Application app = RuntimeEnvironment.getApplication();
        try (ActivityController<ManagerActivity> controller =
                Robolectric.buildActivity(ManagerActivity.class, new Intent(app, ManagerActivity.class)).setup()) {
            assertTrue(controller.get().isFinishing());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertEquals(app.getString(R.string.string_not_support_draleria), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void clearTaskClosesItsTask() {
        // MobileLifecycleManager's fallback when no top activity can be finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try (ActivityController<ClearTaskActivity> controller =
                Robolectric.buildActivity(ClearTaskActivity.class, intent).setup()) {
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void locationSwitchAsksForTheLocationPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        Intent permission;
        // The driving settings' location switch, turned on without the location permissions.
        try (ActivityController<DrivingSettingActivity> controller = Robolectric.buildActivity(
                DrivingSettingActivity.class, new Intent(app, DrivingSettingActivity.class)).setup()) {
            Preference location = preferences(controller.get())
                    .findPreference(app.getString(R.string.mine_setting_fragment_location_switch_key));
            assertFalse(location.callChangeListener(true));
            ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
            assertEquals(4, request.requestCode);
            permission = request.intent;
        }
        assertEquals(SuperPerUtilActivity.class.getName(), permission.getComponent().getClassName());
        try (ActivityController<SuperPerUtilActivity> controller =
                Robolectric.buildActivity(SuperPerUtilActivity.class, permission).setup()) {
            SuperPerUtilActivity activity = controller.get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(200, asked.requestCode);
            assertEquals(List.of("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
                    Arrays.asList(asked.requestedPermissions));
            // Refused: the caller learns of the refusal.
            activity.onRequestPermissionsResult(200, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertEquals(202, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    private static PreferenceFragmentCompat preferences(androidx.fragment.app.FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.setting_fragment_container);
        return (PreferenceFragmentCompat) fragment;
    }
}
