/*
 * Chooses between two shared processor instances by intent count: 2 selects the double-intent one,
 * any other count the multi-intent one. It initialises the chosen instance on first use in a
 * round. The instances are static, so their state lasts until destroy.
 */
package com.huawei.hiassistant.platform.base.multipintentions;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;

public class ScriptProcessorFactory {
    private static final int TWO_INTENT = 2;
    private static final BaseScriptProcessor DOUBLE_INTENT_PROCESSOR =
            new DoubleIntentScriptProcessor();
    private static final BaseScriptProcessor MULTI_INTENT_PROCESSOR =
            new MultiIntentScriptProcessor();

    private ScriptProcessorFactory() {
    }

    /**
     * get BaseScriptProcessor
     * @param session session
     * @param totalIntent totalIntent
     * @return BaseScriptProcessor
     */
    public static BaseScriptProcessor getProcessor(Session session, int totalIntent) {
        BaseScriptProcessor processor =
                (totalIntent == TWO_INTENT) ? DOUBLE_INTENT_PROCESSOR : MULTI_INTENT_PROCESSOR;
        // Skipped while already initialised, so the session and total from the round's first call
        // are kept.
        if (!processor.isInit()) {
            processor.init(session, totalIntent);
        }
        return processor;
    }
}
