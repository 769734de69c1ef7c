/*
 * Stand-in for the maker's performance-monitoring SDK: the shared agent log.
 */
package com.huawei.agconnect.apms.log;

/**
 * Holder of the agent log.
 */
public final class AgentLogManager {
    private static final AgentLog LOG = new AgentLog();

    private AgentLogManager() {
    }

    public static AgentLog getAgentLog() {
        return LOG;
    }
}
