/*
 * Builds the help preference screen from XML. When the fragment has an activity, it appends a
 * transparent, untitled category and chooses the tile preference's layout based on font scale.
 */
package com.huawei.draleria.settings.help;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.huawei.draleria.R;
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
        addPreferencesFromResource(R.xml.help_fragment_preference);
        FragmentActivity fragmentActivity = getActivity();
        // getActivity returns null when the fragment is detached; in that case only the XML
        // preferences are shown.
        if (fragmentActivity != null) {
            PreferenceCategoryEx categoryEx = new PreferenceCategoryEx(fragmentActivity);
            categoryEx.setLayoutResource(R.layout.service_recommend_fragment_layout_resource);
            categoryEx.setKey("pref_category_key_transparent");
            categoryEx.setTitle("");
            // The category is added after the XML entries, so it appears last on the screen.
            getPreferenceScreen().addPreference(categoryEx);
            Preference prefTileView = findPreference(getString(R.string.help_fragment_pref_tile_view));
            if (prefTileView != null) {
                // When isFontScaleBelow175 is true, the first layout is used; otherwise the
                // alternate layout is used. A missing tile preference is simply skipped.
                prefTileView.setLayoutResource(FontScaleUtils.isFontScaleBelow175() ? R.layout.help_fragment_layout_resource
                        : R.layout.help_fragment_layout_resource_2);
            }
        }
    }
}
