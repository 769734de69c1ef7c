package com.huawei.draleria.client.control.park.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.mobile.SettingsHelper;
import notification.NotificationHelper;

import java.util.Optional;

public abstract class TypeNotifier {
    public static final String PARK_CARD_CHANNEL_ID = "ParkCardNotification.channel.id";
    public static final String PARK_CARD_CONTENT_ID = "ParkCardNotification.content.id";
    public static final int PARK_DETAIL_NTF_ID = 10002;
    public static final String PDR_BACKTRACK_NOTIFIER_ID = "PdrBacktrackNotifier";
    public static final int TAKE_PICTURE_TIP_NTF_ID = 10001;
    /**
     * The tip and detail notifications exclude each other: sending one through sendNtf cancels the
     * other.
     */
    private static final int[] TAKE_PICTURE_NOTIFICATION = {TAKE_PICTURE_TIP_NTF_ID, PARK_DETAIL_NTF_ID};
    protected final Context mContext = CarApplication.getInstance();

    protected abstract Optional<Notification> create(CaasProviderHelper.NotifyInfo notifyInfo);

    protected abstract String getType();

    public static void cleanOtherNotification(int id) {
        for (int tips : TAKE_PICTURE_NOTIFICATION) {
            if (tips != id) {
                CaasProviderHelper.cancelNotification(tips);
            }
        }
    }

    /**
     * Returns false without posting anything.
     */
    public boolean notify(CaasProviderHelper.NotifyInfo notifyInfo) {
        return false;
    }

    protected boolean sendNtf(int ntfId, Notification notification) {
        // Nothing is posted unless this agreement flag is true. It defaults to true when unset.
        if (!SettingsHelper.getBoolean(this.mContext.getResources().getString(2131886112), true)) {
            return false;
        }
        // Cancels the other park notification id first, so at most one of the two stays shown.
        cleanOtherNotification(ntfId);
        return NotificationHelper.sendNotification(ntfId, notification);
    }

    protected String getChannelId() {
        // Same string as PARK_CARD_CHANNEL_ID.
        return "ParkCardNotification.channel.id";
    }

    /**
     * Always builds a new channel object with the shown name; it is not registered here.
     */
    protected NotificationChannel createChannelIfNeeded(int importance) {
        return new NotificationChannel(getChannelId(), getShowChannelName(this.mContext), importance);
    }

    protected Bundle setNtfExtras(String channel) {
        // -1 means no content id, so PARK_CARD_CONTENT_ID is left out of the extras.
        return setNtfExtras(channel, -1);
    }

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
        return context.getString(2131887159);
    }
}
