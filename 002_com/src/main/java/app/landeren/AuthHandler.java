/*
 * Runs authentication steps on the thread of the supplied Looper by mapping message codes to
 * ConnectionManager calls, passing the message's data Bundle to each step except code 6, which
 * stops authentication control.
 */
package app.landeren;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util3.DraleRiaLog;

import com.huawei.hicar.mdmp.ConnectionManager;

public class AuthHandler extends Handler {

    public AuthHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            DraleRiaLog.warn("BrideRaAuthHandler ", "handleMessage: msg is null");
            return;
        }
        DraleRiaLog.info("BrideRaAuthHandler ", "handleMessage: msg.what=" + msg.what);
        // Codes 2 to 5 forward the Bundle; any other code, such as 0 or 7, is logged and ignored.
        switch (msg.what) {
            case 2:
                ConnectionManager.getInstance().sendThroughAuthData(msg.getData());
                break;
            case 3:
                ConnectionManager.getInstance().setAuthData(msg.getData());
                break;
            case 4:
                ConnectionManager.getInstance().startAuthRemoteDevice(msg.getData());
                break;
            case 5:
                ConnectionManager.getInstance().remoteDeviceAuthResult(msg.getData());
                break;
            case 6:
                ConnectionManager.getInstance().stopAuthControl();
                break;
            default:
                break;
        }
    }
}
