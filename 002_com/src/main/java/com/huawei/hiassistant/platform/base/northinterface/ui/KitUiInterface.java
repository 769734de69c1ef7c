package com.huawei.hiassistant.platform.base.northinterface.ui;

/**
 * The UI part of the voice kit SDK.
 */
public interface KitUiInterface {
    /**
     * Sets the listener that gets the messages for the UI.
     *
     * @param listener the listener
     */
    void registerUiListener(BaseUiListener listener);
}
