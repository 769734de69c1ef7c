/*
 * Stand-in for the maker's audio mode callback (com.huawei.android.media.IAudioModeCallback).
 */
package com.huawei.android.media;

public interface IAudioModeCallback {
    /**
     * Called when the audio mode changes.
     *
     * @param audioMode the new mode, one of AudioManager.MODE_*
     */
    void onAudioModeChanged(int audioMode);
}
