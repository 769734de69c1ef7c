/*
 * Stand-in for the maker's audio device callback (com.huawei.android.media.IAudioDevicesCallback).
 */
package com.huawei.android.media;

import java.util.List;

public interface IAudioDevicesCallback {
    /**
     * Called with the audio devices that were added.
     *
     * @param addedDevices the devices
     */
    void onAudioDevicesChanged(List<AudioDeviceInfoEx> addedDevices);
}
