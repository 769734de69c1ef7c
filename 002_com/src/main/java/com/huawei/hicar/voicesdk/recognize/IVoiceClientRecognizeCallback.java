package com.huawei.hicar.voicesdk.recognize;

/**
 * What the recognize client reports back to the voice client about the recognize engine.
 */
public interface IVoiceClientRecognizeCallback {
    void setVoiceInitSuccess(boolean success);

    boolean isInitAgain();

    void setInitAgain(boolean isInitAgain);

    void initRecognizeEngine();

    boolean isClearData();

    void clearData();
}
