package com.huawei.draleria.voicemodule.adapter.speak;

/**
 * speak controller interface
 */
public interface ISpeakController {

    /**
     * set assistant status
     *
     * @param state assistant status
     */
    void setAssistantState(int state);

    /**
     * show voice mask
     */
    void showVoiceMask();

    /**
     * speaker cardText on the screen
     */
    void textToSpeak(String cardText);

    /**
     * 清理 AICar 中的 pop、chip
     */
    void clearCurrentChips();

    /**
     * create instance
     *
     * @return ISpeakController
     */
    static ISpeakController create() {
        // Each call builds a new SpeakControllerImpl, so callers that need one shared controller
        // must keep the instance themselves.
        return new SpeakControllerImpl();
    }
}
