package com.huawei.deviceai.util;

import android.content.Context;
import android.content.Intent;

import com.huawei.deviceai.constants.Constants;

public class VoiceUtils {
    /**
     * Adds decrypted "authAk" and "authSk" extras to msgIntent and returns that same instance. If
     * either argument is null, msgIntent is returned untouched.
     */
    public static Intent addAuthExtraInfo(Context context, Intent msgIntent) {
        if(context == null || msgIntent == null) {
            return msgIntent;
        }
        String code = Constants.getAkContent(context);
        String sk = Constants.getSkContent(context);
        msgIntent.putExtra("authAk", WhiteboxCipher.decrypt4Aes(code));
        msgIntent.putExtra("authSk", WhiteboxCipher.decrypt4Aes(sk));
        return msgIntent;
    }

    private VoiceUtils() {
    }
}
