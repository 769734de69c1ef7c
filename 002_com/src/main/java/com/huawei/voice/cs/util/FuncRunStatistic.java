/*
 * Logs function entry, exit and elapsed-time markers at info level by appending a fixed marker to
 * the function name, with the runtime appended last, e.g. "load__func_runtime__42", so matching
 * log lines can be found by marker.
 */
package com.huawei.voice.cs.util;

import com.huawei.voice.match.util.VoiceLogUtil;

public class FuncRunStatistic {
    private static final String TAG_FUNC_IN = "__func_in__";
    private static final String TAG_FUNC_OUT = "__func_out__";
    private static final String TAG_FUNC_RUNTIME = "__func_runtime__";

    public static void in(String tag, String functionName) {
        VoiceLogUtil.info(tag, functionName + "__func_in__");
    }

    public static void out(String tag, String functionName) {
        VoiceLogUtil.info(tag, functionName + "__func_out__");
    }

    public static void runtime(String tag, String functionName, long runtime) {
        VoiceLogUtil.info(tag, functionName + "__func_runtime__" + runtime);
    }
}
