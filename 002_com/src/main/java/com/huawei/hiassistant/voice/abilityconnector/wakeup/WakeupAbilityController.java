/*
 * Puts a permission check in front of the wakeup client and keeps at most one client per
 * controller. start checks the permission, then, under a lock that all instances share, creates a
 * WakeupClient and keeps it only if its start succeeds. stop and release tear the current client
 * down under the same lock.
 */
package com.huawei.hiassistant.voice.abilityconnector.wakeup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;

import java.util.Optional;

class WakeupAbilityController {
    /**
     * The lock is static, so starts and stops on every controller instance wait for each other,
     * even though each instance has its own client.
     */
    private static final Object lock = new Object();
    private WakeupClient client;

    private boolean hasPermission() {
        return Optional.ofNullable(IAssistantConfig.getInstance().getAppContext())
                .map(WakeupAbilityController::checkPermission).orElse(false);
    }

    void start(Intent intent, @NonNull BaseWakeupListener wakeupListener) {
        // A missing permission ends start with error -7 before any client exists, while stop only
        // logs it and still tears the client down.
        if (!hasPermission()) {
            KitLog.warn("WakeupAbility", "no permission");
            wakeupListener.onError(-7, "no permission");
            return;
        }
        synchronized (lock) {
            if (client == null) {
                client = new WakeupClient(IAssistantConfig.getInstance().getAppContext());
                // A false result comes only after the client has already reported the cause to the
                // listener. The half-built client is released and dropped, so a later start can
                // try again.
                if (!client.start(intent, wakeupListener)) {
                    client.release();
                    client = null;
                }
            } else {
                // A second start while a client exists is rejected with -8 and does not replace
                // the client, so stop must be called first.
                wakeupListener.onError(-8, "wakeup client already exist");
            }
        }
    }

    void release() {
        stop();
    }

    void stop() {
        if (!hasPermission()) {
            KitLog.warn("WakeupAbility", "no permission");
        }
        synchronized (lock) {
            if (client != null) {
                // recycleClient must run before release, because release clears the remote
                // interface that recycleClient needs.
                client.recycleClient();
                client.release();
                client = null;
            }
        }
    }

    private static Boolean checkPermission(Context context) {
        // Below this version code of the service package the permission is assumed granted. At or
        // above it, the runtime permission must actually be granted.
        if (PackageUtil.getAppVersionCode(context, "com.huawei.vassistant") < 11006200) {
            return true;
        } else {
            return context.checkSelfPermission("com.huawei.hiai.wakeup.permission.USE_WAKEUP") == PackageManager.PERMISSION_GRANTED;
        }
    }
}
