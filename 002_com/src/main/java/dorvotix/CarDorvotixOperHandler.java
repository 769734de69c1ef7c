/*
 * Runs on the Looper given to its constructor. Each Message becomes one ConnectionManager call,
 * chosen by msg.what: codes 2 to 4 pass on the message's Bundle, codes 5 and 6 take no data, and
 * any other code is only logged.
 */
package dorvotix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hicar.mdmp.ConnectionManager;

import app.util3.DraleRiaLog;

/**
 * Dispatches dorvotix operation messages to the connection manager.
 *
 */
public class CarDorvotixOperHandler extends Handler {
    private static final String TAG = "CarDorvotixOperHandler ";

    /**
     * Code 3 has the same value and action as in CarDorvotixStartDisplayHandler.
     */
    private static final int MSG_SEND_DEVICE_COMMAND = 2;

    private static final int MSG_START_DEVICE_SERVICE = 3;

    private static final int MSG_STOP_DEVICE_SERVICE = 4;

    private static final int MSG_SWITCHTOCARUI = 5;

    private static final int MSG_SWITCHTOHICAR = 6;

    public CarDorvotixOperHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is logged and dropped before msg.what is read.
        if (msg == null) {
            DraleRiaLog.warn(TAG, "handleMessage: msg is null");
            return;
        }
        int what = msg.what;
        DraleRiaLog.info(TAG, "handleMessage: msg.what=" + what);
        // For example, a message with what = 4 reaches the stop-service branch, and its Bundle
        // from getData() is handed over as is.
        switch (what) {
            case MSG_SEND_DEVICE_COMMAND:
                ConnectionManager.getInstance().sendCommandToCar(msg.getData());
                break;
            case MSG_START_DEVICE_SERVICE:
                ConnectionManager.getInstance().startDeviceService(msg.getData());
                break;
            case MSG_STOP_DEVICE_SERVICE:
                ConnectionManager.getInstance().stopDeviceService(msg.getData());
                break;
            case MSG_SWITCHTOCARUI:
                ConnectionManager.getInstance().switchToCarUi();
                break;
            case MSG_SWITCHTOHICAR:
                ConnectionManager.getInstance().switchToDraleRia();
                break;
            // Unknown codes end here with only a log line, including 7, which
            // CarDorvotixStartDisplayHandler accepts.
            default:
                DraleRiaLog.info(TAG, "invalid msg");
        }
    }
}
