package com.huawei.hiassistant.platform.base.commonrejection;

/**
 * Entry to common rejection: its constants, state manager and calculator.
 */
public class CommonRejection {
    private CommonRejection() {
    }

    /**
     * Common rejection constants.
     */
    public static class Constants {
        /**
         * Front VAD time in ms below which no further listening is started.
         */
        public static final long MIN_VAD_FRONT_TIME = 1000L;

        private Constants() {
        }
    }

    /**
     * Gives the state manager and the calculator.
     */
    public static class Helper {
        private Helper() {
        }

        public static CommonRejectionStateManagerInterface stateManager() {
            return CommonRejectionStateManager.getInstance();
        }

        public static CommonRejectionCalculatorInterface calculator() {
            return CommonRejectionCalculator.getInstance();
        }
    }
}
