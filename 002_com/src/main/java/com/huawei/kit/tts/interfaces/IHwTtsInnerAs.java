/*
 * Contract for an inner text-to-speech implementation: initialise with parameters and a callback,
 * speak with speaker parameters and options, stop speaking, and release.
 */
package com.huawei.kit.tts.interfaces;

import params.InitParams;
import params.SpeakerParams;
import params.SpeakOptions;

public interface IHwTtsInnerAs {
    boolean doInit(InitParams initParams, IHwTtsCallbackInner iHwTtsCallbackInner);

    void doRelease();

    void doSpeak(SpeakerParams speakerParams, SpeakOptions speakOptions);

    void doSpeakStop();
}
