/*
 * Stand-in for the maker's fold screen manager (com.huawei.android.fsm.HwFoldScreenManagerEx). The
 * device is foldable when the system property "ro.config.hw_fold_disp" is set; the fold state and
 * display mode are kept here and the listeners are told of each change.
 */
package com.huawei.android.fsm;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class HwFoldScreenManagerEx {
    /** Unknown fold state. */
    public static final int FOLD_STATE_UNKNOWN = 0;

    private static final Map<FoldableStateListener, Integer> STATE_LISTENERS = new ConcurrentHashMap<>();
    private static final Set<FoldDisplayModeListener> MODE_LISTENERS = new CopyOnWriteArraySet<>();
    private static volatile int sFoldableState = FOLD_STATE_UNKNOWN;
    private static volatile int sDisplayMode = 0;

    /** Tells whether the device folds. */
    public static boolean isFoldable() {
        return !com.huawei.android.os.SystemPropertiesEx.get("ro.config.hw_fold_disp", "").isEmpty();
    }

    /** Returns the fold state: 1 expanded, 2 folded, 3 half folded, 0 unknown. */
    public static int getFoldableState() {
        return sFoldableState;
    }

    /** Returns the display mode: 1 full, 2 main, 3 sub, 4 coordination, 0 unknown. */
    public static int getDisplayMode() {
        return sDisplayMode;
    }

    /** Registers the listener for fold state changes of the type. */
    public static boolean registerFoldableState(FoldableStateListener listener, int type) {
        if (listener == null) {
            return false;
        }
        STATE_LISTENERS.put(listener, type);
        return true;
    }

    /** Unregisters the listener. */
    public static boolean unregisterFoldableState(FoldableStateListener listener) {
        return listener != null && STATE_LISTENERS.remove(listener) != null;
    }

    /** Registers the listener for display mode changes. */
    public static boolean registerFoldDisplayMode(FoldDisplayModeListener listener) {
        return listener != null && MODE_LISTENERS.add(listener);
    }

    /** Unregisters the listener. */
    public static boolean unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        return listener != null && MODE_LISTENERS.remove(listener);
    }

    /** Sets the fold state, as the hinge sensor does, and tells the listeners. */
    public static void setFoldableState(int state) {
        sFoldableState = state;
        Bundle bundle = new Bundle();
        bundle.putInt("fold_state", state);
        for (FoldableStateListener listener : STATE_LISTENERS.keySet()) {
            listener.onStateChange(new Bundle(bundle));
            listener.onFoldableStateChanged(new Bundle(bundle));
        }
    }

    /** Sets the display mode and tells the listeners. */
    public static void setDisplayMode(int mode) {
        sDisplayMode = mode;
        for (FoldDisplayModeListener listener : MODE_LISTENERS) {
            listener.onScreenDisplayModeChange(mode);
        }
    }

    /** Listener of fold state changes; the new state is under "fold_state". */
    public interface FoldableStateListener {
        /**
         * Called when the fold state changes.
         *
         * @param bundle the state
         */
        default void onStateChange(Bundle bundle) {
        }

        /**
         * Called when the fold state changes.
         *
         * @param bundle the state
         */
        default void onFoldableStateChanged(Bundle bundle) {
        }
    }

    /** Listener of display mode changes. */
    public interface FoldDisplayModeListener {
        /**
         * Called when the display mode changes.
         *
         * @param displayMode the new mode
         */
        void onScreenDisplayModeChange(int displayMode);
    }
}
