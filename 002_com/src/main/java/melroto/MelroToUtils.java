/*
 * Wraps the voice control service's three static calls: fetch visible info, match an intent and
 * execute an intent. Any exception is turned into a log line and an empty string, so callers only
 * test for emptiness.
 */
package melroto;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.huawei.voice.cs.VoiceControlManager;

public class MelroToUtils {
    /**
     * Returns the service's JSON text, or "" when it throws.
     */
    public static String fetchVisibleInfo() {
        try {
            return VoiceControlManager.fetchVisibleInfo();
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("MelroToUtils ", "fetchVisibleInfo IllegalArgumentException!");
        } catch (Exception e) {
            DraleRiaLog.error("MelroToUtils ", "fetchViisbleInfo error!");
        }

        return "";
    }

    /**
     * Empty text returns "" without calling the service; otherwise returns the matched intent
     * JSON, or "" on any exception.
     */
    public static String matchVisibleIntent(String asrText) {
        if (TextUtils.isEmpty(asrText)) {
            return "";
        } else {
            try {
                return VoiceControlManager.matchVisibleIntent(asrText);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error("MelroToUtils ", "matchAndExecuteVisibleIntent IllegalArgumentException!");
            } catch (Exception e) {
                DraleRiaLog.error("MelroToUtils ", "matchAndExecuteVisibleIntent error!");
            }

            return "";
        }
    }

    /**
     * Empty input returns "" without calling the service; otherwise returns the service's result
     * JSON, or "" on any exception.
     */
    public static String executeVisibleIntent(String visibleIntent) {
        if (TextUtils.isEmpty(visibleIntent)) {
            return "";
        } else {
            try {
                return VoiceControlManager.executeVisibleIntent(visibleIntent);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error("MelroToUtils ", "executeVisibleIntent IllegalArgumentException!");
            } catch (Exception e) {
                DraleRiaLog.error("MelroToUtils ", "executeVisibleIntent error!");
            }

            return "";
        }
    }
}
