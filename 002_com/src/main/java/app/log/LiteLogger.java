/*
 * Formats messages and writes them to android.util.Log under one fixed tag, prefixing the caller's
 * tag and flattening line breaks; the public singleton serves every caller.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

public class LiteLogger {
    public static final LiteLogger instance = new LiteLogger();

    public void error(String tag, String msg) {
        printLog(Log.ERROR, tag, msg, null);
    }

    public void warn(String tag, String msg) {
        printLog(Log.WARN, tag, msg, null);
    }

    public void info(String tag, String msg) {
        printLog(Log.INFO, tag, msg, null);
    }

    private void printLog(int level, String tag, String msg, Throwable tr) {
        // A null message is dropped without any output.
        if (msg == null) {
            return;
        }

        String tagMsg = msg;
        if (!TextUtils.isEmpty(tag)) tagMsg = "[" + tag + "] " + msg;
        if (tr != null) tagMsg += tr.getMessage();

        if (isLoggable(level)) {
            // Newlines and carriage returns become underscores, so each message stays on a single
            // log line.
            Log.println(level,
                    "AgdLiteLog",
                    tagMsg.replace('\n', '_').replace('\r', '_'));
        }
    }

    private boolean isLoggable(int level) {
        // Passes only levels above DEBUG, so error, warn and info all print.
        return level > Log.DEBUG;
    }
}
