package com.huawei.perception.reasoning;

import android.content.Context;
import android.view.Display;

/**
 * Holds what the host hands the perception engine at init: the application context that the engine's parts read,
 * the phone's main display and the context of the second (car) screen.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile Context appContext;

    private volatile Display mainDisplay;

    private volatile Context varContext;

    private ConfigManager() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context of the given context.
     *
     * @param context the host's context
     */
    public void setAppContext(Context context) {
        appContext = context.getApplicationContext();
        PerceptionLog.info(TAG, "app context set");
    }

    /**
     * the application context set by setAppContext
     *
     * @return the context, or null before init
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the main display and the second screen's context.
     *
     * @param mainDisplay the phone's main display
     * @param varContext the context of the second screen
     */
    public void setDisplays(Display mainDisplay, Context varContext) {
        this.mainDisplay = mainDisplay;
        this.varContext = varContext;
    }

    /**
     * the phone's main display set by setDisplays
     *
     * @return the display, or null before init
     */
    public Display getMainDisplay() {
        return mainDisplay;
    }
}
