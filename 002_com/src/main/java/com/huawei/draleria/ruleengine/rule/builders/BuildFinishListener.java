package com.huawei.draleria.ruleengine.rule.builders;

import java.util.List;

import app.rule.engine.Rule;

/**
 * RuleBuilder构建Rule结束时的回调
 */
public interface BuildFinishListener {
    /**
     * 构建成功
     * @param rules
     */
    void onBuildSuccess(List<Rule> rules);

    /**
     * 构建失败
     * @param errorCode
     */
    void onBuildFailed(String errorCode);
}
