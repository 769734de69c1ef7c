package com.huawei.draleria.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.app.view.AiVoiceItemView;
import com.huawei.draleria.settings.notice.LorveDorActivity;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import proxy.DeviceAiProxy;

/**
 * Voice assistant settings on the car screen: a row for free wake-up that shows whether it is on and opens
 * its settings. Back closes the screen.
 */
public class CarSettingAiVoiceActivity extends CarSettingBaseActivity implements DeviceAiStateListener {
    private static final String TAG = "CarSettingAiVoiceActivity ";

    private AiVoiceItemView lorveDorItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(true);
        contentLayout.setOnClickListener(this);
        LinearLayout itemContainer = new LinearLayout(this);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        lorveDorItem = new AiVoiceItemView(this);
        lorveDorItem.setTitleTextRes(R.string.free_wake_up_settings_title);
        lorveDorItem.setContentTextRes(R.string.ai_mobility_voice_style_summary);
        lorveDorItem.setOnItemClickListener(view -> openLorveDorSettings());
        itemContainer.addView(lorveDorItem);
        // Below the top bar, in the base layout's column, rather than over it in the window's content frame.
        ((ViewGroup) findViewById(R.id.header_main_layout).getParent()).addView(itemContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DeviceAiProxy.getInstance().registerStateListener(this);
        onCheckedConfirm(DeviceAiProxy.getInstance().isAgreeLorveDorOnCar());
    }

    private void openLorveDorSettings() {
        DraleRiaLog.info(TAG, "open free wake up settings");
        ComponentUtils2.startActivitySafely(this, new Intent(this, LorveDorActivity.class));
    }

    @Override
    public void onDeviceAiOn() {
        onCheckedConfirm(DeviceAiProxy.getInstance().isAgreeLorveDorOnCar());
    }

    @Override
    public void onDeviceAiOff() {
        onCheckedConfirm(false);
    }

    @Override
    public void onCheckedConfirm(boolean isAgreeLorveDor) {
        runOnUiThread(() -> lorveDorItem.setRightTextRes(
                isAgreeLorveDor ? R.string.free_wake_up_on : R.string.free_wake_up_off));
    }

    @Override
    protected void onDestroy() {
        DeviceAiProxy.getInstance().unregisterStateListener(this);
        super.onDestroy();
    }
}
