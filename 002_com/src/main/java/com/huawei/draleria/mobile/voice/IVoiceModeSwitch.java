/*
 * Creates and controls the button that starts voice input, through VoiceModeSwitchImpl.
 */
package com.huawei.draleria.mobile.voice;

import android.widget.ImageView;

public interface IVoiceModeSwitch {
    static IVoiceModeSwitch create(ImageView quameZoView) {
        return new VoiceModeSwitchImpl(quameZoView);
    }

    void hideQuameZo();

    void release();

    void showQuameZo();
}
