/*
 * Builds a one-entry settings screen whose single row, titled with the product name, opens another
 * activity when tapped. onCreatePreferences calls initPreferences, which builds or reuses the
 * preference screen, hangs one category holding one clickable entry on it and installs it.
 * onPreferenceClick then matches the tapped entry by its key, reports an exit point and starts the
 * intent from DockIntents. The key set in initPreferences and the key checked on click must stay
 * equal, or taps do nothing.
 */
package com.huawei.hicar.settings.car.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.huawei.hicar.R;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.settings.BaseFragment;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.hicar.systemui.dock.util.DockIntents;
import com.huawei.hicar.common.CommonUtil;

public class AppManagerFragment extends BaseFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = "AppManagerFragment ";

    // 应用管理点击的Preference
    private PreferenceEx appPreference;
    private PreferenceScreen screen;

    private void initPreferences() {
        Context context = getContext();
        // A screen kept from an earlier call is emptied rather than recreated, so running this
        // again does not stack duplicate categories on it.
        if (screen == null) {
            screen = getPreferenceManager().createPreferenceScreen(context);
        } else {
            screen.removeAll();
        }

        appPreference = new PreferenceEx(context, R.layout.preference_enter_app_manager, false);
        appPreference.setKey("appMgrPreference");
        appPreference.setTitle(getString(R.string.settings_application_manager, CommonUtil.getProductName()));
        appPreference.setSummary(getString(R.string.settings_app_mgr_back_draleria, CommonUtil.getProductName()));
        appPreference.setWidgetLayoutResource(R.layout.preference_enter_app_manager);
        appPreference.setOnPreferenceClickListener(this);
        PreferenceCategoryEx category = new PreferenceCategoryEx(context);
        category.setLayoutResource(R.layout.preference_category_enter_app_manager);
        category.setKey("appMgrPreferenceCategory");
        // The category is added to the screen before the entry goes into it, so the category is
        // already attached to the preference manager when the entry joins.
        screen.addPreference(category);
        category.addPreference(appPreference);
        setPreferenceScreen(screen);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initPreferences();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The list view may be absent, so the scrollbar is hidden only when the list exists.
        if (getListView() != null) {
            getListView().setVerticalScrollBarEnabled(false);
        }

        return layout;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            DraleRiaLog.d(TAG, "onPreferenceClick, the preference is null.");
            return false;
        }

        String pref = preference.getKey();
        if ("appMgrPreference".equals(pref)) {
            BdReporter.reportExitPoint();
            Intent intent = DockIntents.createIntent();
            ActivityStarter.startActivity(getContext(), intent);
        }
        // Any non-null preference counts as handled, even one whose key matches nothing.
        return true;
    }
}
