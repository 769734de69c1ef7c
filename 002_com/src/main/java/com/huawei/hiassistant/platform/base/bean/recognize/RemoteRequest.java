package com.huawei.hiassistant.platform.base.bean.recognize;

/**
 * A request to run a command on another device: how it runs there ("messenger", "deeplink" or
 * "trans"), the command, and whether the other device's answer is uploaded as context.
 */
public class RemoteRequest {
    private String execType;

    private CommandData commandData;

    private boolean uploadFlag;

    public String getExecType() {
        return execType;
    }

    public CommandData getCommandData() {
        return commandData;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }
}
