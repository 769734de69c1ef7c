package com.huawei.draleria.ruleengine.rule.builders;

/**
 * RuleBuilder接口
 */
public interface RuleBuilder {
    /**
     * 构建Rule
     * @param listener
     */
    void buildRule(BuildFinishListener listener);
}
