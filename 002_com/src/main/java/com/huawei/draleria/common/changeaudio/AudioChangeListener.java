package com.huawei.draleria.common.changeaudio;

/**
 * Audio change listener
 */
public interface AudioChangeListener {
    /**
     * all Audio to mobile phone.
     *
     * @param isRemote is remote
     */
    void changeAllAudioToMobile(boolean isRemote);

    /**
     * switched from the car HFP to the mobile phone.
     *
     * @param hfpToMobile hfpToMobile
     */
    void changeHfpToMobile(boolean hfpToMobile);

    /**
     * switched from the car virtual modem to the mobile phone.
     */
    default void changeVirtualModem() {
    }
}
