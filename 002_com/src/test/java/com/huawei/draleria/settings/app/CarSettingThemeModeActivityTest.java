package com.huawei.draleria.settings.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The theme mode screen marks the stored mode and a tap on another mode stores it; a tap on the marked one keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSettingThemeModeActivityTest {
    @Test
    public void marksStoredModeAndStoresTappedMode() {
        ThemeConfigManager.getInstance().setThemeDisplayMode(0);
        try (ActivityController<CarSettingThemeModeActivity> controller =
                Robolectric.buildActivity(CarSettingThemeModeActivity.class).setup()) {
            CarSettingThemeModeActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.set_theme_mode_auto_icon).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.set_theme_mode_dark_icon).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.set_theme_mode_light).getVisibility());
            activity.findViewById(R.id.set_theme_mode_auto).performClick();
            assertEquals(0, ThemeConfigManager.getInstance().getThemeDisplayMode());
            activity.findViewById(R.id.set_theme_mode_dark).performClick();
            assertEquals(1, ThemeConfigManager.getInstance().getThemeDisplayMode());
        }
    }
}
