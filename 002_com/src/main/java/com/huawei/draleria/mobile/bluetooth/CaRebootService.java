/*
 * When the awareness service reports a reboot, hands work to TaskExecutor that re-initialises
 * BluetoothRemindCache and then restarts ContextAwarenessMgr, in that order; the reboot's int
 * argument is ignored.
 */
package com.huawei.draleria.mobile.bluetooth;

import com.huawei.hiai.awareness.client.AbstractAwarenessRebootListener;

import app.bluetooth.ContextAwarenessMgr;
import app.remind.BluetoothRemindCache;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

/**
 * 场景感知服务重启监听
 *
 */
public class CaRebootService extends AbstractAwarenessRebootListener {
    @Override
    public void onReboot(int i) {
        DraleRiaLog.debug("CaRebootService ", "reboot mgs");
        TaskExecutor.getInstance().execute(CaRebootService::restoreBluetoothServices);
    }

    private static void restoreBluetoothServices() {
        BluetoothRemindCache.getInstance().init();
        ContextAwarenessMgr.getInstance().start();
    }
}
