/*
 * Validates notification bundles for the car display, builds or reuses their views, stores them in
 * NotificationCache and shows or hides them through AlraToWindowManager. sendNotification checks
 * the bundle, the display and the required fields on the caller's thread and returns a status
 * code. The rest runs in postNotification on the main thread, posted through TaskExecutor's main
 * handler when needed; cancelNotification takes the same route to hideCarNotification. Showing and
 * hiding both work from the cached entry found by key, and release tears down the shared cache,
 * the callbacks and the instance.
 */
package com.huawei.draleria.systemui.notification;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.notification.view.NotificationRow;

import app.notification.NotificationInfo2;
import app.notification.NotificationCache;
import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import column.ColumnLayoutHelper;

import notification.MsgNotificationUtils;
import notification3.NotificationViewFactory;
import alrato.AlraToWindowManager;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * 投屏通知中心
 */
public class CarNotificationManager {
    private static final String TAG = "CarNotificationManager ";

    /**
     * The copy-on-write list lets notifyCallbacks iterate a snapshot while other threads register
     * or unregister, with no lock and no ConcurrentModificationException; registerCallback skips a
     * callback already present.
     */
    private CopyOnWriteArrayList<CarNotificationCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Created lazily by getInstance and set back to null by release; both are synchronized on the
     * class, so creation and release cannot interleave.
     */
    private static CarNotificationManager instance = null;

    private CarNotificationManager() {
    }

    /**
     * 获得单例
     *
     * @return CarNotificationManager
     */
    public static synchronized CarNotificationManager getInstance() {
        if (instance == null) {
            instance = new CarNotificationManager();
        }
        return instance;
    }

    public void registerCallback(CarNotificationCallback callback) {
        if (callback == null) {
            return;
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CarNotificationCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /**
     * Used to cancel the notification described by a bundle
     *
     * @param bundle 消息
     */
    public void cancelFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The bundle-built info is used only for its key, since hiding works from the cached
        // entry.
        cancelNotification(new NotificationInfo2(bundle));
    }

    /**
     * 取消指定avn通知
     *
     * @param cacheNotification 通知
     */
    public void cancelNotification(NotificationInfo2 cacheNotification) {
        if (cacheNotification == null) {
            return;
        }
        // Hiding touches windows, so it runs on the main thread; from any other thread it is
        // posted to the main handler and runs later.
        if (isMainThread()) {
            hideCarNotification(cacheNotification);
        } else {
            TaskExecutor.getInstance().getMainHandler()
                .post(() -> hideOnMainThread(cacheNotification));
        }
    }

    /**
     * Returns 201 for a null bundle, for a missing car display context, for an unagreed disclaimer
     * setting, when StatementManager still wants its statement on the car display, or for a type
     * outside 1 to 5. Returns 100 for an empty package name, 101 for no title, 102 for no content
     * text and 103 for no icon, checked in that order so the first failure wins, and 0 once the
     * notification is handed on.
     */
    public int sendNotification(Bundle notificationBundle) {
        if (notificationBundle == null) {
            DraleRiaLog.warn(TAG, "the bundle is null.");
            return 201;
        }
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        boolean isDisclaimerAgreed = DraleRiaSettings.getInstance()
            .initBoolean("DraleRiaDisclaimer_car", "DraleRiaDisclaimer");
        if (!context.isPresent() || !isDisclaimerAgreed
            || StatementManager.getInstance().shouldShowInCarDisplay()) {
            DraleRiaLog.warn(TAG, "the car screen is not show.");
            return 201;
        }
        NotificationInfo2 notification = new NotificationInfo2(notificationBundle);
        if (!isValidType(notification.getType())) {
            DraleRiaLog.warn(TAG, "the notification type is valid");
            return 201;
        }
        String pkgName = notification.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "the notification package name is null when create");
            return 100;
        }
        if (!hasTitle(notification)) {
            DraleRiaLog.warn(TAG, "the notification do not have content title");
            return 101;
        }
        if (!hasContentText(notification)) {
            DraleRiaLog.warn(TAG, "the notification do not have content text");
            return 102;
        }
        if (!hasIcon(notification)) {
            DraleRiaLog.warn(TAG, "the notification do not have icon image");
            return 103;
        }
        DraleRiaLog.debug(TAG, "notifyCarNotification " + pkgName + "|" + notification.getId());
        // A 0 return only means accepted: posted work runs later and is still dropped if the car
        // display context is gone by then.
        if (isMainThread()) {
            postNotification(notification);
        } else {
            TaskExecutor.getInstance().getMainHandler()
                .post(() -> postOnMainThread(notification));
        }
        return 0;
    }

    private void postNotification(NotificationInfo2 notification) {
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "Device disconnected");
            return;
        }
        // Preparation must come before the put, because it asks the cache whether the key is new
        // and may reuse the previous entry's row; caching first would make every notification look
        // already present.
        prepareNotificationView(notification);
        NotificationCache.getInstance().put(notification);
        showCarNotification(notification.getPackageName(), notification.getId(), notification.getKey());
    }

    /**
     * In landscape the effective dock size is subtracted from the real screen width, and the
     * result is capped at notice_width_horizontal. For example, a 1920-pixel screen with a
     * 200-pixel dock gives 1720, and a 1200-pixel cap then makes the row 1200 wide. Without a
     * display context or window manager the view keeps its current layout params.
     */
    private void setTemplateLayoutParams(View view, NotificationInfo2 notification) {
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = CarDisplayUtils.getWindowManager(context.get()).orElse(null);
        if (windowManager == null) {
            return;
        }
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        Resources resources = context.get().getResources();
        int rectWidth = 0;
        if (CarDisplayUtils.isLandscape()) {
            rectWidth = DockSizeManager.getInstance().getEffectiveDockSize();
        }
        int width = displayMetrics.widthPixels - rectWidth;
        if (width > resources.getDimensionPixelSize(R.dimen.notice_width_horizontal)) {
            width = resources.getDimensionPixelSize(R.dimen.notice_width_horizontal);
        }
        int height = resources.getDimensionPixelSize(R.dimen.notice_template_height_g8);
        // Non-phone notifications ignore the computed width and take the column layout's suggested
        // width.
        if (!notification.isPhoneNotification()) {
            width = ColumnLayoutHelper.getInstance().getSuggestWidth();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
    }

    private void showCarNotification(String notificationPkgName, int notificationId, String notificationKey) {
        DraleRiaLog.debug(TAG, "showCarNotification, packageName: " + notificationPkgName
            + " notificationId: " + notificationId);
        if (TextUtils.isEmpty(notificationPkgName)) {
            DraleRiaLog.warn(TAG, "package name is null when show");
            return;
        }
        NotificationInfo2 cachedNotification = NotificationCache.getInstance().get(notificationKey);
        if (cachedNotification == null) {
            DraleRiaLog.warn(TAG, "this car notification not exist, need to create first");
            return;
        }
        int notificationType = cachedNotification.getType();
        DraleRiaLog.debug(TAG, "show notificationType " + notificationType);
        // Works from the cached copy, not the caller's object. Type 2 is shown and then reported
        // to the callbacks. Types 3 to 5 are first sent to the car with true and then shown, with
        // no callbacks. Type 1 and any other type show nothing here.
        switch (notificationType) {
            case 2:
                AlraToWindowManager.getInstance().showNotification(cachedNotification);
                notifyCallbacks();
                return;
            case 3:
            case 4:
            case 5:
                CommonUtil.sendNotificationToCar(cachedNotification, true);
                AlraToWindowManager.getInstance().showNotification(cachedNotification);
                return;
            default:
                return;
        }
    }

    private void notifyCallbacks() {
        for (CarNotificationCallback callback : callbacks) {
            callback.notifySendCallingCarNotification();
        }
    }

    /**
     * For a key seen before, the cached row is carried over so the existing view is reused; when
     * the cached entry or its row is missing, the stale entry is removed and a fresh row is built.
     */
    private void setupTemplateView(NotificationInfo2 notification, boolean isNewNotification) {
        if (isNewNotification) {
            DraleRiaLog.debug(TAG, "Create template view");
            createTemplateView(notification);
        } else {
            NotificationInfo2 cachedNotification =
                NotificationCache.getInstance().get(notification.getKey());
            if (cachedNotification == null || cachedNotification.getRow() == null) {
                DraleRiaLog.debug(TAG, "Recreate template view");
                NotificationCache.getInstance().remove(notification.getKey());
                createTemplateView(notification);
            } else {
                DraleRiaLog.debug(TAG, "Set old template view");
                notification.setRow(cachedNotification.getRow());
            }
        }
    }

    private void prepareNotificationView(NotificationInfo2 notification) {
        String notificationkey = notification.getKey();
        boolean isNewNotification = NotificationCache.getInstance().isAbsent(notificationkey);
        switch (notification.getType()) {
            case 2:
                setupTemplateView(notification, isNewNotification);
                break;
            case 3:
            case 4:
            case 5:
                MsgNotificationUtils.showNotification(notification, isNewNotification);
                break;
            default:
                break;
        }
        // Asked again after setup rather than reusing isNewNotification, so a key whose stale
        // entry was removed during row recreation also counts as absent, while a template
        // notification that reused a cached row gets false.
        notification.setEnabled(NotificationCache.getInstance().isAbsent(notificationkey));
    }

    private void createTemplateView(NotificationInfo2 notification) {
        // A missing view, or one that is not a NotificationRow, leaves the notification without a
        // row; the next template update for that key then finds no cached row and tries to build
        // one again.
        Optional<View> optionalView = NotificationViewFactory.createNotificationView(null, 2);
        if (!optionalView.isPresent()) {
            DraleRiaLog.warn(TAG, "template view is null");
            return;
        }
        View view = optionalView.get();
        if (!(view instanceof NotificationRow)) {
            return;
        }
        setTemplateLayoutParams(view, notification);
        notification.setRow((NotificationRow) view);
    }

    private void hideCarNotification(NotificationInfo2 baseNotification) {
        NotificationInfo2 cachedNotification =
            NotificationCache.getInstance().get(baseNotification.getKey());
        if (cachedNotification == null) {
            DraleRiaLog.warn(TAG, "this car notification not exist");
            return;
        }
        // Type 1 entries are only logged. Types 2 to 5 are reported to the car with false and
        // removed from the window, and in both cases the cache entry stays in place.
        switch (cachedNotification.getType()) {
            case 1:
                DraleRiaLog.debug(TAG, "hide normal type notification");
                return;
            case 2:
            case 3:
            case 4:
            case 5:
                DraleRiaLog.debug(TAG, "hide notification");
                CommonUtil.sendNotificationToCar(cachedNotification, false);
                AlraToWindowManager.getInstance().hideNotification(cachedNotification);
                return;
            default:
                return;
        }
    }

    /**
     * 释放数据
     */
    public static synchronized void release() {
        // Clears the process-wide NotificationCache and the callbacks before dropping the
        // instance, so the next getInstance starts from an empty manager.
        if (instance != null) {
            instance.clearCachedNotifications();
            instance.callbacks.clear();
        }
        instance = null;
    }

    private boolean hasContentText(NotificationInfo2 notification) {
        // Remote views satisfy this check, the title check and the icon check alike; otherwise an
        // ongoing notification passes even without text.
        return notification.isOngoing()
            || !TextUtils.isEmpty(notification.getContent())
            || notification.getRemoteViews() != null;
    }

    private boolean hasIcon(NotificationInfo2 notification) {
        // Passes with a small icon that has not been recycled, with remote views, or when the
        // large-icon resource resolves to a drawable through CommonUtil.getDrawableSafe.
        return (notification.getSmallIcon() != null && !notification.getSmallIcon().isRecycled())
            || notification.getRemoteViews() != null
            || CommonUtil.getDrawableSafe(CarApplication.getAppContext(),
                notification.getLargeIconRes()).isPresent();
    }

    private boolean isMainThread() {
        // Looper.myLooper returns null on a thread without a looper, so such callers count as off
        // the main thread and their work is posted.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private boolean hasTitle(NotificationInfo2 notification) {
        return !TextUtils.isEmpty(notification.getTitle())
            || notification.getRemoteViews() != null;
    }

    private boolean isValidType(int type) {
        return type == 1
            || type == 2
            || type == 3
            || type == 4
            || type == 5;
    }

    private void hideOnMainThread(NotificationInfo2 baseNotification) {
        hideCarNotification(baseNotification);
    }

    private void postOnMainThread(NotificationInfo2 notification) {
        postNotification(notification);
    }

    private void clearCachedNotifications() {
        NotificationCache.getInstance().clear();
    }

    /**
     * 投屏通知回调接口
     */
    public interface CarNotificationCallback {
        /**
         * 投屏通知回调
         */
        default void notifySendCallingCarNotification() {
        }
    }
}
