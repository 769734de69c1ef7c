package app.util3;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.function.Supplier;

/**
 * app日志打印工具类
 */
public class DraleRiaLog {
    private static boolean enabled = true;

    /**
     * debug 日志输出
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        // Tags under 18 characters go into the log tag, so "JlogUtils " gives "DraleRia:JlogUtils ".
        // Longer or null tags are put in front of the message under the tag "DraleRia", which keeps
        // the tag at most 23 characters (6 + 17).
        if (tag == null || tag.length() >= 18) {
            Log.d("DraleRia", tag + msg);
        } else {
            Log.d("DraleRia:" + tag, msg);
        }
    }

    /**
     * 错误日志输出
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void error(String tag, String msg) {
        // Unlike the other levels, errors ignore the enabled switch and are always logged.
        if (tag == null || tag.length() >= 18) {
            Log.e("DraleRia", tag + msg);
        } else {
            Log.e("DraleRia:" + tag, msg);
        }
    }

    /**
     * info 日志输出
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void info(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (tag == null || tag.length() >= 18) {
            Log.i("DraleRia", tag + msg);
        } else {
            Log.i("DraleRia:" + tag, msg);
        }
    }

    public static void infoLazy(@NonNull Supplier<String> supplier) {
        // The supplier runs only while logging is on, so building the message costs nothing when
        // it is off. A null result prints "null".
        if (!enabled || supplier == null) {
            return;
        }
        Log.i("DraleRia", String.valueOf(supplier.get()));
    }

    public static void infoConcat(String tag, String obj, String msg) {
        if (!enabled) {
            return;
        }
        // This is always logged under "DraleRia", whatever the tag length.
        Log.i("DraleRia", tag + obj + msg);
    }

    /**
     * warn 日志输出
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void warn(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (tag == null || tag.length() >= 18) {
            Log.w("DraleRia", tag + msg);
        } else {
            Log.w("DraleRia:" + tag, msg);
        }
    }

    public static void warnLazy(@NonNull Supplier<String> supplier) {
        if (!enabled || supplier == null) {
            return;
        }
        Log.w("DraleRia", String.valueOf(supplier.get()));
    }

    public static void warnConcat(String tag, String obj, String msg) {
        if (!enabled) {
            return;
        }
        Log.w("DraleRia", tag + obj + msg);
    }

    /**
     * debug 日志输出，同 {@link #debug(String, String)}
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * info 日志输出，同 {@link #info(String, String)}
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * warn 日志输出，同 {@link #warn(String, String)}
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    /**
     * 错误日志输出，同 {@link #error(String, String)}
     *
     * @param tag 对象
     * @param msg 信息
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * 切换日志开关
     *
     * @param enabled 是否开启日志输出
     */
    public static void setEnabled(boolean enabled) {
        DraleRiaLog.enabled = enabled;
    }
}
