package com.huawei.draleria.launcher;

import app.util3.DraleRiaLog;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tracks which elements of the car launcher have finished loading, so the launcher knows when its
 * whole first screen is ready.
 */
public class LauncherElementController {
    private static final String TAG = "LauncherElementController ";

    private final Set<LauncherElement> loadedElements = EnumSet.noneOf(LauncherElement.class);

    /**
     * The elements that make up the launcher's first screen.
     */
    public enum LauncherElement {
        ELEMENT_DOCKER,
        ELEMENT_CARD
    }

    /**
     * Record that an element has loaded.
     *
     * @param element the element
     * @return true only on the call that completes the set of elements
     */
    public synchronized boolean onElementLoaded(LauncherElement element) {
        if (element == null || !loadedElements.add(element)) {
            return false;
        }
        DraleRiaLog.info(TAG, "element loaded: " + element);
        return loadedElements.size() == LauncherElement.values().length;
    }

    /**
     * Forget the loaded elements, for the next start of the launcher.
     */
    public synchronized void reset() {
        loadedElements.clear();
    }
}
