/*
 * Lets the user choose between a floating and a fixed navigation dock. updateModeViews reads the
 * dock_visibility_status setting and styles the two mode tiles, highlighting the selected one.
 * Clicking the unselected tile calls switchDockMode, which writes the new mode for the connected
 * device, reports it, refreshes the tiles and, when the mode differs from the one seen at
 * creation, shows a reconnect dialog. The dialog is keyed by a name that onDestroy uses to remove
 * it.
 */
package com.huawei.draleria.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.devices.DeviceInfoManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class CarSettingNavigationBarActivity extends CarSettingBaseActivity {
    private static final String TAG = "CarSettingNavigationBarModeActivity ";

    private LinearLayout mFloatModeLayout = null;

    private LinearLayout mFixedModeLayout = null;

    private ImageView mFloatModeIcon = null;

    private ImageView mFixedModeIcon = null;

    private TextView mFloatModeText;

    private TextView mFixedModeText;

    /**
     * Dock mode at creation, 0 for floating and 1 for fixed, taken from DockSizeManager; used only
     * to decide whether a switch needs the reconnect dialog.
     */
    private int mOriginDockMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_settings_navigation_bar);
        // Views are looked up before initTopBar runs and before updateModeViews styles them, so
        // updateModeViews can rely on every mode view being set.
        initViews();
        initTopBar(true);
        titleView.setText(getString(R.string.navigation_bar_setting_title));
        contentLayout.setOnClickListener(this);
        updateModeViews();
        mOriginDockMode = DockSizeManager.getInstance().isFloatDock() ? 0 : 1;
    }

    private void initViews() {
        actionButton = findViewById(R.id.header_main_content_back_button);
        titleView = findViewById(R.id.title_text_view);

        mFloatModeLayout = findViewById(R.id.float_mode);
        mFloatModeIcon = findViewById(R.id.setting_float_icon);
        mFloatModeText = findViewById(R.id.setting_float_text);

        mFixedModeLayout = findViewById(R.id.fixed_mode);
        mFixedModeIcon = findViewById(R.id.setting_fixed_icon);
        mFixedModeText = findViewById(R.id.setting_fixed_text);

        // Moving right from the back button goes straight to the floating mode tile.
        actionButton.setNextFocusRightId(R.id.float_mode);
        mFloatModeLayout.setOnClickListener(this);
        mFloatModeIcon.setOnClickListener(this);
        mFixedModeLayout.setOnClickListener(this);
        mFixedModeIcon.setOnClickListener(this);

        CarKnobUtils.applyCustomFocusDrawable(this, mFloatModeLayout,
                getResources().getDimensionPixelSize(R.dimen.car_corner_radius_mediums), false, false);
        CarKnobUtils.applyCustomFocusDrawable(this, mFixedModeLayout,
                getResources().getDimensionPixelSize(R.dimen.car_corner_radius_mediums), false, false);
    }

    private void updateModeViews() {
        // A missing setting counts as floating mode because the default passed is false.
        boolean isFixedMode =
                CommonUtil.isSettingItemSwitchOpen("dock_visibility_status", false);

        // Exactly one check icon is visible at a time; onClick uses that visibility to tell which
        // mode is already active.
        mFloatModeIcon.setVisibility(isFixedMode ? View.GONE : View.VISIBLE);
        mFixedModeIcon.setVisibility(isFixedMode ? View.VISIBLE : View.GONE);

        // The selected tile gets the stroked background and the other the disabled background; the
        // text colors swap the same way.
        mFloatModeLayout.setBackground(AppCompatResources.getDrawable(this,
                isFixedMode ? R.drawable.shape_rect_rounded_small_no_stroke_disable : R.drawable.shape_rect_rounded_mediums_stroke_complex));
        mFloatModeText.setTextColor(
                getColor(isFixedMode ? R.color.emui_color_text_primary : R.color.emui_color_secondary));
        mFixedModeLayout.setBackground(AppCompatResources.getDrawable(this,
                isFixedMode ? R.drawable.shape_rect_rounded_mediums_stroke_complex : R.drawable.shape_rect_rounded_small_no_stroke_disable));
        mFixedModeText.setTextColor(
                getColor(isFixedMode ? R.color.emui_color_secondary : R.color.emui_color_text_primary));
    }

    /**
     * The argument is the mode number written as the setting value, 0 for floating and 1 for
     * fixed. Without a connected device with details nothing is written or refreshed.
     */
    private void switchDockMode(int isChecked) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || deviceInfo.getDetails() == null) {
            DraleRiaLog.warn(TAG, "invalid device info");
            return;
        }
        // Compared with the mode at creation, not the previous click: switching to fixed and back
        // to floating shows the dialog once, then not again.
        if (mOriginDockMode != isChecked) {
            showReconnectDialog();
        }
        DraleRiaLog.info(TAG, "doSwitchOperation isChecked = " + isChecked);
        BdReporter.reportSettingStateByModelId("dockMode", String.valueOf(isChecked),
                ConnectionManager.getInstance().getCarDisplayName());
        // The value is stored per device under the hashed device id with the same key
        // updateModeViews reads.
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                "dock_visibility_status", String.valueOf(isChecked));
        updateModeViews();
    }

    private void showReconnectDialog() {
        Bundle args = new Bundle();
        // The dialog has no title, one text, one confirm button label and an image; its key
        // reconnectSwitchSuccess is what onDestroy removes.
        args.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        args.putString("draleria.media.bundle.DIALOG_CONTENT", getString(R.string.car_reconnect_exit_dock_mode));
        args.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT", getString(R.string.car_ok));
        args.putInt("draleria.media.bundle.DIALOG_IMAGE_INFO", R.drawable.pic_navigation);
        DialogWindowManager.getInstance().showViewWithBundle("reconnectSwitchSuccess",
                args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogWindowManager.getInstance()
                .removeView("reconnectSwitchSuccess");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                Intent intent = new Intent(this, SettingHomeActivity.class);
                intent.putExtra("settingsAppIntentFlag",
                        "CarSettingNavigationBarModeActivity");
                ComponentUtils2.startActivitySafely(this, intent);
                break;
            case R.id.setting_float_icon:
            case R.id.float_mode:
                // Clicking the tile or icon of the mode that is already active does nothing, so
                // switchDockMode runs only on a real change.
                if (mFloatModeIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                DraleRiaLog.info(TAG, "change mode to float");
                switchDockMode(0);
                break;
            case R.id.setting_fixed_icon:
            case R.id.fixed_mode:
                if (mFixedModeIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                DraleRiaLog.info(TAG, "change mode to fixed");
                switchDockMode(1);
                break;
            default:
                break;
        }
    }
}
