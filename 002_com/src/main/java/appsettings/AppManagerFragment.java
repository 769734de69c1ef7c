/*
 * Builds the settings page that shows one entry for opening app installation, and handles taps on
 * it. When the preferences are created, the screen is built or cleared and refilled with a
 * title-less category holding that entry, and the fragment itself is set as the entry's click
 * listener. A tap on the entry reports the click and then launches the install intent. The view
 * setup only hides the list's vertical scroll bar.
 */
package appsettings;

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

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

import app.ixvafen.AppIxvaFenUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.preference.BasePreferenceFragment;

/**
 * 应用管理界面类
 *
 */
public class AppManagerFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener {
    private static final String TAG = "AppManagerFragment ";

    private PreferenceScreen preferenceScreen;
    private PreferenceEx appManagerPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setupPreferences();
    }

    /**
     * Builds a fresh preference tree each time it runs. The first call creates the screen; later
     * calls empty the same screen before refilling it, so re-creating preferences does not stack
     * duplicate entries.
     */
    private void setupPreferences() {
        Context context = getContext();
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
        } else {
            preferenceScreen.removeAll();
        }

        // 应用管理选项
        appManagerPreference = new PreferenceEx(context, R.layout.preference_widget_first_line_right_arrow, false);
        // This key is what onPreferenceClick compares against, so the two strings must change
        // together.
        appManagerPreference.setKey("appMgrPreference");
        // The title string takes the app name from CommonUtil as its format argument.
        appManagerPreference.setTitle(getString(R.string.preference_app_title, CommonUtil.getAppNameFirst()));
        appManagerPreference.setSummary(getString(R.string.preference_app_summary));
        appManagerPreference.setWidgetLayoutResource(R.layout.preference_widget_first_line_right_arrow);
        appManagerPreference.setOnPreferenceClickListener(this);

        // 创建分组
        PreferenceCategoryEx preferenceCategory = new PreferenceCategoryEx(context);
        preferenceCategory.setLayoutResource(R.layout.preference_category_no_title);
        preferenceCategory.setKey("appMgrPreferenceCategory");
        // The category is attached to the screen before the entry is added to it, and only then is
        // the whole screen installed on the fragment.
        preferenceScreen.addPreference(preferenceCategory);
        preferenceCategory.addPreference(appManagerPreference);
        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 隐藏侧滑条
        if (getListView() != null) {
            getListView().setVerticalScrollBarEnabled(false);
        }
        return view;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A null preference is logged and reported as not handled.
        if (preference == null) {
            DraleRiaLog.warn(TAG, "onPreferenceClick, the preference is null.");
            return false;
        }
        // Only the entry keyed in setupPreferences triggers work: the click is reported first,
        // then the install intent is started through the component helper.
        if ("appMgrPreference".equals(preference.getKey())) {
            BdReporter.reportClickAppDownload();
            Intent intent = AppIxvaFenUtils.getAppInstallIntent();
            ComponentUtils2.startActivitySafely(getContext(), intent);
        }
        // Any non-null preference counts as handled, even one with another key.
        return true;
    }

}
