package com.huawei.draleria.almedex.intent.command;

/**
 * Command
 *
 */
public interface Command {
    /**
     * execute command
     */
    void execute();
}
