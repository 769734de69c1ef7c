package com.huawei.draleria.mobile.settings;

import android.os.Bundle;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.SettingMobileActivity;

import settings.fragment.ThemeModeFragment;

/**
 * Settings screen of the theme mode (light, dark or automatic), opened from the drive mode
 * settings.
 */
public class ThemeModeActivity extends SettingMobileActivity {
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_container);
        setTitle(R.string.theme_mode);
        container = findViewById(R.id.setting_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_fragment_container, new ThemeModeFragment())
                    .commit();
        }
        updateLayoutForFold();
    }

    @Override
    protected void updateLayoutForFold() {
        initLayoutForFold(container);
    }
}
