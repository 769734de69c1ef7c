/*
 * Base class for publishing media data of the app that holds media focus. It follows focus changes
 * and makes sure a media client exists for the focused package before telling the subclass.
 * initFocusController registers this object with MediaClientControllerMgr. On each focus change,
 * if the focused control has a media controller, the cached client for its package is looked up in
 * StatusCacheManager. A valid cached client triggers onClientCreateSuccess at once; otherwise a
 * new client is created, and the subclass is told only after it initialises.
 * releaseFocusController stops the notifications.
 */
package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

import app.util3.DraleRiaLog;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.core.model.IClientInitListener;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;

/**
 * Publish external application media information base class
 */
public abstract class IExMediaMetaDataOper implements MediaClientControllerMgr.FocusControllerChangeCallback {
    public static final String MEDIA_EX_DATA_TAG = "MediaExtData";
    private static final String TAG = ":MediaExMetaDataOper ";

    /**
     * Set from the cache on each focus change, possibly to null, and replaced when an asynchronous
     * creation completes.
     */
    protected IMediaClient mMediaClient;

    protected abstract void onClientCreateSuccess(String packageName);

    private void getOrCreateMediaClient(String packageName) {
        mMediaClient = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getMediaClient();
        DraleRiaLog.d(TAG, " getOrCreateMediaClient mMediaClient create" + packageName);
        // An invalid cached client is treated the same as no client, and a new one is created.
        if (mMediaClient == null || mMediaClient.isMediaClientInvalid()) {
            IMediaClient.create(packageName, MEDIA_EX_DATA_TAG, new IClientInitListener() {
                @Override
                public void onClientError(int errorCode, String errorMsg) {
                    // On failure the subclass is not notified, and mMediaClient keeps whatever the
                    // cache returned.
                    DraleRiaLog.error(TAG, " getOrCreateMediaClient errorCode " + errorCode + " errorCodeMgs " + errorMsg);
                }

                @Override
                public void onClientInit(IMediaClient mClient) {
                    DraleRiaLog.d(TAG, "onClientInit success");
                    mMediaClient = mClient;
                    // Caching the new client lets the next focus change for this package reuse it
                    // without creating another.
                    StatusCacheManager.getInstance().getStatusCacheModel(packageName).setMediaClient(mMediaClient);
                    onClientCreateSuccess(packageName);
                }
            });
        } else {
            onClientCreateSuccess(packageName);
        }
    }

    /**
     * initialize FocusController
     */
    public void initFocusController() {
        MediaClientControllerMgr.getInstance().addFocusControllerChangeCallback(this);
    }

    /**
     * focus controller change callback
     */
    @Override
    public void onFocusControllerChange() {
        IMediaClientControl mIMediaClientControl = MediaClientControllerMgr.getInstance().getFocusMediaClientControl();
        if (mIMediaClientControl == null || mIMediaClientControl.getMediaController() == null) {
            DraleRiaLog.error(TAG, "empty focus media controller");
            return;
        }
        getOrCreateMediaClient(mIMediaClientControl.getPackageName());
    }

    /**
     * release FocusController resource
     */
    public void releaseFocusController() {
        MediaClientControllerMgr.getInstance().removeFocusControllerChangeCallback();
    }
}
