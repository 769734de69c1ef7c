/*
 * Supplies the assistant platform with the client context. Each call builds a new context through
 * VoiceContextUtil, serializes it to JSON with GsonUtils and returns it in a fresh Intent under
 * the "client_context" extra.
 */
package com.huawei.hicar.voicemodule.intent;

import android.content.Intent;

import app.util3.DraleRiaLog;
import app.voice2.VoiceContextUtil;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ClientContextManagerInterface;

public class ClientContextManager implements ClientContextManagerInterface {
    private static final String TAG = "ClientContextManager ";

    @Override
    public Intent getClientContext() {
        DraleRiaLog.info(TAG, "getClientContext start");
        Intent intent = new Intent();
        intent.putExtra("client_context", GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        return intent;
    }
}
