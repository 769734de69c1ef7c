/*
 * Address settings screen that shows the saved home and company address names and hands editing
 * over to the voice assistant. initViews reads each address by key from VoiceCapabilityProxy as
 * JSON and parses it into ProfileAddress. When the name is missing or empty, the row shows a "not
 * set" string instead. Clicking a row opens the voice mask if it isn't already showing and sends a
 * fixed phrase for that address to sendTextToThinking.
 */
package com.huawei.draleria.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.GsonWrapperUtils;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;

import proxy.VoiceCapabilityProxy;

/**
 * 地址设置页
 */
public class SetAddressActivity extends CarSettingBaseActivity {
    /**
     * Keys passed to querySaveAddress to pick which saved address to read.
     */
    private static final String HOME_ADDRESS = "homeAddress";

    private static final String COMPANY_ADDRESS = "companyAddress";

    private LinearLayout homeAddressLayout;

    private LinearLayout companyAddressLayout;

    private TextView homeAddressText;

    private TextView companyAddressText;

    private void initViews() {
        // home address
        homeAddressLayout = findViewById(R.id.home_control);
        // Gives the row a knob focus outline.
        CarKnobUtils.applyFocusedOutline(homeAddressLayout);
        homeAddressLayout.setOnClickListener(this);
        homeAddressText = findViewById(R.id.home_address);
        showAddress(HOME_ADDRESS, homeAddressText);

        // company address
        companyAddressLayout = findViewById(R.id.company_control);
        CarKnobUtils.applyFocusedOutline(companyAddressLayout);
        // Knob focus moves right from home to company and left back again.
        homeAddressLayout.setNextFocusRightId(R.id.company_control);
        companyAddressLayout.setNextFocusLeftId(R.id.home_control);
        companyAddressLayout.setOnClickListener(this);
        companyAddressText = findViewById(R.id.company_address);
        showAddress(COMPANY_ADDRESS, companyAddressText);
    }

    private void openAddressSearch(String content) {
        // Avoids a second showVoiceMask call while the mask is already up.
        if (!VoiceCapabilityProxy.getInstance().getMaskIsShowing()) {
            VoiceCapabilityProxy.getInstance().showVoiceMask();
        }
        // The text sent is a fixed phrase from resources, not the stored address; this screen does
        // not refresh the shown names afterward.
        VoiceCapabilityProxy.getInstance().sendTextToThinking(content, true);
    }

    private void showAddress(String key, TextView text) {
        // orElse(null) covers both a parse failure and an empty result, leaving address null.
        ProfileAddress address = GsonWrapperUtils.fromJsonString(
                VoiceCapabilityProxy.getInstance().querySaveAddress(key, CommonWrapperUtil.isHiVoiceAvailable()),
                ProfileAddress.class).orElse(null);
        // Example: no stored entry, or JSON without a name, gives an empty name, and the row shows
        // the "not set" string.
        String addressName = address != null ? address.getName() : "";
        if (TextUtils.isEmpty(addressName)) {
            text.setText(getString(R.string.speech_no_set));
        } else {
            text.setText(addressName);
        }
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        switch (view.getId()) {
            case R.id.home_control:
                openAddressSearch(getString(R.string.address_home_sound));
                break;
            case R.id.company_control:
                openAddressSearch(getString(R.string.address_company_sound));
                break;
            case R.id.car_setting_title_back_btn:
                Intent intent = new Intent(this, SettingHomeActivity.class);
                intent.putExtra("settingsAppIntentFlag", "SetAddressActivity");
                ComponentUtils2.startActivitySafely(this, intent);
                break;
            // Arrow icons forward their click to the view three levels up, so tapping an arrow
            // acts like tapping its row. The walk stops if the parent or grandparent is missing.
            case R.id.home_arrow:
            case R.id.company_arrow:
                if (view.getParent() == null || view.getParent().getParent() == null) {
                    break;
                }
                ViewParent linker = view.getParent().getParent().getParent();
                // The third ancestor may be a ViewParent that is not a View, and then nothing is
                // clicked.
                if (linker instanceof View) {
                    ((View) linker).performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initViews looks up its views.
        setContentView(R.layout.activity_set_address);
        initViews();
        initTopBar(true);
        titleView.setText(R.string.short_cut_address);
        contentLayout.setOnClickListener(this);
    }
}
