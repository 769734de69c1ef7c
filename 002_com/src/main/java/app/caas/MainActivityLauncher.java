/*
 * Launches one fixed activity in a package different from the one HiCallLauncher targets. It logs
 * an error and returns on a null Context or Intent; otherwise it overwrites the intent's component
 * and passes the toast_id and toast_duration extras, defaulting to -1, to ActivityStarter.
 */
package app.caas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.launch.ActivityStarter;

public class MainActivityLauncher {
    private static final String TAG = "c";

    private Context context;

    public MainActivityLauncher(Context context) {
        this.context = context;
    }

    /**
     * The launch runs through the caller's Context, not the one stored by the constructor.
     */
    public void startMainActivity(Context activity, Intent actionCall) {
        if (activity == null || actionCall == null) {
            Log.e(TAG, "startMainActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startMainActivity");
        actionCall.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.hicontacts.PrilaviaActivity"));
        ActivityStarter.startActivityWithToast(activity, actionCall, "startPrilaViaActivity failed", actionCall.getIntExtra("toast_id", -1), actionCall.getIntExtra("toast_duration", -1));
    }
}
