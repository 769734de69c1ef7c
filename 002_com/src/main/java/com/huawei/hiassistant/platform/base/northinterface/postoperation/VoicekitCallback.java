package com.huawei.hiassistant.platform.base.northinterface.postoperation;

import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;

/**
 * Receives the result of an operation that the voice kit ran.
 */
public interface VoicekitCallback {
    /**
     * The operation is done.
     *
     * @param voicekitCallbackInfo its result
     */
    void onCallback(VoicekitCallbackInfo voicekitCallbackInfo);
}
