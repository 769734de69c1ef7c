package com.huawei.draleria.mobile.settings;

import android.app.Activity;

/**
 * Handles the settings menu of the phone screens: settings, about and the update check.
 */
public interface ISettingsMenuController {
    /**
     * Always returns a SettingsMenuControllerImpl for the given activity. The activity may be null.
     *
     * @param activity the activity that shows the menu
     * @return the controller
     */
    static ISettingsMenuController create(Activity activity) {
        return new SettingsMenuControllerImpl(activity);
    }

    /**
     * Opens the settings page.
     */
    void startSettingActivity();

    /**
     * Opens the about page.
     */
    void startAboutActivity();

    /**
     * Checks for a new version of the app and prompts in the foreground.
     */
    void checkAppUpdate();

    /**
     * Releases the update callback and the activity.
     */
    void onDestroy();
}
