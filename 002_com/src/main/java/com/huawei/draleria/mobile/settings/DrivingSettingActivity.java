package com.huawei.draleria.mobile.settings;

import android.os.Bundle;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.SettingMobileActivity;
import com.huawei.draleria.mobile.settings.fragment.MineSettingFragment;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;

/**
 * Settings screen of the phone's drive mode. It shows MineSettingFragment and reports its state
 * and back presses to the drive mode context.
 */
public class DrivingSettingActivity extends SettingMobileActivity {
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_container);
        setTitle(R.string.settings);
        container = findViewById(R.id.setting_fragment_container);
        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_fragment_container, new MineSettingFragment())
                    .commit();
        }
        updateLayoutForFold();
        DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.SETTING_STATE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.BACK_PRESSED);
        }
    }

    @Override
    protected void updateLayoutForFold() {
        initLayoutForFold(container);
    }
}
