/*
 * Contract for a media controller: setup through initial and teardown through destroy, playback
 * controls (play, skip, seek), access to the current media item, UI and play-state data, a pause
 * check for a chosen app entry, switching the client by package name and rebuilding the phone's
 * media app list.
 */
package com.huawei.hicar.client.control.media;

import com.huawei.draleria.client.bean.SpinnerAdapterData;

import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;

import java.util.List;

public interface IMediaController {
    void destroy();

    void destroyMediaController();

    void doCheckPauseMedia(SpinnerAdapterData spinnerAdapterData);

    int getDraleRiaPlayState();

    MediaItemData getMediaItemData();

    MediaUiData getMediaUiData();

    PlayStateData getPlayStateData();

    void initial();

    void play();

    void registerClientListener(IMediaClientChangeListener iMediaClientChangeListener);

    void seekTo(long pos);

    void skipNext();

    void skipPrev();

    void unregisterClientListener();

    void updateMediaClientController(String packageName);

    List<SpinnerAdapterData> updateMobileMediaAppList();
}
