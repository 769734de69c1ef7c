/*
 * Shows a settings page for map card apps by reusing the general settings layout: the scroll view
 * is hidden and a dedicated layout is inflated into the section container. The only handled click
 * is back, which returns to the settings home screen.
 */
package com.huawei.draleria.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;

import huawei.android.widget.ScrollView;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

public class CarSettingMapCardAppActivity extends CarSettingBaseActivity {

    private static final String TAG = "SettingMapCardAppActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_settings_general);
        initTopBar(true);
        titleView.setText(R.string.gallery_manager);
        contentLayout.setOnClickListener(this);
        ScrollView scrollView = findViewById(R.id.car_double_scroll_view);
        scrollView.setVisibility(View.GONE);
        LinearLayout sectionContainer = findViewById(R.id.car_settings_section);
        sectionContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mapCardAppLayout =
                inflater.inflate(R.layout.activity_car_settings_mapcard_app, sectionContainer, false);
        sectionContainer.addView(mapCardAppLayout);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        int id = v.getId();
        // The intent carries this activity's name under settingsAppIntentFlag, the same extra the
        // sibling settings pages set on their back action.
        if (id == R.id.back_button) {
            Intent intent = new Intent(this, SettingHomeActivity.class);
            intent.putExtra("settingsAppIntentFlag",
                    "CarSettingMapCardAppActivity");
            ComponentUtils2.startActivitySafely(this, intent);
        }
    }
}
