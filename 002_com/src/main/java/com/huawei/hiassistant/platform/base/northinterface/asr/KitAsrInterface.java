package com.huawei.hiassistant.platform.base.northinterface.asr;

/**
 * The speech recognition part of the voice kit SDK.
 */
public interface KitAsrInterface {
}
