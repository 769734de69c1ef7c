/*
 * Address extraction for page type 0. It filters the rules for that source type at construction
 * and starts AddressTask.start with a fixed package string.
 */
package com.huawei.perception.reasoning;

import java.util.List;

/**
 * 大众点评地址类抽离类
 *
 */
public class DianpingAddressTask extends AddressTask {
    static final int sourceType = 0;
    /**
     * A separate copy of the snapshot, because the parent's field is private and is set only
     * inside start.
     */
    private ScreenNodeData snapshot;

    /**
     * 大众点评地址类抽离类
     *
     * @param scene    状态
     * @param data     节点
     * @param callback 回调
     * @param modules  规则列表
     * @param typeIds  规则码
     */
    public DianpingAddressTask(ReasoningState scene,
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

    @Override
    public void startReasoning() {
        // Page type 0 sends address candidates through matchesByPrefix in the parent.
        super.start(snapshot, sourceType, "com.dianping.v1");
    }
}
