/*
 * Runs a recovery flow on an activity handed to a(Activity): it tracks the activity and starts the
 * HMS JumpActivity for result with request code 2003. When that result arrives through a(int, int,
 * Intent), or the launch throws, it binds the kit service. A connection, a refused bind or a 3000
 * ms timeout each feed onCoreStartResult, where pendingStart lets onHmsCoreStarted run only the
 * first time, and that finishes the activity. a() cancels the timeout and releases the activity;
 * the activity, the flag and the timeout handler are the state these callbacks share.
 */
package kit.connect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;

import app.util.KitUtil;

import com.huawei.hmskit.kitactivity.a_2;
import com.huawei.hmskit.kitsupport.api.client.KitHuaweiMobileServicesUtil;

import log.ErrorLogger;

/**
 * Resolves a failed kit service binding by starting HMS core and binding again.
 */
public class KitBindingFailedResolution
        implements ServiceConnection, a_2 {

    /**
     * Starts true and is never set back, so one instance reports at most one start result; later
     * connections or timeouts are ignored.
     */
    private boolean pendingStart = true;

    /**
     * Created on the main looper by the first schedule and set to null by cancelBindTimeout, so
     * the next schedule builds a new one.
     */
    private Handler timeoutHandler = null;

    /**
     * Set by a(Activity) and cleared by a(); while it is null, steps that read it through
     * getActivity log and return.
     */
    private Activity activity;

    /**
     * If the launch throws, the flow skips the JumpActivity and binds the service right away; a
     * null activity ends here with no result reported.
     */
    private void startHmsJumpActivity(final Activity activity) {
        if (activity == null) {
            ErrorLogger.error("KitBindingFailedResolution", "tryStartHmsActivity, activity is null");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(KitHuaweiMobileServicesUtil.getHMSPackageName(activity),
                "com.huawei.hms.core.activity.JumpActivity");
        try {
            activity.startActivityForResult(intent, getRequestCode());
        } catch (ActivityNotFoundException | AndroidRuntimeException e) {
            ErrorLogger.error("KitBindingFailedResolution", "tryStartHmsActivity Failed then retryBindService");
            retryBindService();
        }
    }

    /**
     * The outcome paths go through here, and the flag makes the first call win, e.g. a timeout
     * false after a connected true is dropped.
     */
    private void onCoreStartResult(boolean isHmsServiceStart) {
        if (pendingStart) {
            pendingStart = false;
            onHmsCoreStarted(isHmsServiceStart);
        }
    }

    /**
     * Tracking finishes any other tracked activity still running, so only this one carries on the
     * flow.
     */
    @Override
    public void a(Activity activity) {
        if (activity == null) {
            ErrorLogger.error("KitBindingFailedResolution", "onBridgeActivityCreate, activity is null");
            return;
        }
        this.activity = activity;
        ActivityTracker.INSTANCE.trackActivity(activity);
        ErrorLogger.info("KitBindingFailedResolution", "onBridgeActivityCreate");
        startHmsJumpActivity(activity);
    }

    /**
     * Only logs; it changes no state.
     */
    @Override
    public void b() {
        ErrorLogger.info("KitBindingFailedResolution", "language changed");
    }

    /**
     * A true bind only means the request was accepted; the outcome arrives later through
     * onServiceConnected or the timeout, while a refused bind reports false at once.
     */
    private void retryBindService() {
        ErrorLogger.info("KitBindingFailedResolution", "retryBindService");
        boolean result = bindCoreService();
        if (result) {
            scheduleBindTimeout();
        } else {
            ErrorLogger.error("KitBindingFailedResolution", "In connect, bind core try fail");
            onCoreStartResult(false);
        }
    }

    /**
     * Returns false with no activity; BIND_AUTO_CREATE lets the bind start the service if it is
     * not running.
     */
    private boolean bindCoreService() {
        Activity activity = getActivity();
        if (activity == null) {
            ErrorLogger.error("KitBindingFailedResolution", "bindCoreService, activity is null");
            return false;
        }
        Intent intent = new Intent("com.huawei.hms.kit.kitservice");
        intent.setPackage(KitHuaweiMobileServicesUtil.getHMSPackageName(activity));
        return activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Removing a pending timeout before sending restarts the 3000 ms window on each retry instead
     * of stacking timers; on expiry it unbinds and reports false.
     */
    private void scheduleBindTimeout() {
        // Set the initial connection delay time to 3 seconds.
        int connectGrsDelay = 3000;

        // Schedule timeout check
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(2);
        } else {
            timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only what 2 is consumed; other messages return false and pass on.
                    if (msg != null && msg.what == 2) {
                        ErrorLogger.error("KitBindingFailedResolution", "In connect, bind core try timeout");
                        Activity activity = getActivity();
                        if (activity != null) {
                            KitUtil.unbindServiceSafely(activity, KitBindingFailedResolution.this);
                        }
                        onCoreStartResult(false);
                        return true;
                    }
                    return false;
                }
            });
        }
        timeoutHandler.sendEmptyMessageDelayed(2, connectGrsDelay);
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        // Cancelling first keeps a pending timeout from reporting failure after this success.
        cancelBindTimeout();
        ErrorLogger.info("KitBindingFailedResolution","onServiceConnected " + arg0);
        onCoreStartResult(true);
        Activity activity = getActivity();
        if (activity == null) {
            ErrorLogger.error("KitBindingFailedResolution", "onServiceConnected, activity is null");
            return;
        }
        // The binder is never used; the binding is dropped once success is reported.
        KitUtil.unbindServiceSafely(activity, this);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        ErrorLogger.info("KitBindingFailedResolution","Enter onServiceDisconnected.");
    }

    /**
     * Unbinds without cancelling the timeout or reporting, so if a timeout is still pending it
     * later reports false.
     */
    @Override
    public void onBindingDied(ComponentName name) {
        ErrorLogger.info("KitBindingFailedResolution","Enter service onBindingDied.");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        KitUtil.unbindServiceSafely(activity, this);
    }

    /**
     * Same as onBindingDied: it unbinds only.
     */
    @Override
    public void onNullBinding(ComponentName name) {
        ErrorLogger.info("KitBindingFailedResolution","Enter service onNullBinding.");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        KitUtil.unbindServiceSafely(activity, this);
    }

    private void cancelBindTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(2);
            timeoutHandler = null;
        }
    }

    /**
     * Overridable hook; the flag is only logged, so both true and false finish the activity with
     * extra value 0.
     */
    protected void onHmsCoreStarted(boolean isStartService) {
        Activity activity = getActivity();
        if (activity == null) {
            ErrorLogger.error("KitBindingFailedResolution", "onStartResult, activity is null");
            return;
        }
        ErrorLogger.info("KitBindingFailedResolution", "HMS core start:" + isStartService);
        finishBridgeActivity(0);
    }

    /**
     * Always sets RESULT_OK and puts resultCode in the intent.extra.RESULT extra; an activity
     * already finishing is skipped so finish is not repeated.
     */
    private void finishBridgeActivity(int resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            ErrorLogger.error("KitBindingFailedResolution", "finishBridgeActivity, activity is null or finishing");
            return;
        }
        ErrorLogger.info("KitBindingFailedResolution", "finishBridgeActivity：" + resultCode);
        Intent intent = new Intent();
        intent.putExtra("intent.extra.RESULT", resultCode);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Cancels the timeout before releasing the activity; afterwards getActivity returns null, so a
     * later connection only logs.
     */
    @Override
    public void a() {
        cancelBindTimeout();
        if (activity != null) {
            ActivityTracker.INSTANCE.untrackActivity(activity);
            activity = null;
        }
    }

    /**
     * Claims only results with code 2003 and returns false for others; resultCode and data are
     * ignored, so any outcome of the JumpActivity leads to a bind.
     */
    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return false;
        }
        ErrorLogger.info("KitBindingFailedResolution", "onBridgeActivityResult");
        retryBindService();
        return true;
    }

    public void a(int keyCode, KeyEvent event) {
        ErrorLogger.info("KitBindingFailedResolution", "On key up when resolve conn error");
    }

    /**
     * The same code both launches the JumpActivity and filters its result, so a subclass
     * overriding it changes both together.
     */
    public int getRequestCode() {
        return 2003;
    }

    /**
     * Overridable source of the activity for most steps; a() reads the field directly instead.
     */
    protected Activity getActivity() {
        return activity;
    }
}
