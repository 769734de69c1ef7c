package com.android.systemui.shared.system;

import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ShortcutInfo;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;
import android.service.notification.SnoozeCriterion;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/**
 * Extension helpers around NotificationManager.
 *
 */
public class NotificationManagerWrapperEx {
    private static final NotificationManagerWrapperEx INSTANCE =
            new NotificationManagerWrapperEx();

    private INotificationManager mImpl;

    /**
     * The service is fetched lazily and cached once non-null, so a null result is retried on the
     * next call. There is no locking, so concurrent first calls may each fetch it.
     */
    private INotificationManager getImpl() {
        if (mImpl == null) {
            mImpl = NotificationManager.getService();
        }
        return mImpl;
    }

    private NotificationManagerWrapperEx() {
    }

    /**
     * get NotificationManagerWrapperEx Instance
     *
     * @return NotificationManagerWrapperEx
     */
    public static NotificationManagerWrapperEx getInstance() {
        return INSTANCE;
    }

    /**
     * check whether pending Intent is activity type.
     *
     * @param intent PendingIntent
     * @return boolean
     */
    public boolean isActivityIntent(PendingIntent intent) {
        // intent must be non-null.
        return intent.isActivity();
    }

    /**
     * notify posted for pass through.
     *
     * @param sbnHolder StatusBarNotification
     * @param ranking Ranking
     * @throws RemoteException exception
     */
    public void notifyPostedForPassThrough(StatusBarNotification sbnHolder,
                                           NotificationListenerService.Ranking[] ranking)
            throws RemoteException {
        // With no service available, the call is silently dropped. Binder failures surface as
        // RemoteException to the caller.
        INotificationManager inm = getImpl();
        if (inm != null) {
            // The ranking array is wrapped in a NotificationRankingUpdate for the binder call.
            inm.notifyPostedForPassThrough(sbnHolder, new NotificationRankingUpdate(ranking));
        }
    }

    /**
     * notify Remove For PassThrough.
     *
     * @param sbnHolder StatusBarNotification
     * @throws RemoteException exception
     */
    public void notifyRemoveForPassThrough(StatusBarNotification sbnHolder)
            throws RemoteException {
        INotificationManager inm = getImpl();
        if (inm != null) {
            inm.notifyRemoveForPassThrough(sbnHolder);
        }
    }

    /**
     * notify Update Ranking For PassThrough.
     *
     * @param ranking notify Update Ranking For PassThrough.
     * @throws RemoteException exception
     */
    public void notifyUpdateRankingForPassThrough(NotificationListenerService.Ranking[] ranking)
            throws RemoteException {
        INotificationManager inm = getImpl();
        if (inm != null) {
            // Same drop-if-unavailable rule as the posted and removed notifications.
            inm.notifyUpdateRankingForPassThrough(new NotificationRankingUpdate(ranking));
        }
    }

    /**
     * notify the Notification
     *
     * @param ranking NotificationListenerService.Ranking
     * @param key String
     * @param rank int
     * @param matchesFilter boolean
     * @param visibility int
     * @param visibilityOverride int
     * @param suppressedVisualEffects int
     * @param explanation CharSequence
     * @param overrideGroupKey String
     * @param channel NotificationChannel
     * @param overridePeople ArrayList
     * @param snoozeCriteria ArrayList
     * @param showBadge boolean
     * @param userSentiment int
     * @param hidden boolean
     * @param lastAudiblyAlertedMs long
     * @param noisy boolean
     * @param smartActions ArrayList
     * @param smartReplies ArrayList
     * @param canBubble boolean
     * @param isTextChanged boolean
     * @param isConversation boolean
     * @param shortcutInfo ShortcutInfo
     * @param rankingAdjustment int
     * @param isBubble boolean
     */
    public void populate(NotificationListenerService.Ranking ranking,
                         String key, int rank, boolean matchesFilter, int visibility,
                         int visibilityOverride, int suppressedVisualEffects,
                         CharSequence explanation, String overrideGroupKey,
                         NotificationChannel channel, ArrayList<String> overridePeople,
                         ArrayList<SnoozeCriterion> snoozeCriteria, boolean showBadge,
                         int userSentiment, boolean hidden, long lastAudiblyAlertedMs,
                         boolean noisy, ArrayList<Notification.Action> smartActions,
                         ArrayList<CharSequence> smartReplies, boolean canBubble,
                         boolean isTextChanged, boolean isConversation,
                         ShortcutInfo shortcutInfo, int rankingAdjustment, boolean isBubble) {
        // Pure pass-through, so the argument order must match Ranking.populate exactly. Many
        // neighbouring parameters share a type (int, boolean, ArrayList), so a swap would still
        // compile and silently misassign values.
        ranking.populate(key,
                rank,
                matchesFilter,
                visibility,
                visibilityOverride,
                suppressedVisualEffects,
                explanation,
                overrideGroupKey,
                channel,
                overridePeople,
                snoozeCriteria,
                showBadge,
                userSentiment,
                hidden,
                lastAudiblyAlertedMs,
                noisy,
                smartActions,
                smartReplies,
                canBubble,
                isTextChanged,
                isConversation,
                shortcutInfo,
                rankingAdjustment,
                isBubble);
    }
}
