package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.settings.DrivingSettingActivity;
import com.huawei.draleria.mobile.settings.ThemeModeActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

import drivemode2.DriveModeContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone screens that the drive mode and its helpers open, each from the intent that its starter sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MobileEntryScreensTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void drivingSettingsListTheSettingsAndOpenTheThemeMode() {
        Application app = RuntimeEnvironment.getApplication();
        // The drive mode's settings state launches the settings screen.
        DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.SETTING_STATE);
        DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.LAUNCH);
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(DrivingSettingActivity.class.getName(), settings.getComponent().getClassName());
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
            dark.performClick();
            assertTrue(dark.isChecked());
            assertEquals(1, DraleRiaSettings.getInstance().getInt("phone_theme_display_mode", 0));
        }
    }

    private static PreferenceFragmentCompat preferences(androidx.fragment.app.FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.setting_fragment_container);
        return (PreferenceFragmentCompat) fragment;
    }
}
