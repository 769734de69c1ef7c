package app.logging;

import android.util.Log;

import com.huawei.appgallery.log.LogAdaptor;

/**
 * 记录LOG
 */
public class LogWrapper {
    /**
     * instance
     */
    public static final LogWrapper instance = new LogWrapper();

    private boolean logAdaptorAvailable;

    /**
     * Checks once, at construction, whether LogAdaptor is present; each method then routes to
     * ServiceVerifyLogger or falls back to android.util.Log.
     */
    private LogWrapper() {
        try {
            // Loading by name lets a missing class be caught here rather than at a log call.
            Class.forName("com.huawei.appgallery.log.LogAdaptor");
            logAdaptorAvailable = true;
        } catch (ClassNotFoundException ignored) {
            logAdaptorAvailable = false;
        }
    }

    public void error(String tag, String msg) {
        if (logAdaptorAvailable) {
            ServiceVerifyLogger.instance.e(tag, msg);
        } else { // use android.util side
            Log.e(tag, msg);
        }
    }

    public void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (logAdaptorAvailable) {
            ServiceVerifyLogger.instance.e(tag, msg, throwable);
        } else { // use android.util side
            Log.e(tag, msg, throwable);
        }
    }

    public void info(String tag, String msg) {
        if (logAdaptorAvailable) {
            ServiceVerifyLogger.instance.i(tag, msg);
        } else { // use android.util side
            Log.i(tag, msg);
        }
    }

    public void warn(String tag, String msg) {
        if (logAdaptorAvailable) {
            ServiceVerifyLogger.instance.w(tag, msg);
        } else { // use android.util side
            Log.w(tag, msg);
        }
    }
}
