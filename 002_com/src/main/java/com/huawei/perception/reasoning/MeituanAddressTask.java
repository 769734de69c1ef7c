/*
 * Address extraction for page type 1; it differs from the type 0 task only in the source type and
 * in the fixed package string passed to start.
 */
package com.huawei.perception.reasoning;

import java.util.List;

/**
 * 美团地址类抽离类
 *
 */
public class MeituanAddressTask extends AddressTask {
    static final int sourceType = 1;
    private ScreenNodeData snapshot;

    public MeituanAddressTask(ReasoningState scene,
                              ScreenNodeData data,
                              ResultCallback2 callback,
                              List<ReasoningModule> modules,
                              int[] typeIds) {
        super(scene,
                data,
                callback,
                AddressTask.loadModules(
                        modules, typeIds, sourceType
                )
        );
        snapshot = data;
    }

    /**
     * 开始抽离
     */
    @Override
    public void startReasoning() {
        // Page type 1 also makes the title search reorder rules through joinIds and sends address
        // checks through matchesRelativeText.
        super.start(snapshot, sourceType, "com.sankuai.meituan");
    }
}
