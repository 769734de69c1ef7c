/*
 * Shows one help detail page, chosen by the "help_key" intent extra. onCreate sets up the layout
 * and the toolbar action bar, then showHelpContent fills two text views and the title for that
 * key. When the key is empty or not recognised, the activity finishes instead of showing a blank
 * page.
 */
package com.huawei.draleria.settings.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

import app.util3.IntentWrapperUtils;

import app.util4.NetworkNameUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * 场景帮助详情activity
 *
 */
public class DetailActivity extends BaseActivity {
    /**
     * Returns true only for the two known keys, after both texts and the title are set; for any
     * other key it returns false and changes nothing. The key must not be null, which onCreate
     * ensures by checking it first.
     */
    private boolean showHelpContent(String key) {
        String actionTitle;
        switch (key) {
            case "pref_key_help_voice_open_app_rules":
                actionTitle = getString(R.string.detail_activity_action_title_2);
                // The first text view gets a string formatted with 1 and the second with 2. The
                // Wi-Fi name replacement is applied only to the first text.
                String helpStep = getResources().getString(
                    R.string.detail_activity_string_5, 1);
                helpStep = NetworkNameUtils.replaceWifiName(helpStep);
                ((TextView) findViewById(R.id.detail_activity_text)).setText(helpStep);
                String helpDetail = getResources().getString(
                    R.string.detail_activity_string_6, 2);
                ((TextView) findViewById(R.id.detail_activity_text_2)).setText(helpDetail);
                break;
            case "pref_key_help_voice_navi_unavailable":
                actionTitle = getString(R.string.detail_activity_action_title);
                // helpStep and helpDetail are declared in the previous case; Java keeps them in
                // scope here, and this case assigns them before using them.
                helpStep = getResources().getString(
                        R.string.detail_activity_string_3, 1);
                helpStep = NetworkNameUtils.replaceWifiName(helpStep);
                ((TextView) findViewById(R.id.detail_activity_text)).setText(helpStep);
                String appName = CommonUtil.getAppNewName();
                // The feature check picks which string is inserted between the two occurrences of
                // the app name in the detail text.
                int resId = CommonUtil.isSettingsFeatureSupported(this)
                    ? R.string.detail_activity_string_2 : R.string.detail_activity_string;
                helpDetail = getResources().getString(
                        R.string.detail_activity_string_4, 2, appName,
                        getResources().getString(resId), appName);
                ((TextView) findViewById(R.id.detail_activity_text_2)).setText(helpDetail);
                break;
            default:
                return false;
        }
        // Reached only after a recognised case, because the default branch returns early.
        getActionBar().setTitle(actionTitle);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity_layout);
        setActionBar((Toolbar) findViewById(R.id.base_activity_toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String key = IntentWrapperUtils.getStringExtra(getIntent(), "help_key");
        // An empty key and an unrecognised key both end the activity right away.
        if (TextUtils.isEmpty(key)) {
            finish();
        } else if (!showHelpContent(key)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }
}
