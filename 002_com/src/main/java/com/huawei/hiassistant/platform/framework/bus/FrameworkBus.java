package com.huawei.hiassistant.platform.framework.bus;

import com.huawei.hiassistant.platform.framework.bus.flow.BusinessFlowFlagManagerInterface;
import com.huawei.hiassistant.platform.framework.bus.flow.BusinessFlowStateManagerInterface;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageSenderInterface;
import com.huawei.hiassistant.platform.framework.commander.flow.BusinessFlowFlagManager;
import com.huawei.hiassistant.platform.framework.commander.flow.BusinessFlowStateManager;
import com.huawei.hiassistant.platform.framework.msg.MessageSenderImpl;

/**
 * Holds the framework-wide flow state, flow flag and message sender.
 */
public class FrameworkBus {
    /**
     * Each holder starts with the platform's own implementation, so a receiver or service that
     * sends before the platform starts reaches the bus; a setter replaces it.
     */
    private BusinessFlowStateManagerInterface businessFlowStateManager = BusinessFlowStateManager.getInstance();
    private BusinessFlowFlagManagerInterface businessFlowFlagManager = BusinessFlowFlagManager.getInstance();
    private MessageSenderInterface msgSender = new MessageSenderImpl();

    private FrameworkBus() {
    }

    /**
     * The holder class creates the single instance on first access, and class initialization makes
     * that thread-safe.
     */
    private static FrameworkBus getInstance() {
        return FrameworkBus.InstanceHolder.INSTANCE;
    }

    public static MessageSenderInterface msg() {
        return getInstance().msgSender;
    }

    /**
     * registerMsgSender
     *
     * @param msgSender msgSender
     */
    public static void registerMsgSender(MessageSenderInterface msgSender) {
        // Replaces any earlier sender; every later msg() call sees this one.
        FrameworkBus.getInstance().msgSender = msgSender;
    }

    /**
     * setFlowFlag
     *
     * @param stateManager stateManager
     */
    public static void setFlowFlag(BusinessFlowFlagManagerInterface stateManager) {
        FrameworkBus.getInstance().businessFlowFlagManager = stateManager;
    }

    /**
     * setFlowState
     *
     * @param stateManager stateManager
     */
    public static void setFlowState(BusinessFlowStateManagerInterface stateManager) {
        FrameworkBus.getInstance().businessFlowStateManager = stateManager;
    }

    public static BusinessFlowFlagManagerInterface flowFlag() {
        return getInstance().businessFlowFlagManager;
    }

    public static BusinessFlowStateManagerInterface flowState() {
        return getInstance().businessFlowStateManager;
    }

    private static class InstanceHolder {
        private static final FrameworkBus INSTANCE = new FrameworkBus();
    }
}
