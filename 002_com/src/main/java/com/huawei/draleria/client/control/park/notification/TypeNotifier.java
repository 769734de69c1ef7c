/*
 * Base for park and seek-car notifiers: a subclass builds a Notification in create, and sendNtf
 * posts it under a fixed id once a settings switch allows it. buildNotification hands the channel
 * from createChannelIfNeeded to NotificationUtil.createChannel, then builds on the same
 * getChannelId value with extras tagged by getType. createSeekCarServiceIntent gives each
 * SeekCarService action its own PendingIntent, and all work uses the application context held in
 * mContext.
 */
package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.seekcar.SeekCarService;

import app.mobile.SettingsHelper;
import app.notify.NotificationUtil;

import java.util.Optional;

/**
 * 停车与寻车通知的基类，每种通知类型一个子类
 *
 */
public abstract class TypeNotifier {
    public static final String PARK_CARD_CHANNEL_ID = "ParkCardNotification.channel.id";
    public static final String PARK_CARD_CONTENT_ID = "ParkCardNotification.content.id";
    public static final int PARK_DETAIL_NTF_ID = 10002;
    public static final String PDR_BACKTRACK_NOTIFIER_ID = "PdrBacktrackNotifier";
    public static final int TAKE_PICTURE_TIP_NTF_ID = 10001;
    /**
     * Ids of the picture tip and the park detail notification; posting either through sendNtf
     * cancels the other.
     */
    private static final int[] TAKE_PICTURE_NOTIFICATION = {TAKE_PICTURE_TIP_NTF_ID, PARK_DETAIL_NTF_ID};
    protected final Context mContext = CarApplication.getInstance();

    protected abstract Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo);

    protected abstract String getType();

    /**
     * Cancels every listed id except the given one: 10001 cancels 10002 and keeps 10001, while an
     * id not in the list cancels both.
     */
    public static void cleanOtherNotification(int id) {
        for (int tips : TAKE_PICTURE_NOTIFICATION) {
            if (tips != id) {
                NotificationUtil.cancelNotification(tips);
            }
        }
    }

    /**
     * The base version posts nothing and reports false.
     */
    public boolean notify(CaasProviderHelper.NotifyInfo notifyInfo) {
        return false;
    }

    /**
     * When the settings switch, which defaults to true, is off, returns false without cancelling
     * or posting; otherwise cancels the other tip notification, posts under ntfId and returns the
     * post result.
     */
    protected boolean sendNtf(int ntfId, Notification notification) {
        if (!SettingsHelper.getBoolean(this.mContext.getResources().getString(R.string.type_notifier_string), true)) {
            return false;
        }
        cleanOtherNotification(ntfId);
        return NotificationUtil.postNotification(ntfId, notification);
    }

    protected String getChannelId() {
        // Same text as PARK_CARD_CHANNEL_ID; buildNotification uses this value both to create the
        // channel and to build, so an override changes both together.
        return "ParkCardNotification.channel.id";
    }

    protected NotificationChannel createChannelIfNeeded(int importance) {
        return new NotificationChannel(getChannelId(), getShowChannelName(this.mContext), importance);
    }

    protected Bundle setNtfExtras(String channel) {
        return setNtfExtras(channel, -1);
    }

    /**
     * An empty channel and a contentId of -1 are left out of the bundle, so the one-argument form
     * adds only the channel.
     */
    protected Bundle setNtfExtras(String channel, int contentId) {
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(channel)) {
            extras.putString(PARK_CARD_CHANNEL_ID, channel);
        }
        if (contentId != -1) {
            extras.putInt(PARK_CARD_CONTENT_ID, contentId);
        }
        return extras;
    }

    private String getShowChannelName(Context context) {
        return context.getString(R.string.type_notifier_string_2);
    }

    /**
     * 寻车服务处理某一操作的PendingIntent
     *
     * @param action SeekCarService的操作：1结束录制，2开始回溯，3查看记录
     * @return PendingIntent
     */
    protected PendingIntent createSeekCarServiceIntent(int action) {
        Intent intent = new Intent(this.mContext, SeekCarService.class);
        intent.putExtra("action", action);
        intent.putExtra("IS_FROM_NOTIFICATION", true);
        IntentExEx.addHwFlags(intent, 16);
        // The action is the request code, so each action keeps its own PendingIntent.
        return PendingIntent.getService(this.mContext, action, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 在停车通知渠道上构建通知，渠道不存在时先创建
     *
     * @param notifyInfo 通知选项
     * @param titleRes 标题
     * @param contentRes 内容
     * @param contentIntent 点击通知的操作
     * @return 通知
     */
    protected Notification buildNotification(CaasProviderHelper.NotifyInfo notifyInfo, int titleRes,
            int contentRes, PendingIntent contentIntent) {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; the channel is handed over on
        // each build, and an ongoing notification is built without auto cancel, a non-ongoing one
        // with it.
        NotificationUtil.createChannel(createChannelIfNeeded(3));
        return new NotificationCompat.Builder(this.mContext, getChannelId())
                .setSmallIcon(R.drawable.icon_parkassistant)
                .setContentTitle(this.mContext.getString(titleRes))
                .setContentText(this.mContext.getString(contentRes))
                .setContentIntent(contentIntent)
                .setExtras(setNtfExtras(getType()))
                .setOngoing(notifyInfo.isOngoing())
                .setAutoCancel(!notifyInfo.isOngoing())
                .build();
    }
}
