package com.huawei.hiassistant.platform.base.messagebus;

import java.util.HashMap;
import java.util.Map;

/**
 * switch command execute
 */
public class SwitchCommand {
    /**
     * command map
     */
    private Map<String, Runnable> commands = new HashMap<>();

    /**
     * add command
     *
     * @param command string command
     * @param runnable command run fun
     */
    public void addCommand(String command, Runnable runnable) {
        // Adding a command again replaces its earlier handler.
        commands.put(command, runnable);
    }

    /**
     * add command where command type is int
     *
     * @param command int command
     * @param runnable command run fun
     */
    public void addCommand(int command, Runnable runnable) {
        // Int commands are stored as their decimal string, so process("5") finds addCommand(5,
        // ...).
        commands.put(String.valueOf(command), runnable);
    }

    /**
     * run command
     *
     * @param command command
     */
    public boolean process(String command) {
        // Returns true once the handler has run, false when the command was never added.
        if (commands.containsKey(command)) {
            commands.get(command).run();
            return true;
        }
        return false;
    }
}
