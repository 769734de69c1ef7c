package com.huawei.draleria.settings.notice;

import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

/**
 * The smart voice page of the phone's settings: the voice improvement plan's switch (VoiceFragment).
 */
public class VoiceImproveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_container);
        setTitle(R.string.car_smart_voice_title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_fragment_container, new VoiceFragment())
                .commit();
    }
}
