package com.huawei.agconnect.apms;

/**
 * Told when the app goes to the foreground or the background.
 */
public interface AppStateListener {
    void onForeground(AppStateEvent event);

    void onBackground(AppStateEvent event);
}
