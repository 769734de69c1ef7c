/*
 * Mutable request holder. It pairs a short command code with a string-keyed extras map that starts
 * empty, and an optional byte array that stays null until set.
 */
package com.huawei.draleria.carhop.bean;

import java.util.HashMap;
import java.util.Map;

public class CmdRequest {
    private byte[] bigDataMsg = null;
    private short mCmdCode;
    private Map<String, Object> mExtras = new HashMap<>();

    public CmdRequest(short code) {
        this.mCmdCode = code;
    }

    public short getCmdCode() {
        return this.mCmdCode;
    }

    public void setCmdCode(short cmdCode) {
        this.mCmdCode = cmdCode;
    }

    public Map<String, Object> getExtras() {
        return this.mExtras;
    }

    /**
     * Stores the given map itself, so later changes by the caller show up here.
     */
    public void setExtras(Map<String, Object> extras) {
        this.mExtras = extras;
    }

    public byte[] getBigDataMsg() {
        return this.bigDataMsg;
    }

    public void setBigDataMsg(byte[] bigDataMsg) {
        this.bigDataMsg = bigDataMsg;
    }
}
