package com.huawei.draleria.systemui.dock;

import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.systemui.dock.DockState;

/**
 * Interface for monitoring UI.
 *
 */
public interface CarDockBarCallback extends ConfigurationCallbacks {
    /**
     * onDisplay resume callback.
     */
    void onDisplayResume();

    /**
     * Update dock bar icon and layout
     *
     * @param dockState Dock state
     */
    void updateDockBarIcon(DockState dockState);

    /**
     * Update dock bar state
     *
     * @param dockState new dock state
     */
    void updateDockState(DockState dockState);

    /**
     * Update show arrow view
     *
     * @param dockState dock state
     */
    void updateShowArrow(DockState dockState);

    /**
     * Voice slot , draleria show voice ball animation
     *
     * @param voiceState Voice animation state
     */
    void onVoiceStateChange(int voiceState);
}
