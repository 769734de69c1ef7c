/*
 * Handles a smaller set of messages on the Looper given at construction. Code 3 starts a device
 * service with the message's Bundle, code 7 makes ConnectionManager notify third-app status, and
 * any other code is only logged.
 */
package dorvotix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hicar.mdmp.ConnectionManager;

import app.util3.DraleRiaLog;

public class CarDorvotixStartDisplayHandler extends Handler {
    private static final String TAG = "CarDorvotixStartDisplayHandler ";

    /**
     * Same value and action as MSG_START_DEVICE_SERVICE in CarDorvotixOperHandler.
     */
    private static final int MSG_START_DEVICE_SERVICE = 3;

    /**
     * This code carries no data, so the message's Bundle is not read.
     */
    private static final int MSG_AI_DRALERIA_START = 7;

    public CarDorvotixStartDisplayHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null messages are logged and ignored.
        if (msg == null) {
            DraleRiaLog.warn(TAG, "handleMessage: msg is null");
            return;
        }
        DraleRiaLog.info(TAG, "handleMessage: msg.what=" + msg.what);
        switch (msg.what) {
            case MSG_START_DEVICE_SERVICE:
                ConnectionManager.getInstance().startDeviceService(msg.getData());
                break;
            case MSG_AI_DRALERIA_START:
                ConnectionManager.getInstance().notifyThirdAppStatus();
                break;
            default:
                DraleRiaLog.info(TAG, "invalid msg");
                break;
        }
    }
}
