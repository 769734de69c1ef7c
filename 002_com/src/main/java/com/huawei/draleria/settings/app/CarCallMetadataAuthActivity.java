package com.huawei.draleria.settings.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import app.router.UiHelper;

import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.uikit.car.hwswitch.widget.HwSwitch;
import com.huawei.uikit.hwswitch.R;

import app.cardata.share.InCallMetaDataAuthManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * Car-side page with one switch that decides whether call metadata may be sent.
 */
public class CarCallMetadataAuthActivity extends CarSettingBaseActivity
        implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CarCallMetadataAuthActivity ";

    private LinearLayout mAuthLayout = null;

    private HwSwitch mAuthSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558507);
        // initViews assigns actionButton and titleView, which are used right after, so it must run
        // first.
        initViews();

        initTopBar(true);

        titleView.setText(getString(2131886710));
        contentLayout.setOnClickListener(this);
        initAuthSwitch();
    }

    private void initAuthSwitch() {
        mAuthSwitch = findViewById(2131362981);
        // The stored state is loaded before the listener is attached, so this initial setChecked
        // does not write back.
        mAuthSwitch.setChecked(InCallMetaDataAuthManager.getInstance().isCanSendMetadata());

        mAuthSwitch.setOnCheckedChangeListener(this);
        mAuthSwitch.setSwitchMinWidth(getDimenPixelSize(this, 2131167356));
        mAuthSwitch.setTrackDrawable(UiHelper.createSwitchBackground(this));
        mAuthSwitch.setThumbDrawable(
                UiHelper.createBitmapDrawable(
                        this, R.drawable.hwswitch_thumb,
                        getDimenPixelSize(this, 2131167355),
                        getDimenPixelSize(this, 2131167355)));
        // The thumb and the switch height use the same dimension, so the thumb fills the height.
        UiHelper.setSize(mAuthSwitch, 0,
                getDimenPixelSize(this, 2131167355));
        UiHelper.setMargins(mAuthSwitch, 0, 0, getDimenPixelSize(this, 2131167011), 0);
    }

    private void initViews() {
        actionButton = (ImageButton) findViewById(2131362125);
        titleView = (TextView) findViewById(2131362128);
        mAuthLayout = (LinearLayout) findViewById(2131362115);
        // Moving focus right from the back button lands on the auth row.
        actionButton.setNextFocusRightId(2131362115);
        mAuthLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            DraleRiaLog.warn(TAG, "onCheckedChanged buttonView is null");
            return;
        }
        DraleRiaLog.info(TAG, "mAuthSwitch onCheckedChanged : " + isChecked);
        // Both flags always take the same value.
        InCallMetaDataAuthManager.getInstance().setCurrentDeviceAuthorized(isChecked);
        InCallMetaDataAuthManager.getInstance().setCanSendMetadata(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        switch (v.getId()) {
            case 2131362115:
                if (mAuthSwitch != null) {
                    // Toggling the switch here fires onCheckedChanged, which persists the new
                    // state.
                    mAuthSwitch.setChecked(!mAuthSwitch.isChecked());
                }
                break;
            case 2131362126:
                // back to setting main page
                Intent intent = new Intent(this, SettingHomeActivity.class);
                // The extra tells the home page which page the user came from. Finishing
                // afterwards keeps this page off the back stack.
                intent.putExtra("settingsAppIntentFlag",
                        "CarCallMetadataAuthActivity");
                ComponentUtils2.startActivitySafely(this,
                        intent);
                finish();
                break;
            default:
                DraleRiaLog.info(TAG, "invalid click");
                break;
        }
    }

    private int getDimenPixelSize(Context context, @DimenRes int dimenId) {
        return UiHelper.getDimenPixelSize(context, dimenId);
    }
}
