package com.huawei.hiassistant.platform.base.messagebus;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * @param <T> type consumer
 */
public class SwitchConsumer<T> {
    /**
     * command map
     */
    private Map<String, Consumer<T>> commands = new HashMap<>();

    /**
     * add command
     *
     * @param command string command
     * @param consumer command run fun
     */
    public void addCommand(String command, Consumer<T> consumer) {
        // Adding a command again replaces its earlier consumer.
        commands.put(command, consumer);
    }

    /**
     * add command where command type is int
     *
     * @param command int command
     * @param consumer command run fun
     */
    public void addCommand(int command, Consumer<T> consumer) {
        // Int commands are stored as their decimal string, so process("5", t) finds addCommand(5,
        // ...).
        commands.put(String.valueOf(command), consumer);
    }

    /**
     * run command
     *
     * @param command command
     */
    public boolean process(String command, T t) {
        // Returns false for an unknown command or one mapped to null; true only after the consumer
        // has run.
        if (!commands.containsKey(command)) {
            return false;
        }
        if (commands.get(command) == null) {
            return false;
        }
        commands.get(command).accept(t);
        return true;
    }
}
