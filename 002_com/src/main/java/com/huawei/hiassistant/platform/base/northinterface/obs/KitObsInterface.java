package com.huawei.hiassistant.platform.base.northinterface.obs;

/**
 * The object storage part of the voice kit SDK.
 */
public interface KitObsInterface {
}
