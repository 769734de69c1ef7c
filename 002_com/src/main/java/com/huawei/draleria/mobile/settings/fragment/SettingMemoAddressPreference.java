/*
 * Memo-address row that picks between two layouts with FontScaleUtils.isFontScaleBelow175() at
 * construction.
 */
package com.huawei.draleria.mobile.settings.fragment;

import android.content.Context;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.SimplePreference;

import app.font.FontScaleUtils;

public class SettingMemoAddressPreference extends SimplePreference {
    public SettingMemoAddressPreference(Context context) {
        // Passes null attributes, so the row depends on the layout set next rather than on XML
        // attributes.
        super(context, null);
        setLayoutResource(FontScaleUtils.isFontScaleBelow175() ? R.layout.setting_memo_address_preference_layout_resource : R.layout.setting_memo_address_preference_layout_resource_2);
    }
}
