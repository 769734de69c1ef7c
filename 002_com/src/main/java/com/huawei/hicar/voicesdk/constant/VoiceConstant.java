package com.huawei.hicar.voicesdk.constant;

import android.content.Context;

import com.huawei.draleria.voicesdk.R$string;

/**
 * 语音SDK鉴权信息：加密保存的AK/SK
 *
 */
public class VoiceConstant {
    private VoiceConstant() {
    }

    /**
     * 获取加密的AK
     *
     * @param context 上下文
     * @return 加密的AK
     */
    public static String getAccessKey(Context context) {
        return context.getString(R$string.auth_ak);
    }

    /**
     * 获取加密的SK
     *
     * @param context 上下文
     * @return 加密的SK
     */
    public static String getSecretKey(Context context) {
        return context.getString(R$string.auth_sk);
    }
}
