package com.huawei.draleria.externalapps.nav;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The platform's audio manager takes a single "key=value" pair without a closing ';', as the app sends
 * "car_version=null" when the car disconnects on a current ROM; Robolectric's asks for the ';'.
 */
@Implements(AudioManager.class)
public class PlatformAudioParameters extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
