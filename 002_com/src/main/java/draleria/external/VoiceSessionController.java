/*
 * Lazily created singleton with no state of its own. `stopListening` calls
 * `NavigationHoppingManager.init()` and `startListening` calls its `release()`.
 */
package draleria.external;

import brameria.NavigationHoppingManager;

/**
 * 功能：提供语音会话恢复和中断能力
 *
 */
public class VoiceSessionController {
    private static VoiceSessionController instance;

    /**
     * Synchronisation ensures concurrent first calls create a single instance.
     */
    public static synchronized VoiceSessionController getInstance() {
        if (instance == null) {
            instance = new VoiceSessionController();
        }
        return instance;
    }

    private VoiceSessionController() {
        // do nothing
    }

    /**
     * 停止语音会话
     */
    public void stopListening() {
        // Calls `init` on the hopping manager.
        NavigationHoppingManager.getInstance().init();
    }

    /**
     * 恢复语音会话
     */
    public void startListening() {
        // Calls `release` on the hopping manager.
        NavigationHoppingManager.getInstance().release();
    }
}
