/*
 * Stand-in for the maker's build information (com.huawei.android.os.BuildEx): the UI SDK level is
 * read from the system property that the platform sets, the device id from the secure settings.
 */
package com.huawei.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

public class BuildEx {
    private BuildEx() {
    }

    /**
     * Returns the unique device id: the device's secure android id.
     *
     * @return the id, or "" when there is no application yet
     */
    public static String getUDID() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return "";
        }
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Version numbers of the maker's UI layer. */
    public static class VERSION {
        /** The UI SDK level (0 when the platform does not set one). */
        public static final int EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);

        private VERSION() {
        }
    }
}
