/*
 * Binds to a remote service picked by package and action rather than by class; a null connection
 * returns false without any binding attempt.
 */
package caas2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import app.launch.ServiceStarter;

public class HiCallServiceBinder {
    private static final String TAG = "d";

    private Context context;

    public HiCallServiceBinder(Context context) {
        this.context = context;
    }

    public boolean bindHiCallService(ServiceConnection connection) {
        if (connection == null) {
            Log.e(TAG, "bindHiCallService fail, connection is null.");
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwvoipservice");
        intent.setAction("com.huawei.hwvoipservice.IHwVoipManager");
        return ServiceStarter.bindServiceSafely(this.context, intent, connection);
    }
}
