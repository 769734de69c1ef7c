/*
 * Singleton that turns screen-on, screen-off and user-present broadcasts into calls on registered
 * listeners. The first addListener registers one receiver on the stored context, and the
 * registered flag keeps later adds from registering again; removeListener unregisters it once the
 * list is empty. Listeners are kept once each, by reference, in a copy-on-write list so the
 * receiver can iterate while listeners come and go. A new listener can also be told the current
 * interactive state at once.
 */
package com.huawei.draleria.mobile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneScreenMonitor {
    private static final String TAG = "PhoneScreenMonitor ";

    /**
     * Each callback has an empty default, so an implementer overrides only the events it needs.
     */
    public interface ScreenStateListener {
        default void onScreenOn() {}
        default void onUserPresent() {}
        default void onScreenOff() {}
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no context or no action are dropped; each matched action is
            // delivered to every non-null listener in list order.
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            String broadcastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(broadcastAction)) {
                for (ScreenStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onScreenOn();
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(broadcastAction)) {
                for (ScreenStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onScreenOff();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(broadcastAction)) {
                for (ScreenStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onUserPresent();
                    }
                }
            }
        }
    }
    private static PhoneScreenMonitor instance = null;
    private Context context;
    private ScreenReceiver receiver;
    /**
     * Iteration works on a snapshot, so a listener that removes itself during a callback does not
     * cause a ConcurrentModificationException.
     */
    private List<ScreenStateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered = false;
    private PhoneScreenMonitor(@NonNull Context context) {
        this.context = context;
        this.receiver = new ScreenReceiver();
    }

    /**
     * Synchronized lazy creation; the first call fixes the context taken from
     * CarApplication.getAppContext().
     */
    public static synchronized PhoneScreenMonitor getInstance() {
        if (instance == null) {
            instance = new PhoneScreenMonitor(CarApplication.getAppContext());
        }
        return instance;
    }

    private void addListenerIfAbsent(ScreenStateListener screenListener) {
        for (ScreenStateListener listener : listeners) {
            // Duplicates are found by reference, while removeListener removes by equals.
            if (screenListener == listener) {
                DraleRiaLog.debug(TAG, "add a listener alreay exist!");
                return;
            }
        }
        listeners.add(screenListener);
    }

    @MainThread
    public void addListener(ScreenStateListener listener) {
        addListenerWithState(listener, true);
    }

    @MainThread
    public void addListenerWithState(ScreenStateListener listener, boolean notifyState) {
        if (listener != null) {
            addListenerIfAbsent(listener);
        }

        // A null listener is not added and gets no state, yet it still leads to the receiver being
        // registered.
        if (notifyState) {
            notifyCurrentState(listener);
        }

        if (registered) {
            return;
        }
        registerScreenReceiver();
        registered = true;
    }

    private void notifyCurrentState(ScreenStateListener listener) {
        if (context == null || listener == null) {
            return;
        }
        // Interactive maps to onScreenOn and otherwise to onScreenOff; onUserPresent is never sent
        // from here.
        Object powerMgr = context.getSystemService(Context.POWER_SERVICE);
        if (!(powerMgr instanceof PowerManager)) {
            return;
        }
        if (((PowerManager) powerMgr).isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    private void registerScreenReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
    }

    @MainThread
    public void removeListener(ScreenStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        if (!registered) {
            return;
        }
        // The receiver stays registered while any listener remains; removing the last one
        // unregisters it, and the next add registers it again.
        if (listeners.size() != 0) {
            return;
        }
        registered = false;
        context.unregisterReceiver(receiver);
    }
}
