/*
 * Wraps android.util.Log so that every tag gets the HiAI_ prefix. It adds helpers that log a
 * condition or value along with the caller's class, method and line, then return the input
 * unchanged, so they can sit inside if tests or expressions. Debug and verbose output is decided
 * once at class load; while it is off, those calls return -1. getLogInfo finds the caller by
 * indexing into the current thread's stack trace, and TimeCostCheck measures wall-clock time
 * between begin() and end() on one instance.
 */
package com.huawei.hiai.pdk.utils;

import android.util.Log;

/**
 * HiAI封装的平台log，统一加上前缀HiAI
 *
 */
public class HiAILog {
    /**
     * Read only by the two-argument check and choose; while it is false, those methods return
     * their argument without logging.
     */
    private static boolean isConditionCheckTrace = false;
    // 获取调用位置时的栈深度偏移
    private static final int ADDITIO_NNUMBER = 2;
    /**
     * These values equal the android.util.Log priority constants VERBOSE through ERROR.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    private static boolean isDLogCanPrint = false;
    private static boolean isVLogCanPrint = false;

    static {
        // Both conditions must hold at class load for d, v, begin and end to print; nothing in
        // this class changes the flags afterwards.
        if (SystemPropertiesUtil.isDebugOn() && SystemPropertiesUtil.isBetaType()) {
            isDLogCanPrint = true;
            isVLogCanPrint = true;
        }
    }

    public static void begin(String tag, String msg) {
        if (isDLogCanPrint) {
            Log.d("HiAI_" + tag, msg + " begin.");
        }
    }

    /**
     * check条件
     *
     * @param tag 日志标签
     * @return cond
     */
    public static boolean check(String tag, boolean cond) {
        if (isConditionCheckTrace) {
            int ADDITIO_NNUMBER = 2;
            String where = getLogInfo(ADDITIO_NNUMBER);
            i(tag, " check is " + cond + " at " + where);
        }
        return cond;
    }

    /**
     * 判空
     *
     * @return bIsNull
     */
    public static boolean checkNull(String tag, Object obj) {
        // Returns true when obj is null, after a warning that names the calling location; a
        // non-null obj logs nothing and returns false.
        boolean bIsNull = false;
        if (obj == null) {
            bIsNull = true;
            String where = getLogInfo(ADDITIO_NNUMBER);
            w(tag, " var is null at " + where);
        }
        return bIsNull;
    }

    /**
     * check condition
     *
     * @param tag  日志标签
     * @param cond 条件
     * @return boolean
     */
    public static boolean checkTrue(String tag, boolean cond) {
        // Returns cond itself and logs at info level only when it is false.
        boolean bResult = true;
        if (!cond) {
            String where = getLogInfo(ADDITIO_NNUMBER);
            bResult = false;
            i(tag, " checkTrue is false at " + where);
        }
        return bResult;
    }

    /**
     * 条件查种使用
     *
     * @param tag   日志标签
     * @param value 返回值
     * @return int
     */
    public static int choose(String tag, int value) {
        if (isConditionCheckTrace) {
            int ADDITIO_NNUMBER = 2;
            String where = getLogInfo(ADDITIO_NNUMBER);
            i(tag, " choose is " + value + " at " + where);
        }
        return value;
    }

    public static int d(String tag, String msg) {
        if (isDLogCanPrint) {
            return Log.d("HiAI_" + tag, msg);
        }
        // Returned when debug output is off, in place of the byte count that Log.d gives.
        return -1;
    }

    public static void debugInfo(String tag, String msg) {
        String where = getLogInfo(ADDITIO_NNUMBER);
        String prefix = "";
        if (msg != null) {
            prefix = msg + " : ";
        }
        d(tag, prefix + " --> debug check at " + where);
    }

    public static int e(String tag, String msg) {
        return Log.e("HiAI_" + tag, msg);
    }

    public static void end(String tag, String msg) {
        if (isDLogCanPrint) {
            Log.d("HiAI_" + tag, msg + " end.");
        }
    }

    public static void flowInfo(String tag, String msg) {
        String where = getLogInfo(ADDITIO_NNUMBER);
        String prefix = "";
        if (msg != null) {
            prefix = msg + " : ";
        }
        i(tag, prefix + " --> flow check at " + where);
    }

    private static String getLogInfo(int additio) {
        int traceNum = ADDITIO_NNUMBER + additio;
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        int tracesLen = traces.length;
        StringBuffer sb = new StringBuffer();
        // A stack that is too short produces a marker message naming the wanted index instead of a
        // location.
        if (tracesLen < traceNum) {
            sb.append("get stack failed !!! traceNum : is " + traceNum);
            return sb.toString();
        }
        StackTraceElement traceElement = traces[traceNum];
        String className = traceElement.getClassName();
        int lastIndex = className.lastIndexOf('.');
        if (lastIndex < 0) {
            sb.append(className);
        } else {
            sb.append(className.substring(lastIndex + 1));
        }
        sb.append(" ");
        sb.append(traceElement.getMethodName());
        sb.append(" ");
        sb.append(traceElement.getLineNumber());
        return sb.toString();
    }

    public static int i(String tag, String msg) {
        return Log.i("HiAI_" + tag, msg);
    }

    public static int v(String tag, String msg) {
        if (isVLogCanPrint) {
            return Log.v("HiAI_" + tag, msg);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        return Log.w("HiAI_" + tag, msg);
    }

    public static int e(String tag, String msg, Throwable throwable) {
        return Log.e("HiAI_" + tag, msg, throwable);
    }

    public static int i(String tag, String msg, Throwable throwable) {
        return Log.i("HiAI_" + tag, msg, throwable);
    }

    public static int w(String tag, String msg, Throwable throwable) {
        return Log.w("HiAI_" + tag, msg, throwable);
    }

    public static boolean checkNull(String tag, Object obj, String msg) {
        boolean bIsNull = false;
        if (obj == null) {
            bIsNull = true;
            String where = getLogInfo(ADDITIO_NNUMBER);
            String prefix = "";
            if (msg != null) {
                prefix = msg + " : ";
            }
            w(tag, prefix + " --> var is null at " + where);
        }
        return bIsNull;
    }

    public static boolean checkTrue(String tag, boolean cond, String msg) {
        boolean bResult = true;
        if (!cond) {
            String where = getLogInfo(ADDITIO_NNUMBER);
            bResult = false;
            String prefix = "";
            if (msg != null) {
                prefix = msg + " : ";
            }
            w(tag, prefix + " --> checkTrue is false at " + where);
        }
        return bResult;
    }

    public static int d(String tag, String msg, Throwable throwable) {
        if (isDLogCanPrint) {
            return Log.d("HiAI_" + tag, msg, throwable);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable throwable) {
        if (isVLogCanPrint) {
            return Log.v("HiAI_" + tag, msg, throwable);
        }
        return -1;
    }

    public static int w(String tag, Throwable throwable) {
        return Log.w("HiAI_" + tag, throwable);
    }

    /**
     * Unlike the two-argument check, this overload always looks up the caller and logs at info
     * level, whatever isConditionCheckTrace holds.
     */
    public static boolean check(String tag, boolean cond, String msg) {
        String where = getLogInfo(ADDITIO_NNUMBER);
        String prefix = "";
        if (msg != null) {
            prefix = msg + " : ";
        }
        i(tag, prefix + " --> check is " + cond + " at " + where);
        return cond;
    }

    public static int choose(String tag, int value, String msg) {
        String where = getLogInfo(ADDITIO_NNUMBER);
        String prefix = "";
        if (msg != null) {
            prefix = msg + " : ";
        }
        i(tag, prefix + " --> choose is " + value + " at " + where);
        return value;
    }

    /**
     * 出现不可预知的异常
     */
    public static void exceptionCatched(String tag, Exception e, String msg) {
        // With msg, the text " : msg --> " sits between the fixed marker and e.toString(); without
        // msg, e.toString() follows the marker directly.
        String prefix = "";
        if (msg != null) {
            prefix = " : " + msg + " --> ";
        }
        e(tag, "exceptionCaught !!! " + prefix + e.toString());
    }

    /**
     * 构造函数，禁止实例化
     */
    private HiAILog() {
    }

    public static TimeCostCheck createTimeCostCheck(String tag, String msg) {
        return new TimeCostCheck(tag, msg);
    }

    /**
     * Holds one begin time per instance, so each timed section needs its own object, or must call
     * begin() again before end().
     */
    public static class TimeCostCheck {
        private long beginTime;
        private String mTag;
        private String mMsg;

        private TimeCostCheck(String tag, String msg) {
            mTag = tag;
            mMsg = msg;
        }

        /**
         * 开始计时
         */
        public void begin() {
            beginTime = System.currentTimeMillis();
        }

        /**
         * 计时结束时打印3个参数：1，消息和起始时间；2，结束时间；3，间隔时间
         */
        public void end() {
            // If begin() was never called, beginTime is still 0 and the logged cost equals endTime
            // itself. The times come from System.currentTimeMillis, so a clock change between the
            // two calls distorts the cost, and can even make it negative.
            long endTime = System.currentTimeMillis();
            String where = getLogInfo(3);
            String prefix = "";
            if (mMsg != null) {
                prefix = mMsg + " : ";
            }
            i(mTag, prefix + " begin time is " + beginTime + " end time is " + endTime + " cost " + (endTime
                    - beginTime) + " at " + where);
        }
    }

    /**
     * 栈打印
     *
     * @param throwable 异常
     * @return 栈信息
     */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
