package app.util3;

import com.huawei.android.util.JlogEx;

/**
 * jlog uploading
 */
public class JlogUtils {
    public static void printJlog(int jlogId, int sd) {
        // For sd 3 the detail reads "#P:com.huawei.draleria#SD:3#FRT:" followed by the current epoch
        // millis.
        String detail = "#P:com.huawei.draleria#SD:" + sd + "#FRT:" + System.currentTimeMillis();
        try {
            // A RuntimeException is logged and swallowed, so reporting never breaks the caller.
            JlogEx.d(jlogId, detail);
        } catch (RuntimeException exp) {
            DraleRiaLog.error("JlogUtils ", "RuntimeException");
        }
    }
}
