/*
 * Stand-in for the maker's context-awareness SDK: the client that reports data and sends
 * messages to the awareness service, here the in-process AwarenessService stand-in, which keeps
 * them as records under their names.
 */
package com.huawei.hiai.awareness.dataaccess;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.awareness.client.AwarenessService;
import com.huawei.hiai.awareness.dataaccess.message.Message;

/**
 * Reports data and messages.
 */
public class AwarenessClient {
    private static final String TAG = "AwarenessClient";

    public AwarenessClient(Context context) {
    }

    /**
     * Reports a record.
     *
     * @param dataBean the record, named by its header "Name"
     * @return false for a null or unnamed record
     */
    public boolean reportData(DataBean dataBean) {
        if (dataBean == null || TextUtils.isEmpty(dataBean.getName())) {
            return false;
        }
        AwarenessService.keepRecord(dataBean.getName(), dataBean.toJsonString());
        LogUtil.info(TAG, "reported " + dataBean.getName());
        return true;
    }

    /**
     * Sends a message.
     *
     * @param message the message, named by its session's message name
     * @return false for a message without session or content
     */
    public boolean sendMessage(Message message) {
        if (message == null || message.getSession() == null || message.getContent() == null) {
            return false;
        }
        AwarenessService.keepRecord(message.getSession().getMessageName(), message.getContent().toJsonString());
        LogUtil.info(TAG, "sent " + message.getSession().getMessageName());
        return true;
    }
}
