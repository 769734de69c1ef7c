/*
 * Base for media clients, which implement hooks for playback state, metadata, session events,
 * extras, session destruction and reset, with song progress as an optional no-op hook. It holds
 * the client's package name, which init sets, and offers two helpers to subclasses. isMainLoop
 * lets a subclass choose between calling a listener directly and posting to the main thread.
 * createAppInfoNoAccessDraleRia builds an AppInfo for the package from the first activity that
 * LauncherAppsCompat resolves.
 */
package com.huawei.draleria.externalapps.media.client;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import app.router.ExternalUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.Optional;

/**
 * 音乐播放客户端基类
 */
public abstract class AbstractClient {
    /**
     * Set by init. Until then it is null, and createAppInfoNoAccessDraleRia returns empty.
     */
    protected String mPackageName;

    /**
     * 初始化
     *
     * @param packageName 应用包名
     */
    public void init(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 重置
     */
    protected abstract void reset();

    protected abstract void updatePlaybackState(PlaybackState playbackState);

    protected abstract void updateMediadata(MediaMetadata mediaData);

    /**
     * Default does nothing, so subclasses that don't track progress need not override it.
     */
    protected void onSongProgressChange() {}

    protected abstract void onSessionEvent(String event, Bundle extras);

    protected abstract void onSessionDestroy();

    protected abstract void onExtrasChange(Bundle extras);

    /**
     * True only when the calling thread's Looper is the main Looper. A background thread with no
     * Looper gets null here, so it also returns false.
     */
    public boolean isMainLoop() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Rejects packages that ExternalUtils accepts neither as a supported media package nor as a
     * media-card package. Otherwise it tries three lookups in a fixed order and stops at the first
     * hit: template car media activity with type 3, then car media activity with type 4, then
     * launcher activity with type 0. It returns empty only if all three find nothing.
     */
    protected Optional<AppInfo> createAppInfoNoAccessDraleRia() {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }

        if (!ExternalUtils.isSupportedMediaPackage(packageName)
                && !ExternalUtils.isMediaCardPackage(packageName)) {
            return Optional.empty();
        }

        Context appContext = CarApplication.getAppContext();
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(appContext);
        ResolveInfo mediaTemplateActivity =
                launcherAppsCompat.getTemplateCarMediaActivity(packageName);
        if (mediaTemplateActivity != null) {
            return Optional.of(
                    createAppInfo(launcherAppsCompat, mediaTemplateActivity, 3));
        }

        ResolveInfo mediaActivity = launcherAppsCompat.getCarMediaActivity(packageName);
        if (mediaActivity != null) {
            return Optional.of(
                    createAppInfo(launcherAppsCompat, mediaActivity, 4));
        }

        ResolveInfo launcherActivity = launcherAppsCompat.getLauncherActivity(packageName);
        if (launcherActivity == null) {
            return Optional.empty();
        }
        return Optional.of(
                createAppInfo(launcherAppsCompat, launcherActivity, 0));
    }

    /**
     * Label and icon come from the resolved activity. The version name is read from that
     * activity's own package rather than from mPackageName.
     */
    private AppInfo createAppInfo(
            LauncherAppsCompat launcherAppsCompat, ResolveInfo media, int type) {
        return new AppInfo(
                media,
                launcherAppsCompat.getActivityLabel(media),
                launcherAppsCompat.getActivityIcon(media),
                type,
                launcherAppsCompat.getVersionName(media.activityInfo.packageName));
    }
}
