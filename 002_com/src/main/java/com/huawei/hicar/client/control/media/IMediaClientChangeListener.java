/*
 * Callbacks for media client events: app list changes and loading, card switching, enabling and
 * disabling, media data, play state, seek bar and song progress updates, and media teardown.
 */
package com.huawei.hicar.client.control.media;

import com.huawei.draleria.client.appschanged.IAppsChangedController;

public interface IMediaClientChangeListener {
    void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName);

    void onAppsLoaded();

    void onCardChange(String pkgName);

    void onDisableCard();

    void onEnableCard();

    void onMediaDataChange();

    void onMediaDestroy();

    void onPlayStateChange();

    void onSeekBarStateChanged();

    void onSongProgressChange();
}
