package com.huawei.hiai.dm.service;

/**
 * The result codes of the dialog service's client: 0 is success.
 */
public enum DmServiceCodes {
    OK(0, "ok"),

    GET_DM_SERVICE_REMOTE_EXCEPTION(-1, "get dm service remote exception"),

    DO_DIALOG_REMOTE_EXCEPTION(-2, "do dialog remote exception");

    private final int mErrCode;

    private final String mErrMsg;

    DmServiceCodes(int errCode, String errMsg) {
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
