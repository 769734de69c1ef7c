/*
 * Gives a preference category the card styling of CardStyleHelper. The helper is set up from the
 * same attributes as the category, a custom layout is installed, and the helper styles the row on
 * every bind.
 */
package com.huawei.draleria.settings.util.preference;

import app.preference.card.CardStyleHelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;
import com.huawei.draleria.R;

/**
 * 类PreferenceCategory的卡片样式实现
 */
public class PreferenceCategoryEx extends PreferenceCategory {
    private CardStyleHelper styleHelper = new CardStyleHelper();

    public PreferenceCategoryEx(Context context) {
        this(context, null);
    }

    /**
     * The default style comes from a themed attribute lookup, falling back to the platform
     * preferenceCategoryStyle when the theme does not resolve it.
     */
    public PreferenceCategoryEx(Context context, AttributeSet attrs) {
        this(
                context,
                attrs,
                TypedArrayUtils.getAttr(
                        context, 2130969418, android.R.attr.preferenceCategoryStyle));
    }

    public PreferenceCategoryEx(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategoryEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The helper is initialized after super, using the same attributes and style values.
        styleHelper.init(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_category_ex_layout_resource);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (holder == null) {
            return;
        }
        super.onBindViewHolder(holder);
        // Passes false as the third argument; PreferenceEx passes its layoutSet flag in that
        // position.
        styleHelper.bind(this, holder, false);
    }
}
