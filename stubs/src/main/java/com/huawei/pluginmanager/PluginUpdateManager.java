/*
 * Stand-in for the maker's plug-in framework: its cloud of plug-ins can't be had, so a query
 * answers no plug-ins and an install fails with NO_CLOUD. Each call gets a task id.
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plug-in installs and updates.
 */
public final class PluginUpdateManager {
    /** Status of a task that failed because the plug-in cloud can't be reached. */
    public static final int NO_CLOUD = -1;

    /** Status of a finished task. */
    public static final int DONE = 0;

    private static final String TAG = "PluginUpdateManager";

    private static final PluginUpdateManager INSTANCE = new PluginUpdateManager();

    private final AtomicInteger nextTaskId = new AtomicInteger(1);
    private volatile boolean autoUpdate;

    private PluginUpdateManager() {
    }

    public static PluginUpdateManager getInstance(Context context) {
        return INSTANCE;
    }

    public void registerAutoUpdate(boolean enable) {
        autoUpdate = enable;
    }

    /**
     * Asks the cloud about plug-ins; the callback hears that none is known.
     *
     * @param names plug-in names
     * @param callback gets the answer
     * @return the task id
     */
    public int queryPluginBasicInfoByName(List<String> names, IPluginQueryCallback callback) {
        int taskId = nextTaskId.getAndIncrement();
        try {
            callback.onStatus(taskId, NO_CLOUD, "plug-in cloud unreachable");
            callback.onResult(NO_CLOUD, new ArrayList<>());
        } catch (RemoteException e) {
            Log.e(TAG, "query callback: " + e);
        }
        return taskId;
    }

    public int startInstall(List<String> names, int mode, IPluginUpdateStateListener listener) {
        return fail(listener);
    }

    public int uninstall(List<String> names, int mode, IPluginUpdateStateListener listener) {
        int taskId = nextTaskId.getAndIncrement();
        try {
            listener.onStatus(taskId, DONE, "");
        } catch (RemoteException e) {
            Log.e(TAG, "uninstall listener: " + e);
        }
        return taskId;
    }

    /**
     * Cancels an install; installs never run, so there is nothing to cancel.
     *
     * @param taskId the task
     * @return false
     */
    public boolean cancelInstall(int taskId) {
        return false;
    }

    private int fail(IPluginUpdateStateListener listener) {
        int taskId = nextTaskId.getAndIncrement();
        try {
            listener.onStatus(taskId, NO_CLOUD, "plug-in cloud unreachable");
        } catch (RemoteException e) {
            Log.e(TAG, "install listener: " + e);
        }
        return taskId;
    }
}
