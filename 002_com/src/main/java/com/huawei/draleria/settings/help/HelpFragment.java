package com.huawei.draleria.settings.help;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.huawei.draleria.settings.util.preference.PreferenceCategoryEx;

import app.font.FontScaleUtils;

import app.preference.BasePreferenceFragment;

/**
 * 车机设置帮助界面preference
 *
 */
public class HelpFragment extends BasePreferenceFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded from the resource first, so the added category comes after them.
        addPreferencesFromResource(2132082693);
        FragmentActivity fragmentActivity = getActivity();
        // Without an attached activity, only the preferences from the resource are shown.
        if (fragmentActivity != null) {
            PreferenceCategoryEx categoryEx = new PreferenceCategoryEx(fragmentActivity);
            categoryEx.setLayoutResource(2131558959);
            categoryEx.setKey("pref_category_key_transparent");
            categoryEx.setTitle("");
            getPreferenceScreen().addPreference(categoryEx);
            // A null lookup leaves that preference's layout unchanged.
            Preference prefTileView = findPreference(getString(2131886605));
            if (prefTileView != null) {
                // One layout is used when isFontScaleBelow175 is true and the other otherwise.
                prefTileView.setLayoutResource(FontScaleUtils.isFontScaleBelow175() ? 2131558973
                        : 2131558974);
            }
        }
    }
}
