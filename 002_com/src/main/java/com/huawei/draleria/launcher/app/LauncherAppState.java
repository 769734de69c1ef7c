/*
 * Keeps one lazily created, process-wide object that pairs a context with a single LauncherModel
 * and registers that model as the package-change listener with LauncherAppsCompat. Registering and
 * unregistering are synchronized and guarded by a flag, so repeated calls add or remove the
 * listener only once. The callback and release methods just forward to the model.
 */
package com.huawei.draleria.launcher.app;

import android.content.Context;
import android.os.Handler;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.LauncherModel;

import app.util3.DraleRiaLog;

public class LauncherAppState {
    private static LauncherAppState sInstance;

    private final Context context;

    private final LauncherModel model;

    /**
     * True while the model is registered with LauncherAppsCompat; it lets register and unregister
     * be called more than once without effect.
     */
    private boolean callbackAdded;

    private LauncherAppState(Context context) {
        this.context = context;
        this.model = new LauncherModel(this);
    }

    /**
     * Get Instance
     *
     * @return Instance
     */
    public static synchronized LauncherAppState getInstance() {
        if (sInstance == null) {
            // The first call builds the instance with CarApplication's context, and later calls
            // return that same object.
            sInstance = new LauncherAppState(CarApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * un register callback
     *
     */
    public synchronized void unregisterAppsCallback() {
        if (callbackAdded) {
            LauncherAppsCompat.getInstance(context).removeOnAppsChangedCallback(model);
            callbackAdded = false;
        }
    }

    /**
     * register callback
     *
     * @param handler handler
     */
    public synchronized void registerAppsCallback(Handler handler) {
        if (!callbackAdded) {
            DraleRiaLog.info("LauncherAppState ", "addOnAppsChangedCallback");
            LauncherAppsCompat.getInstance(context).addOnAppsChangedCallback(model, handler);
            callbackAdded = true;
        }
    }

    public Context getContext() {
        return context;
    }

    public LauncherModel getModel() {
        return model;
    }

    /**
     * add callback
     *
     * @param callbacks callback
     */
    public void addCallbacks(LauncherModel.Callbacks callbacks) {
        model.addCallbacks(callbacks);
    }

    /**
     * remove callback
     *
     * @param callbacks callback
     */
    public void removeCallbacks(LauncherModel.Callbacks callbacks) {
        model.removeCallbacks(callbacks);
    }

    /**
     * Release the model
     *
     */
    public void release() {
        model.release();
    }
}
