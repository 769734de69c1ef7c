/*
 * Sends an app-local dock-click broadcast through LocalBroadcastManager. This means only receivers
 * registered in the same process see it.
 */
package app.util3;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.base.AppContext;

/**
 * inner broadcast util.
 *
 */
public class BroadcastWrapperUtil {
    /**
     * sendDockClickBroadcast.
     *
     * @param extra keycode extra code
     */
    public static void sendDockClickBroadcast(String extra) {
        // Empty or null extras are rejected before building the Intent, so receivers can rely on
        // "keyCodeExtra" being non-empty.
        if (TextUtils.isEmpty(extra)) {
            DraleRiaLog.warn("BroadcastWrapperUtil ", "empty extra");
            return;
        }
        Intent intent = new Intent("com.huawei.draleria.ACTION_DOCK_CLICK");
        intent.putExtra("keyCodeExtra", extra);
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
        DraleRiaLog.info("BroadcastWrapperUtil ", "perform click dock broadcast : " + extra);
    }
}
