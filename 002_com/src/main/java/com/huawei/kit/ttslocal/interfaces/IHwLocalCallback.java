package com.huawei.kit.ttslocal.interfaces;

import com.huawei.hiai.tts.interfaces.ITtsCallback;

/**
 * The callback that a caller of the local speech kit gives: the engine's events of
 * {@link ITtsCallback}.
 */
public interface IHwLocalCallback extends ITtsCallback {
}
