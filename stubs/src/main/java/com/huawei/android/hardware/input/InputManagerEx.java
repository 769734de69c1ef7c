/*
 * Stand-in for the maker's input helpers (com.huawei.android.hardware.input.InputManagerEx).
 */
package com.huawei.android.hardware.input;

import android.hardware.input.InputManager;
import android.view.InputEvent;

public class InputManagerEx {
    private InputManagerEx() {
    }

    /** Injects the input event through the input manager. */
    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        InputManager manager = inputManager != null ? inputManager : InputManager.getInstance();
        return event != null && manager.injectInputEvent(event, mode);
    }
}
