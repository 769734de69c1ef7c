/*
 * Fills a preference screen from XML, appends an untitled category with its own layout, and wires
 * the statement switch. The switch starts from the value stored in SettingsHelper, on by default,
 * and reports its changes to this fragment.
 */
package com.huawei.draleria.mobile.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;

import app.mobile.SettingsHelper;

import app.util3.DraleRiaLog;

import app.preference.BasePreferenceFragment;

/**
 * Settings page for service recommendations; its statement switch writes to StatementManager and
 * also mirrors its state to SettingsHelper.
 */
public class ServiceRecommendFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Empty until onCreate reads the resource. If there is no activity it stays empty, and no
     * switch is wired.
     */
    private String statementKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML rows are added before the activity check, so they appear even when the rest of
        // setup is skipped.
        addPreferencesFromResource(R.xml.service_recommend_fragment_preference);
        Context context = getActivity();
        if (context == null) {
            return;
        }
        this.statementKey = context.getString(R.string.service_recommend_fragment_statement_key);
        // The category is added after the XML rows, so it appears below them.
        PreferenceCategory category = new PreferenceCategory(context);
        category.setLayoutResource(R.layout.service_recommend_fragment_layout_resource);
        category.setKey("pref_category_key_transparent");
        category.setTitle("");
        getPreferenceScreen().addPreference(category);
        initStatementSwitch(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            DraleRiaLog.warn("ServiceRecommendFragment ", "view is null");
            return;
        }
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // A non-Boolean value is refused, and nothing is stored.
        if (preference == null || value == null || !(value instanceof Boolean)) {
            return false;
        }
        boolean isOn = ((Boolean) value).booleanValue();
        String key = preference.getKey();
        // The statement switch records agreement through StatementManager and mirrors the state to
        // SettingsHelper, from which the switch is initialised.
        if (TextUtils.equals(this.statementKey, key)) {
            StatementManager.getInstance().setSmartMobilityAgreed(isOn);
            SettingsHelper.putBoolean(key, isOn);
            return true;
        }
        // Any other key is only stored in SettingsHelper.
        SettingsHelper.putBoolean(key, isOn);
        return true;
    }

    private void initStatementSwitch(Context context) {
        Preference preference = findPreference(context.getString(R.string.service_recommend_fragment_statement_key));
        // A missing row, or a row of another type, keeps its XML state and gets no change
        // listener.
        if (!(preference instanceof SwitchPreferenceEx)) {
            return;
        }
        // With nothing stored, the switch starts checked because the default is true.
        if (this.statementKey.equals(((SwitchPreferenceEx) preference).getKey())) {
            ((SwitchPreferenceEx) preference).disableDivider();
            ((SwitchPreferenceEx) preference).setChecked(SettingsHelper.getBoolean(this.statementKey, true));
            ((SwitchPreferenceEx) preference).setOnPreferenceChangeListener(this);
        }
    }
}
