package com.huawei.draleria.mobile.settings.fragment;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

/**
 * One row of the theme mode list. The page checks the row of the current mode; a single-choice row
 * that is already checked stays checked when it is tapped again.
 */
public class ThemeModePreference extends CheckBoxPreference {
    private final boolean isSingleChoice;

    public ThemeModePreference(Context context, boolean isSingleChoice) {
        super(context);
        this.isSingleChoice = isSingleChoice;
    }

    @Override
    protected void onClick() {
        if (isSingleChoice && isChecked()) {
            return;
        }
        super.onClick();
    }
}
