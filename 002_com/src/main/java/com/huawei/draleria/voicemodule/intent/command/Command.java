package com.huawei.draleria.voicemodule.intent.command;

/**
 * 抽象的意图执行体
 */
public interface Command {
    /**
     * 执行动作
     */
    void execute();
}
