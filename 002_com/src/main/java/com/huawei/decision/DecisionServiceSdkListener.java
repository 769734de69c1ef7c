package com.huawei.decision;

/**
 * Told whether DecisionServiceSdk.create connected to the decision service.
 */
public interface DecisionServiceSdkListener {
    /**
     * The service is connected.
     *
     * @param sdk the connected sdk
     */
    void onSuccess(DecisionServiceSdk sdk);

    /**
     * The service could not be connected.
     *
     * @param errorCode one of the codes of Error
     * @param errorMsg its message
     */
    void onError(int errorCode, String errorMsg);

    /**
     * Why a create failed.
     */
    enum Error {
        INIT_FAILED_INVALID_PARAMS(1, "invalid params"),
        INIT_FAILED_REENTRANT(2, "decision service already bound"),
        INIT_FAILED_UNKNOWN(3, "decision service connection failed");

        private final int errorCode;

        private final String errorMsg;

        Error(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
