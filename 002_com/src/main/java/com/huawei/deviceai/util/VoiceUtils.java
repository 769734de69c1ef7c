/*
 * Attaches the access key and secret key, each passed through WhiteboxCipher.decrypt4Aes, to an
 * intent as the authAk and authSk extras.
 */
package com.huawei.deviceai.util;

import android.content.Context;
import android.content.Intent;

import com.huawei.hicar.voicesdk.constant.VoiceConstant;

public class VoiceUtils {
    public static Intent addAuthExtraInfo(Context context, Intent msgIntent) {
        // A null context or intent makes it return the intent as given, without extras.
        if(context == null || msgIntent == null) {
            return msgIntent;
        }
        String code = VoiceConstant.getAccessKey(context);
        String sk = VoiceConstant.getSecretKey(context);
        msgIntent.putExtra("authAk", WhiteboxCipher.decrypt4Aes(code));
        msgIntent.putExtra("authSk", WhiteboxCipher.decrypt4Aes(sk));
        return msgIntent;
    }

    private VoiceUtils() {
    }
}
