/*
 * Screen with a single switch that controls whether in-call metadata may be sent. The switch
 * starts from the current state in InCallMetaDataAuthManager, and each change writes the
 * authorized and can-send flags together. Tapping the row flips the switch, which goes through the
 * same change listener. The header goes back to SettingHomeActivity with an extra naming this
 * screen, then finishes this one.
 */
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

public class CarCallMetadataAuthActivity extends CarSettingBaseActivity
        implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CarCallMetadataAuthActivity ";

    /**
     * The row around the switch; clicking it toggles the switch in onClick.
     */
    private LinearLayout mAuthLayout = null;

    /**
     * Null until initAuthSwitch runs, which is why onClick checks it before toggling.
     */
    private HwSwitch mAuthSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_call_metadata_auth_activity_layout);
        initViews();

        initTopBar(true);

        titleView.setText(getString(R.string.car_call_metadata_auth_activity_string));
        // Clicks on contentLayout and on the auth row both go to onClick, which picks the action
        // by view id.
        contentLayout.setOnClickListener(this);
        initAuthSwitch();
    }

    /**
     * The checked state is loaded from the manager before the listener is attached, so setting the
     * initial value does not write it back. The thumb is a square bitmap drawn from a single
     * dimension, and that same dimension goes to UiHelper.setSize alongside a 0.
     */
    private void initAuthSwitch() {
        mAuthSwitch = findViewById(R.id.car_call_metadata_auth_activity_auth_switch);
        mAuthSwitch.setChecked(InCallMetaDataAuthManager.getInstance().isCanSendMetadata());

        mAuthSwitch.setOnCheckedChangeListener(this);
        mAuthSwitch.setSwitchMinWidth(getDimenPixelSize(this, R.dimen.car_call_metadata_auth_activity_switch_min_width));
        mAuthSwitch.setTrackDrawable(UiHelper.createSwitchBackground(this));
        mAuthSwitch.setThumbDrawable(
                UiHelper.createBitmapDrawable(
                        this, R.drawable.hwswitch_thumb,
                        getDimenPixelSize(this, R.dimen.car_call_auth_switch_thumb_size),
                        getDimenPixelSize(this, R.dimen.car_call_auth_switch_thumb_size)));
        UiHelper.setSize(mAuthSwitch, 0,
                getDimenPixelSize(this, R.dimen.car_call_auth_switch_thumb_size));
        // Only the fourth margin argument gets a value; the other three are 0.
        UiHelper.setMargins(mAuthSwitch, 0, 0, getDimenPixelSize(this, R.dimen.car_call_metadata_auth_activity_margins), 0);
    }

    /**
     * Fills in the inherited header fields and the row; focus moving right from the back button
     * goes to the auth row, for key or rotary navigation.
     */
    private void initViews() {
        actionButton = (ImageButton) findViewById(R.id.header_main_content_back_button);
        titleView = (TextView) findViewById(R.id.header_main_title_textview);
        mAuthLayout = (LinearLayout) findViewById(R.id.car_call_metadata_auth_activity_auth_layout);
        actionButton.setNextFocusRightId(R.id.car_call_metadata_auth_activity_auth_layout);
        mAuthLayout.setOnClickListener(this);
    }

    /**
     * A null button is logged and ignored; otherwise the same value goes to both manager flags, so
     * authorized and can-send always match after a change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            DraleRiaLog.warn(TAG, "onCheckedChanged buttonView is null");
            return;
        }
        DraleRiaLog.info(TAG, "mAuthSwitch onCheckedChanged : " + isChecked);
        InCallMetaDataAuthManager.getInstance().setCurrentDeviceAuthorized(isChecked);
        InCallMetaDataAuthManager.getInstance().setCanSendMetadata(isChecked);
    }

    /**
     * Toggling the switch from the row fires onCheckedChanged, which saves the value; the header
     * case opens the settings home page and then finishes this screen, and any other id is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        switch (v.getId()) {
            case R.id.car_call_metadata_auth_activity_auth_layout:
                if (mAuthSwitch != null) {
                    mAuthSwitch.setChecked(!mAuthSwitch.isChecked());
                }
                break;
            case R.id.header_main_content_layout:
                // back to setting main page
                Intent intent = new Intent(this, SettingHomeActivity.class);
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

    /**
     * Thin wrapper so the sizing calls in initAuthSwitch stay short; the lookup itself is done by
     * UiHelper.
     */
    private int getDimenPixelSize(Context context, @DimenRes int dimenId) {
        return UiHelper.getDimenPixelSize(context, dimenId);
    }
}
