/*
 * Keeps a process-wide list of listeners and fans out four kinds of change to them: local, phone
 * theme, UI mode and layout direction. Listeners can register and unregister at any time. Each
 * notify method calls the matching hook on every registered listener, in registration order.
 */
package com.huawei.draleria.common;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationStatusManager {
    /**
     * The notify loops walk a snapshot of this list, so a listener that registers or unregisters
     * during a notification does not break the loop. The change only takes effect from the next
     * notification.
     */
    private CopyOnWriteArrayList<ConfigurationCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private static final ConfigurationStatusManager INSTANCE = new ConfigurationStatusManager();

    public static synchronized ConfigurationStatusManager getInstance() {
        return INSTANCE;
    }

    private ConfigurationStatusManager() {
    }

    public void notifyLocalChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onLocalChanged();
        }
    }

    public void notifyPhoneThemeChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onPhoneThemeChanged();
        }
    }

    public void notifyUiModeChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onUiModeChanged();
        }
    }

    public void notifyLayoutDirectionChanged(int layoutDirection) {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onLayoutDirectionChanged(layoutDirection);
        }
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void registerCallback(ConfigurationCallbacks callback) {
        // Null and already-registered listeners (compared by equals) are ignored, so registering
        // the same listener twice still gives one call per notification.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(ConfigurationCallbacks callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Every hook defaults to doing nothing, so an implementer overrides only the changes it needs.
     */
    public interface ConfigurationCallbacks {
        default void onLocalChanged() {
        }

        default void onPhoneThemeChanged() {
        }

        default void onUiModeChanged() {
        }

        default void onLayoutDirectionChanged(int layoutDirection) {
        }
    }
}
