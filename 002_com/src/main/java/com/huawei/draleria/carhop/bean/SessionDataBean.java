/*
 * Message holder keyed by a short message type set at construction, with a command code defaulting
 * to 0 and an extras map; its helpers log a warning and skip bad input instead of throwing.
 */
package com.huawei.draleria.carhop.bean;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

public class SessionDataBean {
    private static final String TAG = "SessionDataBean ";
    private short mCmdCode;
    private Map<String, Object> mExtras = new HashMap<>();
    private short mMsgType;

    public SessionDataBean(short msgType) {
        this.mMsgType = msgType;
    }

    public short getCmdCode() {
        return this.mCmdCode;
    }

    public void setCmdCode(short cmdCode) {
        this.mCmdCode = cmdCode;
    }

    public short getMsgType() {
        return this.mMsgType;
    }

    public void setMsgType(short msgType) {
        this.mMsgType = msgType;
    }

    /**
     * An empty or null key logs and returns null, the same as a missing entry.
     */
    public Object getExtra(String key) {
        if (!TextUtils.isEmpty(key)) {
            return this.mExtras.get(key);
        }
        DraleRiaLog.warn(TAG, "getExtra: invalid param");
        return null;
    }

    public void putExtra(String key, Object value) {
        // Null values are rejected, so entries added here never read back as null.
        if (TextUtils.isEmpty(key) || value == null) {
            DraleRiaLog.warn(TAG, "putExtra: invalid param");
        } else {
            this.mExtras.put(key, value);
        }
    }

    public Map<String, Object> getExtras() {
        return this.mExtras;
    }

    public void setExtras(Map<String, Object> extras) {
        // A null map is ignored and the current one kept; a non-null map is stored by reference.
        if (extras == null) {
            DraleRiaLog.warn(TAG, "setExtras: invalid param");
        } else {
            this.mExtras = extras;
        }
    }
}
