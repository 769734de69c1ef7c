/*
 * Puts the app's access key and secret key into an Intent as the extras authAk and authSk, each
 * passed through WhiteboxCipher.decrypt4Aes first, and returns the same Intent object it was
 * given.
 */
package app.voice.id;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.WhiteboxCipher;
import com.huawei.hicar.voicesdk.constant.VoiceConstant;

/**
 * 用于对sk，ak解密，通过intent传出
 *
 */
public class VoiceAuthHelper {
    /**
     * 解密AK/SK并放入intent中。
     *
     * @param context
     * 上下文
     * @param intent
     * 要放入鉴权信息的intent
     * @return Intent
     */
    public static Intent putAuthExtras(Context context, Intent intent) {
        // With a null context or intent nothing is added and the intent argument comes back
        // unchanged, possibly null.
        if (context == null || intent == null) {
            return intent;
        }
        String ak = VoiceConstant.getAccessKey(context);
        String sk = VoiceConstant.getSecretKey(context);
        intent.putExtra("authAk", WhiteboxCipher.decrypt4Aes(ak));
        intent.putExtra("authSk", WhiteboxCipher.decrypt4Aes(sk));
        return intent;
    }
}
