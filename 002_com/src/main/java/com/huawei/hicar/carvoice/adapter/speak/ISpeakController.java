package com.huawei.hicar.carvoice.adapter.speak;

/**
 * Define the common interface for speak controller.
 *
 */
public interface ISpeakController {
    /**
     * Each call returns a new SpeakControllerImpl; no instance is shared.
     */
    static ISpeakController create() {
        return new SpeakControllerImpl();
    }

    /**
     * setAssistantState
     *
     * @param state state
     */
    void setAssistantState(int state);

    /**
     * textToSpeak
     *
     * @param text play text
     */
    void textToSpeak(String text);

    void clearCurrentChips();

    void showVoiceMask();
}
