/*
 * Contract for a launcher component identified by an int type, with an init, update and destroy
 * lifecycle and an exposed view and indicator.
 */
package com.huawei.draleria.launcher.launchercomponent;

import android.view.View;

import com.huawei.draleria.launcher.views.LauncherIndicator;

public interface ILauncherComponent {
    /**
     * getType
     */
    int getType();

    /**
     * init
     */
    void init();

    /**
     * update
     */
    void update();

    /**
     * destroy
     */
    void destroy();

    /**
     * getIndicator
     */
    LauncherIndicator getIndicator();

    /**
     * get View
     */
    View getView();
}
