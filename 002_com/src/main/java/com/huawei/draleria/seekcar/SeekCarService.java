/*
 * Turns integer actions sent from notifications into seek-car operations. Taking a PDR picture
 * stops recording, backtracking brings a seek-car screen forward, and reviewing opens the record
 * screen or removes the backtracking notification. startPdrBacktrack is static and can be called
 * with any non-null context.
 */
package com.huawei.draleria.seekcar;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.huawei.draleria.client.control.park.notification.ParkNotificationManager;
import com.huawei.hicar.seekcar.view.SeekRecordActivity;

import java.util.Optional;

import app.lifecycle.ActivityTracker;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.launch.ActivityStarter;
import com.huawei.hicar.common.CommonUtil;
import unnamed.SeekCarConfig;

/**
 * 寻车服务，处理通知中的寻车相关操作
 *
 */
public class SeekCarService extends Service {
    private static final String TAG = "SeekCarService ";

    private static Intent buildRecordIntent(Context context) {
        return new Intent(context, SeekRecordActivity.class);
    }

    private static Intent buildActivityIntent(Context context, Activity activity) {
        // The intent targets the class of the top activity, not the instance, so CLEAR_TOP can
        // bring back an existing instance of that class.
        return new Intent(context, activity.getClass());
    }

    /**
     * PDR 寻车导航
     */
    public static void startPdrBacktrack(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "pdrBacktrack context is null");
            return;
        }
        // The status bar is collapsed even when no record is available and nothing is launched.
        CommonUtil.collapseStatusBar();
        if (SeekCarConfig.getInstance().isRecordAvailable()) {
            Optional<Activity> optional = ActivityTracker.getInstance().getTopActivity();
            // Falls back to SeekRecordActivity only when the tracker has no top activity.
            Intent intent = optional.map(activity -> buildActivityIntent(context, activity))
                    .orElseGet(() -> buildRecordIntent(context));
            // NEW_TASK is required because the context may be a service rather than an activity;
            // CLEAR_TOP removes activities above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityStarter.startActivitySafely(context, intent, TAG);
        }
    }

    /**
     * 查看PDR录制记录
     */
    private void reviewPdrRecord() {
        // 记录不可用时移除回溯通知
        if (SeekCarConfig.getInstance().isRecordAvailable()) {
            CommonUtil.collapseStatusBar();
            Intent intent = new Intent(this, SeekRecordActivity.class);
            // Marks the launch as coming from a notification for the record screen.
            intent.putExtra("IS_FROM_NOTIFICATION", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityStarter.startActivitySafely(this, intent, TAG);
        } else {
            DraleRiaLog.warn(TAG, "reviewPdrRecord record is not available");
            // With no usable record, the backtracking notification is removed instead of opening a
            // screen.
            ParkNotificationManager.removeNotification("ntf_type_pdr_backtracking");
        }
    }

    private void stopRecording() {
        SeekCarConfig.getInstance().stopRecording();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DraleRiaLog.debug(TAG, " onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent ends early. START_NOT_STICKY also keeps the system from restarting this
        // service with a null intent after killing it.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "onStartCommand intent is null");
            return Service.START_NOT_STICKY;
        }
        int action = IntentWrapperUtils.getIntExtra(intent, "action", -1);
        DraleRiaLog.debug(TAG, "onStartCommand, action: " + action);
        switch (action) {
            case 1:
                // PDR拍照
                SeekCarReportHelper.reportPdrTakePictureAction(1);
                stopRecording();
                break;
            case 2:
                // 开始PDR回溯
                startPdrBacktrack(this);
                // The notification-entry report goes out only when this extra is true; other
                // starts of action 2 report nothing.
                if (IntentWrapperUtils.getBooleanExtra(intent, "IS_FROM_NOTIFICATION", false)) {
                    SeekCarReportHelper.reportClickSeekElevatorNotify(SeekCarReportHelper.ReportSeekElevatorNotify.FROM_NOTIFY.getValue());
                }
                break;
            case 3:
                // 查看PDR记录
                reviewPdrRecord();
                break;
            default:
                DraleRiaLog.warn(TAG, "unknown action");
                break;
        }
        return Service.START_NOT_STICKY;
    }
}
