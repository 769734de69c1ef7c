/*
 * Stand-in for the maker's app store download service: the answer of a task operation.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.response;

/**
 * Answer of a task operation.
 */
public class TaskOperationResponse {
}
