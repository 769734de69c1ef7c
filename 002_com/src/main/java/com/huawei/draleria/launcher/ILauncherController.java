package com.huawei.draleria.launcher;

import android.view.View;

/**
 * The launcher view that the car launcher UI shows and releases.
 */
public interface ILauncherController {
    /**
     * The root view of the launcher.
     *
     * @return the root view
     */
    View getRootView();

    /**
     * Release the launcher's components and listeners.
     */
    void destroy();
}
