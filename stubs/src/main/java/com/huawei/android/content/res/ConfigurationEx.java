/*
 * Stand-in for the maker's configuration extension (com.huawei.android.content.res.ConfigurationEx):
 * the simple UI mode and the theme are read from the configuration's UI mode.
 */
package com.huawei.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    /** The simple UI mode is off. */
    public static final int SIMPLEUIMODE_NORMAL = 1;

    private final Configuration configuration;

    public ConfigurationEx(Configuration configuration) {
        this.configuration = configuration;
    }

    /** Returns the simple UI mode: normal, as this platform has no simple mode. */
    public int getSimpleuiMode() {
        return SIMPLEUIMODE_NORMAL;
    }

    /** Returns the theme: the night bits of the UI mode. */
    public int getExtraConfigTheme() {
        return configuration == null ? 0 : configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
