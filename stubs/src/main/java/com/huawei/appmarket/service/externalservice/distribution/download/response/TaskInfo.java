/*
 * Stand-in for the maker's app store download service: the state of one download task.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.response;

/**
 * A download task.
 */
public class TaskInfo {
    private int appStatusType;
    private int status;
    private int progress;

    public int getAppStatusType() {
        return appStatusType;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
