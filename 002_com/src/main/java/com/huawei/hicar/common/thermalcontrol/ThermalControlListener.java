package com.huawei.hicar.common.thermalcontrol;

/**
 * Interface used for thermal control callback.
 *
 */
public interface ThermalControlListener {
    /**
     * Control logic
     */
    void onControl();

    /**
     * Whether need to recover logic
     *
     * @return isNeedRecover
     */
    default boolean isNeedRecover() {
        // Listeners that do not override this report that no recovery is needed.
        return false;
    }

    /**
     * recover logic
     */
    default void onRecover() {}

    /**
     * Get the tag to distinguish which module the callback is used for.
     *
     * @return string tag
     */
    String getTag();
}
