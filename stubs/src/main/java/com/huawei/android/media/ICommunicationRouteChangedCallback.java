/*
 * Stand-in for the maker's call audio route callback (com.huawei.android.media.ICommunicationRouteChangedCallback).
 */
package com.huawei.android.media;

public interface ICommunicationRouteChangedCallback {
    /**
     * Called with the device that call audio now goes to.
     *
     * @param device the device, or null when there is none
     */
    void onCommunicationRouteChanged(AudioDeviceInfoEx device);
}
