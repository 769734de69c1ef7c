/*
 * Listener for audio routing switches; changeVirtualModem is optional and has an empty default.
 */
package com.huawei.draleria.base.audio;

public interface AudioChangeListener {
    default void changeVirtualModem() {
    }

    void changeAllAudioToMobile(boolean isToMobile);

    void changeHfpToMobile(boolean isToMobile);
}
