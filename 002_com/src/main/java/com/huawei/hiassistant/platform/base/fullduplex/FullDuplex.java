package com.huawei.hiassistant.platform.base.fullduplex;

/**
 * Entry to the full-duplex state: its states, constants and state manager.
 */
public class FullDuplex {
    private FullDuplex() {
    }

    /**
     * The state manager.
     *
     * @return the one state manager
     */
    public static FullDuplexStateManagerInterface stateManager() {
        return FullDuplexStateManager.getInstance();
    }

    /**
     * The full-duplex state of a turn: none, or the first turn of a full-duplex session.
     */
    public enum State {
        NONE,
        FIRST_TURN
    }

    /**
     * Full-duplex constants.
     */
    public static class Constants {
        /**
         * Time in ms after which the directives of a turn count as finished.
         */
        public static final Long FULLDUPLEX_DIRECTIVES_FINISHED_TIMEOUT = 10000L;

        private Constants() {
        }
    }
}
