/*
 * Runs connection events one at a time on the looper passed to the constructor, turning each
 * message code into a ConnectionManager call. A disconnect also may start a background update
 * check and stops any driving call.
 */
package app.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.vallavia.DrivingCallSceneNotificationManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.hicar.mdmp.ConnectionManager;

import splitscreen.AutoSplitScreenModeManager;

/**
 * 车机连接处理类
 *
 */

public class ConnectOperHandler extends Handler {
    private static final String TAG = "BrideRaOperHandler ";

    /**
     * Codes 1 to 5 are dispatched in handleMessage; any other value is logged and dropped.
     */
    private static final int MSG_DISCONNECT_DEVICE = 1;

    private static final int MSG_CONNECT_FAIL = 2;

    private static final int MSG_SHOW_RUNNING = 3;

    private static final int MSG_AUTH_CHANNEL_DISCONNECT = 4;

    private static final int MSG_AUTH_CHANNEL_EXCEPTION = 5;

    public ConnectOperHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            DraleRiaLog.warn(TAG, "handleMessage: msg is null");
            return;
        }
        DraleRiaLog.info(TAG, "handleMessage: msg.what=" + msg.what);
        switch (msg.what) {
            case MSG_CONNECT_FAIL:
                ConnectionManager.getInstance().handleConnectFailure();
                break;
            case MSG_SHOW_RUNNING:
                ConnectionManager.getInstance().operDraleRiaShowRunning();
                break;
            case MSG_DISCONNECT_DEVICE:
                // The message's data Bundle goes straight to ConnectionManager; the update check
                // and driving-call stop follow only after it returns.
                ConnectionManager.getInstance().handleDisconnectDevice(msg.getData());
                // The update check runs only when split screen is supported by isSplitSupported
                // yet isSupportSplit reports false.
                if (AutoSplitScreenModeManager.getInstance().isSplitSupported()
                        && !AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
                    UpdateUtils.checkUpdateInBackground(CarApplication.getAppContext(), 0, null);
                }
                DrivingCallSceneNotificationManager.getInstance().stopDrivingCall();
                break;
            case MSG_AUTH_CHANNEL_DISCONNECT:
                ConnectionManager.getInstance().handleAuthChannelDisconnect();
                break;
            case MSG_AUTH_CHANNEL_EXCEPTION:
                ConnectionManager.getInstance().handleAuthChannelException();
                break;
            default:
                DraleRiaLog.info(TAG, "invalid msg");
                break;
        }
    }
}
