/*
 * Stand-in for the maker's app store download service: the download tasks, by package name.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.response;

import java.util.Map;

/**
 * Answer of a task query.
 */
public class QueryTaskResponse {
    private Map<String, TaskInfo> taskList;

    public Map<String, TaskInfo> getTaskList() {
        return taskList;
    }
}
