/*
 * Reports a voice car-control directive result to its listener, putting the message into a Bundle
 * as "responseText" only when it is non-empty.
 */
package app.voice.directive;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.voice.CarControlDirectiveListener;

import app.util3.DraleRiaLog;

/**
 * The utilities class related to {@link CarControlDirectiveListener}.
 */
public class DirectiveCallbackUtil {
    /**
     * A null callback is logged and ignored. A null or empty msg passes a null bundle: code 0 with
     * msg "" gives onResult(0, null).
     */
    public static void notifyResult(int code, String msg, CarControlDirectiveListener callback) {
        if (callback == null) {
            DraleRiaLog.warn("DirectiveCallbackUtil ", "callback is null");
            return;
        }
        Bundle bundle = null;
        if (!TextUtils.isEmpty(msg)) {
            bundle = new Bundle();
            bundle.putString("responseText", msg);
        }
        callback.onResult(code, bundle);
    }
}
