/*
 * Turns plugin start and command requests into a data-provider initialisation keyed by a request
 * id. onPluginAttach must run first: it fills mThat and mResources through the base class and
 * creates the data and session providers. onPluginStart and onPluginCommand both read the
 * "requestId" string extra. When it is present, they pass it with the callback to
 * bindMusicProcess, which gives the host service, resources, callback, id and the session
 * provider's bridge client to the data provider's init. onPluginDestroy tears down both providers
 * and releases the shared thread pool.
 */
package com.huawei.draleria.qqmusic.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.qqmusic.common.ThreadPoolManager;
import com.huawei.draleria.qqmusic.common.utils.IntentUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.plugin.core.IMediaDataProvider;
import com.huawei.draleria.qqmusic.plugin.core.IMediaSessionProvider;

public class MusicDataService extends BaseService {
    public static final String TAG = "MusicDataService: ";

    public static final String REQUEST_KEY = "requestId";

    public IMediaSessionProvider mMediaSessionProvider;

    public IMediaDataProvider mMediaDataProvider;

    private boolean checkParams(Intent intent) {
        if (intent == null) {
            LogUtils.warn(TAG, "init params null");
            return false;
        }
        return true;
    }

    @Override
    public void onPluginAttach(Service service, Context context, Resources resources) {
        super.onPluginAttach(service, context, resources);
        mMediaDataProvider = IMediaDataProvider.create();
        // This uses mThat, which super.onPluginAttach has just set, so the super call must come
        // first or the session provider would receive null.
        mMediaSessionProvider = IMediaSessionProvider.create(mThat);
    }

    @Override
    public void onPluginStart(Intent intent, IMediaPluginCallBack iMediaPluginCallBack) {
        super.onPluginStart(intent, iMediaPluginCallBack);
        if (!checkParams(intent)) {
            return;
        }
        // A missing extra and an empty string are rejected the same way, and nothing is bound.
        String requestId = IntentUtils.getStringExtra(intent, REQUEST_KEY);
        if (TextUtils.isEmpty(requestId)) {
            LogUtils.warn(TAG, "requestId null");
            return;
        }

        bindMusicProcess(requestId, iMediaPluginCallBack);
    }

    @Override
    public int onPluginCommand(Intent intent, IMediaPluginCallBack iMediaPluginCallBack) {
        // The base value, START_STICKY, is returned on every path, including intents that are
        // rejected.
        int command = super.onPluginCommand(intent, iMediaPluginCallBack);
        if (!checkParams(intent)) {
            return command;
        }
        String requestId = IntentUtils.getStringExtra(intent, REQUEST_KEY);
        if (TextUtils.isEmpty(requestId)) {
            LogUtils.warn(TAG, "requestId null");
            return command;
        }
        bindMusicProcess(requestId, iMediaPluginCallBack);
        return command;
    }

    @Override
    public void onPluginDestroy() {
        LogUtils.info(TAG, "onPluginDestroy");
        // The base call nulls mThat and mResources and calls stopSelf before the providers are
        // destroyed, so any later bindMusicProcess stops at its first guard.
        super.onPluginDestroy();
        if (mMediaDataProvider != null) {
            mMediaDataProvider.destroy();
        }
        if (mMediaSessionProvider != null) {
            mMediaSessionProvider.destroy();
            mMediaSessionProvider = null;
        }

        ThreadPoolManager.getInstance().releaseThreadPool();
    }

    private void bindMusicProcess(String requestId, IMediaPluginCallBack iMediaPluginCallBack) {
        // These checks cover calls made before onPluginAttach or after onPluginDestroy, when the
        // base fields are null.
        if (mThat == null || mResources == null) {
            LogUtils.warn(TAG, "bindMusicProcess init params null");
            return;
        }
        if (mMediaDataProvider == null) {
            LogUtils.warn(TAG, "mediaDataProvider is null");
            return;
        }
        if (mMediaSessionProvider == null) {
            LogUtils.warn(TAG, "mediaSessionProvider is null");
            return;
        }
        LogUtils.info(TAG, "bindQQMusicProcess requestId: " + requestId);

        // init runs once for each accepted start or command, so repeated requests call it again
        // with the new request id and callback.
        mMediaDataProvider.init(mThat,
                mResources, iMediaPluginCallBack, requestId,
                mMediaSessionProvider.getBridgeSdkClient());
    }
}
