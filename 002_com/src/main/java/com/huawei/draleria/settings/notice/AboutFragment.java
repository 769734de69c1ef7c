/*
 * Builds the help preference list in code: it loads an XML preference resource, clears the screen,
 * then adds one category holding a hotline entry and an experience-improvement entry. Both entries
 * send clicks to onPreferenceClick, which dispatches on the preference key.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.contact.ContactUtil;
import app.preference.BasePreferenceFragment;
import splitscreen.AutoSplitScreenModeManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

/**
 * 应用程序-关于-帮助与反馈
 *
 */
public class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = "AboutFragment ";

    private static final String PREF_KEY_HOT_LINE = "pref_key_hot_line";

    private static final String PREF_KEY_EXPERIENCE_IMPROVEMENT = "pref_key_experience_improvement";

    private PreferenceCategoryEx preferenceCategory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info(TAG, "onCreate");
        addPreferencesFromResource(R.xml.about_fragment_and_preference);
        FragmentActivity activity = getActivity();
        // Without a host activity the method stops after loading the XML, so the XML preferences
        // stay and no entries are added in code.
        if (activity == null) {
            return;
        }
        PreferenceGroup screen = getPreferenceScreen();
        if (screen != null) {
            // Everything loaded from the XML is removed so only the preferences added in code
            // remain.
            screen.removeAll();
        }
        setupPreferences(activity);
    }

    private void setupPreferences(Context context) {
        preferenceCategory = new PreferenceCategoryEx(context);
        preferenceCategory.setKey("help_preference_category");
        // The category is attached to the screen before entries are added to it.
        getPreferenceScreen().addPreference(preferenceCategory);

        addHotLinePref(context);
        addExperienceImprovementPref(context);
    }

    private void addHotLinePref(Context context) {
        Preference hotLinePref = new HotLinePreference(context);
        hotLinePref.setKey(PREF_KEY_HOT_LINE);
        preferenceCategory.addPreference(hotLinePref);
        hotLinePref.setOnPreferenceClickListener(this);
    }

    private void addExperienceImprovementPref(Context context) {
        Preference experiencePref = new PreferenceEx(context, R.layout.preference_entry_simple, true);
        experiencePref.setKey(PREF_KEY_EXPERIENCE_IMPROVEMENT);
        experiencePref.setTitle(getString(R.string.experience_improve_title));
        experiencePref.setWidgetLayoutResource(R.layout.preference_entry_simple);
        preferenceCategory.addPreference(experiencePref);
        experiencePref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(@NonNull Preference preference) {
        if (preference == null) {
            DraleRiaLog.warn(TAG, "onPreferenceClick, the preference is null.");
            return false;
        }
        String key = preference.getKey();
        // Dispatch is by key string; both keys are assigned when the entries are created above.
        switch (key) {
            case PREF_KEY_HOT_LINE:
                // Opens the contacts app with the service number taken from a string resource.
                ContactUtil.openContactAppByNumber(getString(R.string.car_draleria_service_tel));
                break;
            case PREF_KEY_EXPERIENCE_IMPROVEMENT:
                Intent intent = new Intent(getActivity(), ExperienceImprovementActivity.class);
                // The activityTask extra is passed on only when split screen is supported and the
                // host AboutActivity was itself started as a mobile-app task, mirroring how
                // AboutActivity read it.
                if (AutoSplitScreenModeManager.getInstance().isSupportSplit()
                        && getActivity() instanceof AboutActivity
                        && ((AboutActivity) getActivity()).isMobileAppTask()) {
                    intent.putExtra("activityTask", "mobileApp");
                }
                ComponentUtils2.startActivitySafely(getActivity(), intent);
                break;
            default:
                DraleRiaLog.info(TAG, "This key is not defined");
                break;
        }
        // Returns true for every non-null preference, including unknown keys, which are only
        // logged.
        return true;
    }
}
