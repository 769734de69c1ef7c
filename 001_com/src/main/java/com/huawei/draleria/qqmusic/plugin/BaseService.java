/*
 * Adapts a MediaBrowserService to the plugin lifecycle. onPluginAttach stores the host Service and
 * Resources in fields and publishes the context and resources through AppContextHolder, and
 * onPluginDestroy clears both fields and calls stopSelf. Browsing is minimal: onGetRoot builds a
 * root from the caller's package name, and onLoadChildren does nothing with its result.
 * onPluginCommand returns START_STICKY, which subclasses receive when they call super. mThat and
 * mResources are null before attach and after destroy.
 */
package com.huawei.draleria.qqmusic.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.pluginsdk.media.IMediaPluginService;
import com.huawei.draleria.qqmusic.common.AppContextHolder;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.List;

public class BaseService extends MediaBrowserService implements IMediaPluginService {
    public static final String TAG = "BaseService: ";
    public Resources mResources;
    public Service mThat;

    @Override
    public MediaBrowserService.BrowserRoot onGetRoot(String clientPackageName,
            int clientUid, Bundle rootHints) {
        // The client's package name becomes the root id, and the caller's hints are returned as
        // the root extras.
        return new BrowserRoot(clientPackageName, rootHints);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
    }

    @Override
    public void onPluginAttach(Service service, Context context, Resources resources) {
        mThat = service;
        mResources = resources;
        AppContextHolder.setAppContext(context);
        AppContextHolder.setResources(resources);
    }

    @Override
    public void onPluginStart(Intent intent, IMediaPluginCallBack iMediaPluginCallBack) {
        LogUtils.info(TAG, "onPluginStart " + intent);
    }

    @Override
    public int onPluginCommand(Intent intent, IMediaPluginCallBack iMediaPluginCallBack) {
        return START_STICKY;
    }

    @Override
    public void onPluginDestroy() {
        LogUtils.info(TAG, "ProxyService onPluginDestroy");
        // Subclasses test these fields before use, so nulling them makes later requests stop
        // early.
        mThat = null;
        mResources = null;
        stopSelf();
    }
}
