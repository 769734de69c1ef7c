/*
 * Callbacks a drive mode implements: car connection, back presses, view clicks, window and
 * screen-height changes, and setup via init and launch.
 */
package com.huawei.draleria.mobile.split.drivestate;

import android.view.View;

public interface IDriveMode {
    void connectedToCar();

    void handleBackPressed();

    void handleCommonClick(View view);

    void handleHomeClick(View view);

    void handleMapClick(View view);

    void handleMediaClick(View view);

    void handleScreenHeightChange();

    void handleWindowChange();

    void init();

    void launch();
}
