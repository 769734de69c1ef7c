package com.huawei.kit.tts.interfaces;

import com.huawei.hiai.tts.interfaces.ITtsCallback;

/**
 * The callback that a caller of the cloud speech kit gives: the engine's events of
 * {@link ITtsCallback}.
 */
public interface IHwTTsCallback extends ITtsCallback {
}
