package com.huawei.hiassistant.platform.base.bean;

/**
 * A request for one kind of awareness data: its data id and the mode to read it in.
 */
public class AwarenessReqParam {
    private final int dataId;

    private final int mode;

    public AwarenessReqParam(int dataId, int mode) {
        this.dataId = dataId;
        this.mode = mode;
    }

    public int getDataId() {
        return dataId;
    }

    public int getMode() {
        return mode;
    }
}
