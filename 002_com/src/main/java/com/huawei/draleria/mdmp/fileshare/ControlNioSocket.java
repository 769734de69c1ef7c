/*
 * Carries control commands as JSON objects with "cmdType" and "cmdContent" fields over the framed
 * socket. sendControlCommand builds the JSON and makes sure the server is started. It then queues
 * the command and sets write interest, and the selector thread later sends it through onWrite and
 * writeString. Incoming frames are parsed in onRead and passed to the registered listener.
 */
package com.huawei.draleria.mdmp.fileshare;

import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import app.util3.DraleRiaLog;

import java.nio.channels.SelectionKey;

public class ControlNioSocket extends BaseNioSocket {
    private ControlListener controlListener;

    public ControlNioSocket(String cmdId) {
        super(cmdId);
    }

    /**
     * initServer does nothing if the server already runs. Before a client connects,
     * switchToWriteMode does nothing, and the queued command instead sets the initial write mode
     * when the connection is accepted.
     */
    private void sendCommand(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            DraleRiaLog.warn("ControlNioSocket ", "invalid params");
            return;
        }

        DraleRiaLog.debug("ControlNioSocket ", "sendCmd: " + cmd);
        initServer();
        addWriteMessage(cmd);
        switchToWriteMode();
    }

    /**
     * 发送控制命令
     *
     * @param cmdType 命令类型
     * @param cmdContent 命令内容
     */
    public void sendControlCommand(int cmdType, String cmdContent) {
        // Only negative types are refused.
        if (cmdType < 0) {
            DraleRiaLog.warn("ControlNioSocket ", "invalid params");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmdType", cmdType);
        jsonObject.put("cmdContent", cmdContent);
        String cmd = jsonObject.toJSONString();
        sendCommand(cmd);
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    @Override
    protected void destroy() {
        super.destroy();
        controlListener = null;
    }

    @Override
    protected void onRead(SelectionKey key) {
        // Null or empty content, whether from no connection or a rejected frame, is ignored.
        String content = readString();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject outerObject = JSON.parseObject(content);
            int cmdType = outerObject.getIntValue("cmdType");
            String cmdContent = outerObject.getString("cmdContent");
            // Copied to a local so a concurrent destroy clearing the field cannot null it between
            // the check and the call.
            ControlListener listener = controlListener;
            if (listener != null) {
                listener.onCmdReceive(cmdType, cmdContent);
            }
        } catch (JSONException e) {
            DraleRiaLog.error("ControlNioSocket ", "onRead JSONException");
        }
    }

    @Override
    protected void onSocketException(int statusCode) {
        // Only logs; the status code is not acted on.
        DraleRiaLog.debug("ControlNioSocket ", "control channel exception");
    }

    @Override
    protected void onWrite(SelectionKey key, String message) {
        DraleRiaLog.debug("ControlNioSocket ", "onWrite message : " + message);
        writeString(message);
    }

    /**
     * 控制命令接收监听器
     */
    public interface ControlListener {
        /**
         * 收到控制命令
         *
         * @param cmdType 控制命令类型
         * @param content 命令内容
         */
        void onCmdReceive(int cmdType, String content);
    }
}
