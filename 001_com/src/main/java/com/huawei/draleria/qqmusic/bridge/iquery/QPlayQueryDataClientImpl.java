/*
 * Adapts an IMusicConnector to the IQueryDataClient contract. The constructor takes the content,
 * service-control and voice-command parts from the connector once, and every method then forwards
 * its arguments to one of them. Setup, callback registration and teardown go to the service
 * control, tab and album queries go to the content part, and voice search goes to the
 * voice-command part. When the part a method needs is null, the method logs a warning and returns,
 * so calls on a connector that lacks a part do nothing instead of crashing.
 */
package com.huawei.draleria.qqmusic.bridge.iquery;

import android.content.Context;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.core.ConnectorResult;
import com.huawei.draleria.qqmusic.bridge.core.IMusicConnector;
import com.huawei.draleria.qqmusic.bridge.core.IQMusicServiceControl;
import com.huawei.draleria.qqmusic.bridge.core.IQmusicContent;
import com.huawei.draleria.qqmusic.bridge.core.IVoiceCommand;
import com.huawei.draleria.qqmusic.bridge.core.MusicDataChangeListener;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

/**
 * QPlayQueryDataClientImpl impl
 *
 */
public class QPlayQueryDataClientImpl implements IQueryDataClient {
    public static final String TAG = "QPlayQueryDataClientImpl ";

    /**
     * Public and reassignable, and each method reads the field when it is called, so replacing one
     * after construction redirects later calls.
     */
    public IQmusicContent mMusicContent;
    public IQMusicServiceControl mMusicServiceControl;
    public IVoiceCommand mVoiceCommand;

    /**
     * constructor
     *
     * @param musicConnector musicConnector
     */
    public QPlayQueryDataClientImpl(IMusicConnector musicConnector) {
        // Read once here and never refreshed. A null musicConnector throws NullPointerException
        // here, while a null part only disables the methods that need it.
        mMusicContent = musicConnector.getMusicContent();
        mMusicServiceControl = musicConnector.getMusicServiceControl();
        mVoiceCommand = musicConnector.getVoiceCommand();
    }

    @Override
    public void init(Context context, ConnectorResult result) {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "init control is null");
            return;
        }
        // Context and result go straight to the service control, and nothing here tracks whether
        // init has run.
        mMusicServiceControl.init(context, result);
    }

    @Override
    public void getTabContent(Bundle bundle, Bundle data, IQueryDataCallback callback) {
        if (mMusicContent == null) {
            LogUtils.warn(TAG, "getTabContent mMusicContent is null");
            return;
        }
        mMusicContent.getTabContent(bundle, data);
    }

    @Override
    public void getAlbumContent(Bundle bundle, Bundle data, IQueryDataCallback callback) {
        if (mMusicContent == null) {
            LogUtils.warn(TAG, "getAlbumContent mMusicContent is null");
            return;
        }
        mMusicContent.getAlbumContent(data, bundle);
    }

    @Override
    public void searchVoicePlay(Bundle bundle, IQueryDataCallback callback) {
        if (mVoiceCommand == null) {
            LogUtils.warn(TAG, "searchVoicePlay mVoiceCommand is null");
            return;
        }
        // The caller's callback is handed to the voice-command part along with the bundle.
        mVoiceCommand.playSearchList(bundle, callback);
    }

    @Override
    public void registerMediaDataChangeCallback(MusicDataChangeListener callback) {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "register ChangeCallback control is null");
            return;
        }
        mMusicServiceControl.registerChangeCallback(callback);
    }

    @Override
    public void registerQueryDataCallback(IQueryDataCallback callback) {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "register QueryCallback control is null");
            return;
        }
        mMusicServiceControl.registerQueryCallback(callback);
    }

    @Override
    public void unregisterMediaDataChangeCallback() {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "unregister ChangeCallback control is null");
            return;
        }
        // Takes no listener, so the service control alone decides which callback is removed.
        mMusicServiceControl.unRegisterChangeCallback();
    }

    @Override
    public void unRegisterQueryDataCallback() {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "unRegister QueryCallback control is null");
            return;
        }
        mMusicServiceControl.unRegisterQueryCallback();
    }

    @Override
    public void destroy() {
        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "destroy control is null");
            return;
        }
        // Only the service control is torn down here, and the content and voice-command references
        // stay set.
        mMusicServiceControl.destroy();
    }
}
