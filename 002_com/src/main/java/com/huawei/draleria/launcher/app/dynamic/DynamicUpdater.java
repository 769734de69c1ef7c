/*
 * Base for per-app icon updaters: subclasses implement start, destroy and AppInfo replacement, and
 * call updateIcon with each new drawable.
 */
package com.huawei.draleria.launcher.app.dynamic;

import android.graphics.drawable.Drawable;

import com.huawei.hicar.launcher.app.model.AppInfo;

import app.thread.TaskExecutor;

public abstract class DynamicUpdater {
    private static final String TAG = "DynamicUpdater ";

    protected AppInfo mAppInfo;

    protected DynamicUpdater(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    protected void updateIcon(Drawable drawable) {
        if (mAppInfo != null) {
            mAppInfo.setIcon(drawable);
        }
        // The dispatch is posted to TaskExecutor's main handler, so listeners run there, after the
        // icon is already set, rather than on the updater's thread.
        TaskExecutor.getInstance().getMainHandler()
                .post(() -> DynamicIconUpdaterManager.getInstance().dispatchIconChanged(mAppInfo));
    }

    public abstract void start();

    public abstract void destroy();

    public abstract void setAppInfo(AppInfo appInfo);
}
