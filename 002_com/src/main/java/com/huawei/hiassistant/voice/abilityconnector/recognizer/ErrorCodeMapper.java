/*
 * Translates server error codes to client error codes through a fixed lookup table, with 6 as the
 * fallback.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ErrorCodeMapper {
    // server error code -> client error code; unmapped codes fall back to 6
    private static Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        // Needed because the double-brace initializer creates an anonymous HashMap subclass, and
        // HashMap is Serializable.
        private static final long serialVersionUID = 4571019951635926242L;

        {
            put(801009, 99);
            put(1, 1);
            put(2, 1);
            put(-10000, 1);
            put(20002, 1);
            put(801999, 6);
            put(802001, 6);
            put(105, 6);
            put(19, 6);
            put(18, 6);
            put(17, 6);
            put(20, 6);
            put(13, 6);
            put(16, 6);
            put(10, 2);
            put(-10002, 2);
            put(3, 3);
            put(9, 4);
            put(40001, 15);

            // These two codes map to themselves, so they reach the client unchanged.
            put(503, 503);
            put(507001503, 507001503);
        }
    };

    public static int mapErrorCode(int serverCode) {
        // Example: 801009 gives 99, -10002 gives 2, and 12345, which has no entry, gives 6.
        return Optional.ofNullable(errorCodeMap.get(serverCode)).orElse(6);
    }
}
