/*
 * Keeps a shared list of app entries and forwards app-change events to a single registered
 * listener on the main thread. The constructor registers this object for app-change callbacks from
 * the launcher apps service, and destroy() unregisters it, drops the listener and empties the
 * list. Subclasses fill the apps list and call dispatchAppsChanged or dispatchAppsLoaded; both run
 * the listener at once when already on the main looper and otherwise post to the main handler.
 */
package com.huawei.draleria.client.appschanged;

import android.os.Looper;
import android.os.UserHandle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.thread.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AppsChangedControllerImpl implements IAppsChangedController, LauncherAppsCompat.OnAppsChangedCallbackCompat {
    /**
     * Copy-on-write, so a caller iterating the list returned by getApps sees a fixed snapshot even
     * while a subclass adds or removes entries.
     */
    protected List<SpinnerAdapterData> apps = new CopyOnWriteArrayList<>();
    /**
     * Only one listener is held; null means events are dropped.
     */
    private IAppsChangedController.IAppsListener listener = null;

    /**
     * Registration happens as soon as the object is built, so destroy() must be called to remove
     * this callback.
     */
    public AppsChangedControllerImpl() {
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(this, null);
    }

    private void notifyListenerChanged(IAppsChangedController.ChangeEventType type, String packageName) {
        // Reading the field into a local first means a concurrent destroy() that nulls the field
        // cannot cause a null call between the check and the call.
        IAppsChangedController.IAppsListener iAppsListener = this.listener;
        if (iAppsListener != null) {
            iAppsListener.onAppsChanged(type, packageName);
        }
    }

    private void notifyListenerLoaded() {
        IAppsChangedController.IAppsListener iAppsListener = this.listener;
        if (iAppsListener != null) {
            iAppsListener.onAppsLoaded();
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared before unregistering, so any runnable still queued on the main
        // handler finds null and does nothing.
        this.listener = null;
        this.apps.clear();
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).removeOnAppsChangedCallback(this);
    }

    // Listeners are always notified on the main thread.
    protected void dispatchAppsChanged(final IAppsChangedController.ChangeEventType type, final String packageName) {
        // The same looper test is used in dispatchAppsLoaded below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenerChanged(type, packageName);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    AppsChangedControllerImpl.this.notifyListenerChangedOnMain(type, packageName);
                }
            });
        }
    }

    protected void dispatchAppsLoaded() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenerLoaded();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    AppsChangedControllerImpl.this.notifyListenerLoaded();
                }
            });
        }
    }

    /**
     * Posted runnables route through here rather than calling notifyListenerChanged directly.
     */
    private void notifyListenerChangedOnMain(IAppsChangedController.ChangeEventType type, String packageName) {
        notifyListenerChanged(type, packageName);
    }

    @Override
    public void addChangeListener(IAppsChangedController.IAppsListener listener) {
        // Replaces any earlier listener rather than adding to a set; passing null stops
        // notifications.
        this.listener = listener;
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
    }

    @Override
    public List<SpinnerAdapterData> getApps() {
        // Returns the live list, not a copy, so callers see later changes.
        return this.apps;
    }
}
