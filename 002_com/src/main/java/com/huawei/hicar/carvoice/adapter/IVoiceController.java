/*
 * Combines navigation and speech control with the voice engine's lifecycle. create() returns a new
 * VoiceControllerImpl, and addNavigationName returns an IVoiceController, so calls can be chained.
 */
package com.huawei.hicar.carvoice.adapter;

import com.huawei.hicar.carvoice.adapter.navigation.IVoiceNavigationController;
import com.huawei.hicar.carvoice.adapter.navigation.NavigationType;
import com.huawei.hicar.carvoice.adapter.speak.ISpeakController;

public interface IVoiceController extends IVoiceNavigationController, ISpeakController {
    static IVoiceController create() {
        return new VoiceControllerImpl();
    }

    void initVoiceEngine();

    IVoiceController addNavigationName(NavigationType type);

    void releaseVoiceEngine();
}
