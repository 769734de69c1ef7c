package com.huawei.hiassistant.platform.base.messagebus;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * switch command execute
 *
 * @param <T> input var
 * @param <U> input var
 */
public class SwitchBiConsumer<T, U> {
    /**
     * command map
     */
    private Map<String, BiConsumer<T, U>> commands = new HashMap<>();

    /**
     * add command
     *
     * @param command string command
     * @param runnable command run fun
     */
    public void addCommand(String command, BiConsumer<T, U> runnable) {
        // Adding a command again replaces its earlier handler.
        commands.put(command, runnable);
    }

    /**
     * add command where command type is int
     *
     * @param command int command
     * @param runnable command run fun
     */
    public void addCommand(int command, BiConsumer<T, U> runnable) {
        // Int commands are stored as their decimal string, so process("5", t, u) finds a handler
        // added with addCommand(5, ...).
        commands.put(String.valueOf(command), runnable);
    }

    /**
     * run command
     *
     * @param command command
     */
    public boolean process(String command, T t, U u) {
        // Returns false for an unknown command or one mapped to null; true only after the handler
        // has run.
        if (!commands.containsKey(command)) {
            return false;
        }
        if (commands.get(command) == null) {
            return false;
        }
        commands.get(command).accept(t, u);
        return true;
    }
}
