package com.huawei.draleria.mobile.settings;

import android.os.Bundle;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.SettingMobileActivity;
import com.huawei.draleria.mobile.settings.fragment.ServiceRecommendFragment;

/**
 * Settings screen of the recommended services, opened from the drive mode settings.
 */
public class ServiceRecommendActivity extends SettingMobileActivity {
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_container);
        setTitle(R.string.service_recommend_info);
        container = findViewById(R.id.setting_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_fragment_container, new ServiceRecommendFragment())
                    .commit();
        }
        updateLayoutForFold();
    }

    @Override
    protected void updateLayoutForFold() {
        initLayoutForFold(container);
    }
}
