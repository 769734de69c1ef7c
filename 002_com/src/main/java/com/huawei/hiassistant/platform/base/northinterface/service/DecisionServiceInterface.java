package com.huawei.hiassistant.platform.base.northinterface.service;

/**
 * The decision service part of the voice kit SDK.
 */
public interface DecisionServiceInterface {
}
