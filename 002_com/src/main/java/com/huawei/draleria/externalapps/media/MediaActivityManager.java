/*
 * Tracks this app's media activities on one stack and starts the right media screen for a package.
 * startMediaActivity unpacks a wrapped launch intent, handleStartRequest uses the caller tag and
 * the cached focus page to either bring the existing task forward or open a home, list or playback
 * activity, and openActivity builds that intent. Activities report themselves through
 * pushActivity, moveActivityToTop and removeActivity, which also bind and unbind the per-package
 * keep-alive service; the stack and the keep-alive map share the KeepAliveManager's monitor. A
 * broadcast receiver matches a per-instance action and a one-time request id to run a pending
 * runnable for a package on the main thread. registerCallbacks hooks up theme, configuration,
 * top-app and permission events, and destroyInstance undoes them.
 */
package com.huawei.draleria.externalapps.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.music.MediaUtils;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class MediaActivityManager implements ThemeCallBack, ConfigurationCallbacks, TopAppCallback {
    /**
     * Created lazily by getInstance and reset by destroyInstance, both synchronized on the class.
     */
    private static MediaActivityManager instance = null;

    /**
     * Also the lock for activityStack; KeepAliveManager's synchronized methods use this same
     * monitor, so calls made while holding it simply re-enter.
     */
    private final KeepAliveManager keepAliveManager = new KeepAliveManager();

    /**
     * The random UUID suffix makes the action differ for each instance, so a broadcast matches
     * only when its sender used the value from getPermissionAction.
     */
    private final String permissionAction = "com.huawei.draleria.Media.Permission"
            + UUID.randomUUID().toString();

    private String currentPkgName;

    /**
     * The last element is the top; it is read and changed only while holding keepAliveManager.
     */
    private Stack<MediaActivity> activityStack = new Stack<>();

    /**
     * Filled by generateRequestId; each id is removed the first time a matching broadcast carries
     * it, so a repeated broadcast with the same id runs nothing.
     */
    private List<String> requestIds = new CopyOnWriteArrayList<>();

    /**
     * Prevents registering twice and prevents unregisterReceiver, which throws for an unknown
     * receiver, from running when nothing is registered.
     */
    private boolean receiverRegistered = false;

    /**
     * One runnable per package; addPermissionRunnable replaces any earlier one for the same
     * package.
     */
    private Map<String, Runnable> pendingRunnables = new ConcurrentHashMap<>(1);

    private final CopyOnWriteArrayList<MediaFinishAllActivityCallback> finishAllCallbacks =
            new CopyOnWriteArrayList<>();

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is logged and dropped.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(":MediaActMgr ", "permission receiver, broadcast intent is null");
                return;
            }
            DraleRiaLog.info(":MediaActMgr ", "permission receiver, intent.getAction(): "
                    + intent.getAction());
            // Only a known request id releases the pending runnable of the package
            if (permissionAction.equals(intent.getAction())
                    && intent.getCategories() != null && intent.getCategories()
                    .contains("com.huawei.draleria.category.Media.Permission")) {
                // remove returns false for an unknown or already used id, so nothing runs then.
                if (requestIds.remove(IntentWrapperUtils.getStringExtra(intent, "requestId"))) {
                    runPermissionRunnable(IntentWrapperUtils.getStringExtra(intent, "packageName"));
                }
            }
        }
    };

    /**
     * This does not finish anything: it only passes the activity's task id to
     * CommonUtil.moveTaskToFront.
     */
    private static void finishTask(Activity topActivity) {
        CommonUtil.moveTaskToFront(topActivity.getTaskId());
    }

    private MediaActivityManager() {
    }

    /**
     * Notify all finish child activity
     */
    private void notifyFinishAllActivity() {
        // Runs before finishAllActivity takes the lock; the copy-on-write list lets a callback add
        // or remove itself during this loop without a concurrent-modification error.
        for (MediaFinishAllActivityCallback callback : finishAllCallbacks) {
            callback.onMediaFinishAllActivity();
        }
    }

    private void openActivity(String pkgName, Context context, Intent src) {
        StatusCacheModel.FocusPage focusPage = StatusCacheManager.getInstance().getStatusCacheModel(
                        pkgName).getCurrentPage();
        DraleRiaLog.info(":MediaActMgr ", "openActivity: " + focusPage);
        // Example: a cached PLAY_CONTROL_PAGE whose media client has no data becomes CONTENT_PAGE,
        // and that change is saved in the cache, so the home page opens now and on later launches.
        if (focusPage == StatusCacheModel.FocusPage.PLAY_CONTROL_PAGE && MediaUtils.isMediaDataNull(
                StatusCacheManager.getInstance().getStatusCacheModel(pkgName).getMediaClient())) {
            DraleRiaLog.info(":MediaActMgr ", "the media data is null");
            focusPage = StatusCacheModel.FocusPage.CONTENT_PAGE;
            StatusCacheManager.getInstance().getStatusCacheModel(pkgName).setCurrentPage(
                    StatusCacheModel.FocusPage.CONTENT_PAGE);
        }
        switch (focusPage) {
            case CONTENT_PAGE:
                Intent contentIntent = new Intent(context, MediaHomeActivity.class);
                // NEW_TASK together with MULTIPLE_TASK makes the system start a new task instead
                // of reusing an existing one; the caller's original intent travels along as
                // realIntent.
                contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                contentIntent.putExtra("packageName", pkgName);
                contentIntent.putExtra("startWhere", "MediaActivityManager");
                contentIntent.putExtra("realIntent", src);
                ComponentUtils2.startActivitySafely(context, contentIntent);
                break;
            case DETAILS_PAGE:
                openDetailsPage(pkgName, context, src);
                break;
            case PLAY_CONTROL_PAGE:
                Intent controlIntent = new Intent(context, MediaPlayActivity.class);
                controlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                controlIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                controlIntent.putExtra("packageName", pkgName);
                controlIntent.putExtra("startWhere", "MediaActivityManager");
                controlIntent.putExtra("realIntent", src);
                ComponentUtils2.startActivitySafely(context, controlIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Calls get() unchecked; startBaseActivity returns before this when the Optional is empty.
     */
    private static void launchBaseActivity(Optional<AppInfo> appInfoOption, Context displayContext) {
        ComponentUtils2.startActivitySafely(displayContext,
                appInfoOption.get().getIntent().orElse(null));
    }

    private void finishTopTask() {
        // Does nothing when the stack is empty.
        getTopActivity().ifPresent(activity -> finishTask(activity));
    }

    private static void putQueueItem(Intent intent, MediaQueueItem item) {
        intent.putExtra("mediaQueueItem", item);
    }

    private void refreshTopActivity() {
        Optional<Activity> activityOpt = getTopActivity();
        if (activityOpt.isPresent()) {
            Activity activity = activityOpt.get();
            if (activity instanceof MediaActivity) {
                ((MediaActivity) activity).recallMediaStart();
            }
        }
    }

    /**
     * The flag keeps repeated registerCallbacks calls from registering twice. Only senders that
     * hold the DRALERIA_PERMISSION permission are delivered to this receiver.
     */
    private void registerPermissionReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(permissionAction);
            intentFilter.addCategory("com.huawei.draleria.category.Media.Permission");
            // With a null handler, onReceive runs on the main thread.
            CarApplication.getAppContext().registerReceiver(permissionReceiver, intentFilter,
                    "com.huawei.draleria.DRALERIA_PERMISSION", null);
            receiverRegistered = true;
        }
    }

    /**
     * Destroy instance
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            // release runs before the field is cleared, so a later getInstance builds a new
            // manager with a new action string and empty state.
            instance.release();
        }
        instance = null;
    }

    private void setDefaultApp(String pkgName) {
        Optional<AppInfo> mediaInfo = CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(pkgName);
        // A package unknown to CarDefaultAppManager leaves the default app unchanged.
        if (mediaInfo.isPresent()) {
            DraleRiaLog.info(":MediaActMgr ", "startBaseActivity, set default app");
            CarDefaultAppManager.getInstance().setDefaultApp(mediaInfo.get());
        }
    }

    private void openDetailsPage(String pkgName, Context context, Intent src) {
        Intent listIntent = new Intent(context, MediaListActivity.class);
        listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        listIntent.putExtra("packageName", pkgName);
        StatusCacheManager.getInstance().getStatusCacheModel(
                pkgName).getParentMes().getQueueItem().ifPresent(mediaQueueItem -> {
                    putQueueItem(listIntent, mediaQueueItem);
                });
        listIntent.putExtra("styleFirst",
                StatusCacheManager.getInstance().getStatusCacheModel(
                        pkgName).getParentMes().getMediaId());
        listIntent.putExtra("realIntent", src);
        listIntent.putExtra("startWhere", "MediaActivityManager");
        ComponentUtils2.startActivitySafely(context, listIntent);
    }

    private void unregisterPermissionReceiver() {
        if (receiverRegistered) {
            CarApplication.getAppContext().unregisterReceiver(this.permissionReceiver);
            receiverRegistered = false;
        }
        // Runnables still waiting are dropped even when no receiver was registered.
        pendingRunnables.clear();
    }

    private void updateDefaultAppIfNeeded() {
        if (TextUtils.isEmpty(currentPkgName)) {
            return;
        }
        // Skips the update when the current package is already the saved media package.
        if (TextUtils.equals(currentPkgName, 
            CarDefaultAppManager.getInstance().getSavedMediaPackage(false))) {
            return;
        }
        DraleRiaLog.info(":MediaActMgr ", "updateDefaultAppIfNeeded pkg = " + currentPkgName);
        setDefaultApp(currentPkgName);
    }


    private boolean isTopActivityPackage(String packageName) {
        Optional<Activity> topActivity = getTopActivity();
        if (topActivity.isPresent() && topActivity.get() instanceof MediaActivity) {
            // False when the stack is empty or the top is not a MediaActivity.
            return packageName.equals(((MediaActivity) topActivity.get()).getMediaPackage());
        }
        return false;
    }

    private void release() {
        // Finishing first lets finish-all callbacks run before the callback list is cleared at the
        // end.
        finishAllActivity();
        keepAliveManager.releaseAll();
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        unregisterPermissionReceiver();
        finishAllCallbacks.clear();
    }

    private void runPermissionRunnable(String packageName) {
        DraleRiaLog.info(":MediaActMgr ", "doPermissionRunnable: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Removing the runnable means each one is posted at most once; posting to the main handler
        // runs it after the current receiver call returns.
        Runnable runnable = pendingRunnables.remove(packageName);
        if (runnable != null) {
            TaskExecutor.getInstance().getMainHandler().post(runnable);
        }
    }

    public static synchronized MediaActivityManager getInstance() {
        if (instance == null) {
            instance = new MediaActivityManager();
        }
        return instance;
    }

    private void handleStartRequest(Optional<Intent> originalIntent, String pkgName, String fromWhere) {
        ReportHelperForApps.reportPendingAppClick(pkgName, 1);
        // Example: fromWhere "MediaFromCard" for the package already on top with cached page
        // PLAY_CONTROL_PAGE takes this branch, but the same case with CONTENT_PAGE falls through
        // to the card branch below. "emptyMediaCard" never enters; any other tag, null included,
        // enters whenever the package is on top.
        if (!"emptyMediaCard".equals(fromWhere) && isTopActivityPackage(pkgName)
                && (!"MediaFromCard".equals(fromWhere) 
                || StatusCacheManager.getInstance().getStatusCacheModel(
                        pkgName).getCurrentPage() == StatusCacheModel.FocusPage.PLAY_CONTROL_PAGE)) {
            DraleRiaLog.info(":MediaActMgr ", "try to start a same app");
            // The top activity's task comes forward, it is told to restart its media, and the
            // package becomes the default app, without opening a new screen.
            finishTopTask();
            refreshTopActivity();
            setDefaultApp(pkgName);
            return;
        } 
        if ("MediaFromCard".equals(fromWhere)) {
            if (StatusCacheManager.getInstance().getStatusCacheModel(
                    pkgName).getCurrentPage() != StatusCacheModel.FocusPage.PLAY_CONTROL_PAGE) {
                // A card launch for a package not on the playback page clears the whole stack
                // before playback opens, and CONTENT_PAGE is recorded as the previous page.
                finishAllActivity();
            }
            StatusCacheManager.getInstance().getStatusCacheModel(
                    pkgName).setCurrentPage(StatusCacheModel.FocusPage.PLAY_CONTROL_PAGE);
            StatusCacheManager.getInstance().getStatusCacheModel(
                    pkgName).setPreviousPage(StatusCacheModel.FocusPage.CONTENT_PAGE);
        } else if ("emptyMediaCard".equals(fromWhere)) {
            refreshTopActivity();
            StatusCacheManager.getInstance().getStatusCacheModel(
                    pkgName).setCurrentPage(StatusCacheModel.FocusPage.CONTENT_PAGE);
        } else {
            DraleRiaLog.info(":MediaActMgr ", "unknown from where");
        }

        setCurrentPackage(pkgName);
        setDefaultApp(pkgName);
        // Both get() calls rely on startMediaActivity having returned early when the display
        // context or realIntent was missing.
        openActivity(pkgName, CarDisplayUtils.getCarDisplayContext().get(), originalIntent.get());
    }

    /**
     * Remove the activity
     *
     * @param act the activity
     */
    @MainThread
    public void removeActivity(MediaActivity act) {
        if (act == null) {
            return;
        }
        synchronized (keepAliveManager) {
            if (activityStack.empty()) {
                DraleRiaLog.warn(":MediaActMgr ", "removeActivity, activity stack is null");
                return;
            }
            activityStack.remove(act);
            // A restarting activity leaves the keep-alive binding in place.
            if (act.isRestarting()) {
                return;
            }
            boolean needUnbind = true;
            String pkgName = act.getMediaPackage();
            // Example: with two activities for package A on the stack, removing one finds the
            // other and A stays bound; removing the last one unbinds A.
            for (MediaActivity activity : this.activityStack) {
                if (activity != null && TextUtils.equals(activity.getMediaPackage(), pkgName)) {
                    needUnbind = false;
                }
            }
            if (needUnbind) {
                keepAliveManager.unbindKeepAlive(pkgName);
            }
        }
    }

    /**
     * Remove the runnable
     *
     * @param pkgName package name
     */
    public void removeRunnable(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(":MediaActMgr ", "removeRunnableHashMap, pkgName is null");
            return;
        }
        pendingRunnables.remove(pkgName);
    }

    /**
     * Move the activity to the top
     *
     * @param mediaActivity the activity
     */
    @MainThread
    public void moveActivityToTop(MediaActivity mediaActivity) {
        if (mediaActivity == null) {
            return;
        }
        synchronized (keepAliveManager) {
            // Remove then add moves the activity to the end, which getTopActivity treats as top;
            // one not yet on the stack is simply added. bindKeepAlive reconnects only when the
            // package has no binder.
            activityStack.remove(mediaActivity);
            activityStack.add(mediaActivity);
            keepAliveManager.bindKeepAlive(mediaActivity.getMediaPackage());
        }
    }

    /**
     * Start the base activity
     *
     * @param pkgName package name
     */
    public void startBaseActivity(String pkgName) {
        DraleRiaLog.info(":MediaActMgr ", "startBaseActivity");
        // An empty argument falls back to currentPkgName.
        Optional<AppInfo> appInfoOption = !TextUtils.isEmpty(pkgName) ? 
                CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(pkgName) : 
                CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(currentPkgName);
        if (!appInfoOption.isPresent()) {
            DraleRiaLog.warn(":MediaActMgr ", "startBaseActivity, app info is null");
            return;
        }
        // Nothing is launched when no car display context exists.
        CarDisplayUtils.getCarDisplayContext().ifPresent(context -> launchBaseActivity(appInfoOption, context));
    }

    /**
     * Start the media activity
     *
     * @param intent intent
     * @param openDefault whether to open the intent directly
     */
    public void startMediaActivity(Intent intent, boolean openDefault) {
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            return;
        }
        if (intent == null) {
            DraleRiaLog.warn(":MediaActMgr ", "startMediaActivity, intent is null");
            return;
        }
        // Example: with openDefault true, an intent with no component, or with one for any other
        // class, is started as it is on the car display; only an intent aimed at MediaBaseActivity
        // is unwrapped below.
        if (openDefault && (intent.getComponent() == null || 
                !MediaBaseActivity.class.getName().equals(intent.getComponent().getClassName()))) {
            CarDisplayUtils.startActivitySafely(
                    CarDisplayUtils.getCarDisplayContext().get(), intent);
            return;
        }
        Optional<Intent> originalIntent = IntentWrapperUtils.getParcelableExtra(intent, "realIntent");
        if (!originalIntent.isPresent()) {
            DraleRiaLog.warn(":MediaActMgr ", "startMediaActivity, realIntent is null");
            return;
        }
        String pkgName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(":MediaActMgr ", "package name is null");
            return;
        }
        String fromWhere = IntentWrapperUtils.getStringExtra(intent, "startWhere");
        DraleRiaLog.info(":MediaActMgr ", "startMediaActivity fromWhere: " + fromWhere);
        handleStartRequest(originalIntent, pkgName, fromWhere);
        // The animation starts only after the start request has been handled.
        AnimManager.getInstance().startAnimFromIntent(intent);
    }

    /**
     * Push the activity
     *
     * @param mediaActivity the activity
     */
    @MainThread
    public void pushActivity(MediaActivity mediaActivity) {
        if (mediaActivity == null) {
            return;
        }
        synchronized (keepAliveManager) {
            activityStack.add(mediaActivity);
            // Runs on every push; for a package whose binder is already held, bindKeepAlive does
            // nothing.
            keepAliveManager.bindKeepAlive(mediaActivity.getMediaPackage());
        }
    }

    /**
     * add callback when finish all activity
     *
     * @param callback MediaFinishAllActivityCallback
     */
    public void addFinishAllCallback(MediaFinishAllActivityCallback callback) {
        // Null and already added callbacks are ignored, so each callback is notified once per
        // finishAllActivity.
        if (callback == null || finishAllCallbacks.contains(callback)) {
            return;
        }
        finishAllCallbacks.add(callback);
    }

    /**
     * Clear the previous activity
     *
     * @param pkgName package name
     */
    public void clearPreActivity(String pkgName) {
        // Set before the loop, because the loop keeps only activities of currentPkgName.
        setCurrentPackage(pkgName);
        DraleRiaLog.info(":MediaActMgr ", "clearPreActivity");
        synchronized (keepAliveManager) {
            if (activityStack == null) {
                return;
            }
            Iterator<MediaActivity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                MediaActivity activity = iterator.next();
                String activityPkgName = activity.getMediaPackage();
                // Activities already finishing and those of the current package stay on the stack;
                // the others are sent back, finished and removed through the iterator, which the
                // Stack allows during iteration.
                if (activity.isFinishing() || activityPkgName.equals(currentPkgName)) {
                    continue;
                }
                activity.moveTaskToBack(true);
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * to generate request id
     *
     * @return request id
     */
    public String generateRequestId() {
        String requestId = UUID.randomUUID().toString();
        // Recorded before it is returned, so the receiver accepts a broadcast that carries it
        // back.
        requestIds.add(requestId);
        return requestId;
    }

    /**
     * finish all activity task
     */
    public void finishAllActivity() {
        // Callbacks run outside the lock, even when the stack is empty.
        notifyFinishAllActivity();
        synchronized (keepAliveManager) {
            DraleRiaLog.info(":MediaActMgr ", "finishAllActivity");
            if (activityStack.empty()) {
                DraleRiaLog.warn(":MediaActMgr ", "finishAllActivity, stack is null");
                // With an empty stack it returns here, so releaseAll is not called on this path.
                return;
            }
            for (Activity activity : this.activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activityStack.clear();
            // Drops every keep-alive binding in the map.
            keepAliveManager.releaseAll();
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        DraleRiaLog.info(":MediaActMgr ", "onThemeModeChanged isDark: " + isDark);
        Optional<Activity> topActivityOptional = getTopActivity();
        // With no media activity present, a theme change does nothing; otherwise every stacked
        // activity, not only the top one, is recreated.
        if (!topActivityOptional.isPresent()) {
            DraleRiaLog.info(":MediaActMgr ", "no media activity in foreground");
            return;
        }
        synchronized (keepAliveManager) {
            if (activityStack == null || activityStack.empty()) {
                DraleRiaLog.warn(":MediaActMgr ", "onThemeModeChanged, stack is null");
                return;
            }
            for (MediaActivity activity : this.activityStack) {
                if (activity != null) {
                    activity.recreate();
                }
            }
        }
    }

    /**
     * Get the top activity
     *
     * @return the top activity
     */
    public Optional<Activity> getTopActivity() {
        synchronized (keepAliveManager) {
            if (activityStack.empty()) {
                DraleRiaLog.warn(":MediaActMgr ", "getTopActivity, activity stack is null");
                return Optional.empty();
            }
            // ofNullable turns a null entry at the top into an empty result.
            return Optional.ofNullable(activityStack.lastElement());
        }
    }

    public void registerCallbacks() {
        ConfigurationStatusManager.getInstance().registerCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        registerPermissionReceiver();
    }

    @Override
    public void setTopActivityApp(String packageName, int taskId) {
        // Reacts only when this app is on top and its task is that of the top media activity; then
        // the current package may become the default app.
        if (!"com.huawei.draleria".equals(packageName)) {
            return;
        }
        Activity topActivity = getTopActivity().orElse(null);
        if (topActivity == null) {
            return;
        }
        if (topActivity.getTaskId() == taskId) {
            updateDefaultAppIfNeeded();
        }
    }

    /**
     * Determine whether the activity exist
     * @param packageName the package name
     * @return true if exist
     */
    public boolean isExistMediaActivity(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(":MediaActMgr ", "isExistMediaActivity, package name is null");
            return false;
        }
        // Checks only that some media activity is stacked and that the package is the current one,
        // not which package the top activity shows.
        return isMediaActivityShowing() && packageName.equals(currentPkgName);
    }

    public void addPermissionRunnable(String pkgName, Runnable runnable) {
        // The concurrent map throws NullPointerException for a null package or runnable.
        pendingRunnables.put(pkgName, runnable);
    }

    public void removeFinishAllCallback(MediaFinishAllActivityCallback callback) {
        if (callback != null) {
            finishAllCallbacks.remove(callback);
        }
    }

    /**
     * set current package
     *
     * @param pkgName package name
     */
    @MainThread
    public void setCurrentPackage(String pkgName) {
        currentPkgName = pkgName;
    }

    /**
     * get current name
     *
     * @return the current name
     */
    @Override
    public String getCurrentName() {
        return MediaActivityManager.class.getName();
    }

    /**
     * Get package name
     *
     * @return package name
     */
    public String getCurrentPackage() {
        // Never returns null: an unset package reads as an empty string.
        return currentPkgName == null ? "" : currentPkgName;
    }

    @Override
    public void onPhoneThemeChanged() {
        // Reapplies the current mode through onThemeModeChanged, which recreates the stacked
        // activities.
        onThemeModeChanged(ThemeConfigManager.getInstance().isDarkMode());
    }

    public String getPermissionAction() {
        return permissionAction;
    }

    /**
     * is media activity showing
     *
     * @return if activity showing
     */
    public boolean isMediaActivityShowing() {
        // True while the stack has a non-null top element.
        return getTopActivity().isPresent();
    }

    /**
     * the callback when finish all activity
     */
    public interface MediaFinishAllActivityCallback {
        /**
         * on finish all activity
         */
        void onMediaFinishAllActivity();
    }
}
