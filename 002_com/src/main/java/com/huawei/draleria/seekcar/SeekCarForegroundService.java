/*
 * Keeps the seek-car flow in the foreground while tasks run, counting start and stop requests that
 * arrive as integer actions in onStartCommand. The first start shows the requested notification,
 * and the service stops itself when the count drops to zero or on a forced end.
 * showForegroundNotification records which type is on screen. That field drives deduplication, the
 * locale refresh and which notification onDestroy removes.
 */
package com.huawei.draleria.seekcar;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.draleria.client.control.park.notification.TypeNotifier;
import com.huawei.draleria.client.control.park.notification.ParkNotificationManager;

import java.util.Locale;
import java.util.Optional;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * 寻车服务
 *
 */
public class SeekCarForegroundService extends Service {
    // 保存当前的通知类型
    private String mCurrentTypeNotification;

    // 当前任务数量
    private int taskCount = 0;

    /**
     * Set from the stop intent's "isRemoveNtf" extra and forced to true by action 4; onDestroy
     * removes the backtracking notification only while this is false.
     */
    private boolean mIsRemoveNtf = true;

    /**
     * Starts as null, so the first configuration change with a usable locale always counts as a
     * change and rebuilds the notification.
     */
    private Locale currentLocale = null;

    /**
     * 当前服务绑定信息，当前返回null
     *
     * @param intent 绑定的Intent
     * @return null
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleList newLocaleList = newConfig.getLocales();
        if (newLocaleList == null || newLocaleList.isEmpty()) {
            return;
        }
        Locale currentNewLocale = newLocaleList.get(0);
        if (currentNewLocale == null) {
            return;
        }
        DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "onConfigurationChanged locale=" + currentNewLocale);
        // A changed locale forces the current type to be rebuilt even though it is already shown,
        // so its text follows the new language.
        if (!currentNewLocale.equals(currentLocale)) {
            currentLocale = currentNewLocale;
            showForegroundNotification(mCurrentTypeNotification, true);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "onDestroy mIsRemoveNtf=" + mIsRemoveNtf
                + ", mCurrentTypeNotification=" + mCurrentTypeNotification);
        taskCount = 0;
        // The take-picture notification is removed whatever mIsRemoveNtf holds; the backtracking
        // one only when mIsRemoveNtf is false.
        if ("ntf_type_take_picture".equals(mCurrentTypeNotification)) {
            ParkNotificationManager.removeNotification("ntf_type_take_picture");
        } else if (!mIsRemoveNtf && "ntf_type_pdr_backtracking".equals(mCurrentTypeNotification)) {
            ParkNotificationManager.removeNotification("ntf_type_pdr_backtracking");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no action extra the default -1 falls through to the warning branch.
        int action = IntentWrapperUtils.getIntExtra(intent, "action", -1);
        DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "onStartCommand, action: " + action);
        switch (action) {
            case 3:
                // 拍照通知
                showForegroundNotification("ntf_type_take_picture", false);
                break;
            case 2:
                // PDR停止通知
                showForegroundNotification("ntf_type_pdr_stop", false);
                break;
            case 1:
                // 结束一个任务
                taskCount--;
                DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "stop task num: " + taskCount);
                if (taskCount <= 0) {
                    // When no notification has been shown yet, the PDR take-picture notification
                    // is posted before stopSelf.
                    if (TextUtils.isEmpty(mCurrentTypeNotification)) {
                        showForegroundNotification("ntf_type_pdr_take_picture", false);
                    }
                    mIsRemoveNtf = IntentWrapperUtils.getBooleanExtra(intent, "isRemoveNtf", mIsRemoveNtf);
                    stopSelf();
                    taskCount = 0;
                }
                break;
            case 0:
                // 开始一个任务
                if (taskCount <= 0) {
                    taskCount = 0;
                }
                if (taskCount == 0) {
                    showForegroundNotification(IntentWrapperUtils.getStringExtra(intent, "ntf_type"), false);
                }
                taskCount++;
                DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "start task num: " + taskCount);
                break;
            case 4:
                // 强制结束所有任务
                DraleRiaLog.debug("SeekCar: SeekCarForegroundService ",
                        "end task num: " + taskCount + ", current notify:" + mCurrentTypeNotification);
                // As in the stop path, a notification is put up first if none was shown. The count
                // is then cleared however many tasks were running.
                if (TextUtils.isEmpty(mCurrentTypeNotification)) {
                    showForegroundNotification("ntf_type_pdr_backtracking", false);
                }
                taskCount = 0;
                mIsRemoveNtf = true;
                stopSelf();
                break;
            default:
                DraleRiaLog.warn("SeekCar: SeekCarForegroundService ", "unknown action");
                break;
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * 设置前台service
     *
     * @param type         通知类型
     * @param isForceShown 是否强制更新通知
     */
    private void showForegroundNotification(String type, boolean isForceShown) {
        // Without forcing, asking again for the type already on screen returns early, so
        // startForeground is not called twice.
        if (!isForceShown && type.equals(mCurrentTypeNotification)) {
            DraleRiaLog.warn("SeekCar: SeekCarForegroundService ", "setForegroundService notification is showing");
            return;
        }
        // Other notifications are cleaned using the id of the new type before the new one is
        // posted under that id.
        TypeNotifier.cleanOtherNotification(getNotificationId(type));
        DraleRiaLog.debug("SeekCar: SeekCarForegroundService ", "setForegroundService currentTypeNotification: " + type);
        startForeground(getNotificationId(type), buildNotification(type).orElse(null));
        // Updated only after startForeground, so an early return leaves the recorded type
        // unchanged.
        mCurrentTypeNotification = type;
    }

    private Optional<Notification> buildNotification(String type) {
        Optional<Notification> notification;
        // Any type not listed, including the take-picture type itself, builds the take-picture
        // notification. The PDR take-picture and backtracking types are built as ongoing.
        switch (type) {
            case "ntf_type_pdr_stop":
                notification = ParkNotificationManager.createNotification("ntf_type_pdr_stop");
                break;
            case "ntf_type_pdr_take_picture":
                notification = ParkNotificationManager.createNotification("ntf_type_pdr_take_picture",
                        new ParkNotificationManager.NotificationOptionsBuilder().setOngoing(true).build());
                break;
            case "ntf_type_pdr_backtracking":
                notification = ParkNotificationManager.createNotification("ntf_type_pdr_backtracking",
                        new ParkNotificationManager.NotificationOptionsBuilder().setOngoing(true).build());
                break;
            default:
                notification = ParkNotificationManager.createNotification("ntf_type_take_picture");
                break;
        }
        return notification;
    }

    /**
     * Three types share id 10001 and backtracking uses 10003; any other string gives -1.
     */
    private int getNotificationId(String type) {
        int notificationId = -1;
        switch (type) {
            case "ntf_type_take_picture":
            case "ntf_type_pdr_stop":
            case "ntf_type_pdr_take_picture":
                notificationId = 10001;
                break;
            case "ntf_type_pdr_backtracking":
                notificationId = 10003;
                break;
            default:
                break;
        }
        return notificationId;
    }
}
