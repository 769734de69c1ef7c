/*
 * Ends reasoning without results: startReasoning sets the fixed package string as extra and
 * reports failure, leaving any results the state already holds untouched.
 */
package com.huawei.perception.reasoning;

import java.util.List;

/**
 * 保底类
 *
 */
public class FallbackTask extends Reasoner {
    public FallbackTask(ReasoningState scene,
                        ScreenNodeData data,
                        ResultCallback2 callback,
                        List<ReasoningModule> modules,
                        int[] typeIds) {
        // Rules are filtered with category 1 and type 0.
        super(scene, data, callback,
                filterRules(modules, typeIds, 1, 0));
    }

    /**
     * 返回空信息，无结果
     */
    @Override
    public void startReasoning() {
        scene.setExtra("com.tencent.mm");
        callback.onFailure(scene);
    }
}
