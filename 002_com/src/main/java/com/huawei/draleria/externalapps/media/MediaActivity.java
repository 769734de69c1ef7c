/*
 * Base activity for media app screens. It keeps a media client for its package, follows the dock
 * state, animates the app icon, and reports open and close statistics. onCreate calls startMedia,
 * which registers launcher and dock callbacks, and onDestroy calls stopMedia, which removes them.
 * The client is reused from StatusCacheManager or created asynchronously, then stored on the main
 * thread and announced through onMediaClientReady. Several hooks here are empty (onBeforeStart,
 * onMediaReady, onAppListUpdated, onMediaStop, onBackAction, onMediaClientReady), so behaviour
 * beyond this class comes from overriding them.
 */
package com.huawei.draleria.externalapps.media;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.mediadata.PlayStateData;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.router.ExternalUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarBaseFragmentActivity;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;
import com.huawei.draleria.externalapps.media.core.model.IClientChangeListener;
import com.huawei.draleria.externalapps.media.core.model.IClientInitListener;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;

import java.util.List;
import java.util.Optional;

/**
 * 媒体应用activity类
 *
 */
public class MediaActivity extends CarBaseFragmentActivity implements LauncherModel.Callbacks, DockCallback {
    protected String packageName = "";
    protected String source = "";
    protected boolean isActive = false;
    protected CircleImageView appIconView;
    protected IMediaClient mediaClient;
    /**
     * Set when the dock leaves the music state and cleared on return or resume; onStateChanged
     * checks it so a return is handled only after a leave.
     */
    protected boolean paused = false;
    protected ObjectAnimator iconAnimator = null;
    protected SpringMotion springMotion = null;
    /**
     * Created in startMedia and cleared in stopMedia; it removes this package's previous-activity
     * record.
     */
    protected Runnable closeRunnable = null;
    private String customTitle = "";
    /**
     * True only while recallMediaStart runs stopMedia and startMedia, so callbacks can tell a
     * restart from a real stop through isRestarting.
     */
    private boolean restarting = false;

    private void handleDockLeave() {
        paused = true;
        pauseIconAnimation();
    }

    private void handleDockReturn() {
        paused = false;
        onMediaReady();
    }

    /**
     * The second argument is 1 when a controller exists for the package and 0 otherwise. The third
     * argument is 1 here and 0 in reportCreateStat.
     */
    private void reportExitStat(boolean isMediaApp) {
        if (isMediaApp) {
            MediaReportHelper.mediaOperationEnd(packageName, 1, 1);
        } else {
            MediaReportHelper.mediaOperationEnd(packageName, 0, 1);
        }
    }

    private void reportCreateStat(boolean isMediaApp) {
        if (isMediaApp) {
            MediaReportHelper.mediaOperationEnd(packageName, 1, 0);
        } else {
            MediaReportHelper.mediaOperationEnd(packageName, 0, 0);
        }
    }

    /**
     * Code 100 opens the permission screen, finishes the activity and runs closeRunnable. Code
     * 10010 does nothing. Code 10020 and every other code show the tip screen, release the client
     * and report an exit.
     */
    private void onClientError2(int errorCode, String errorCodeMgs, boolean isMediaApp) {
        DraleRiaLog.info(":MediaActivity ", "onClientError errorCode: " + errorCode + " errorCodeMgs: " + errorCodeMgs);
        switch (errorCode) {
            case 100:
                DraleRiaLog.info(":MediaActivity ", "need to agree privacy first");
                ExternalUtils.startPermissionActivity(null, getBaseContext(), packageName, DockState.CAR_MUSIC);
                finish();
                runOnUiThread(closeRunnable);
                break;
            case 10010:
                // this error code is ignored here
                break;
            case 10020:
                DraleRiaLog.info(":MediaActivity ", "error tip time out run");
                ExternalUtils.startTipActivity(getBaseContext(), DockState.CAR_MUSIC, getMediaPackage());
                releaseMediaClient();
                reportExitStat(isMediaApp);
                break;
            default:
                ExternalUtils.startTipActivity(getBaseContext(), DockState.CAR_MUSIC, getMediaPackage());
                releaseMediaClient();
                reportExitStat(isMediaApp);
                break;
        }
    }

    void onMediaReady() {
    }

    void onAppListUpdated() {
    }

    /**
     * The spring motion and close runnable are created before onBeforeStart so overriding code can
     * use them.
     */
    private void startMedia() {
        springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        closeRunnable = () -> unregisterMedia();

        onBeforeStart();
        String currentTag = DialogWindowManager.getInstance().getCurrentTag();
        // A dialog whose tag contains "media&" is removed when the package read from its tag
        // differs from this activity's package; a dialog belonging to this package stays.
        if (currentTag.contains("media&")) {
            String activityPkg = MediaUtils.getSecondSegment(currentTag);
            if (!TextUtils.equals(activityPkg, packageName)) {
                DraleRiaLog.info(":MediaActivity ", "close previous application dialog");
                DialogWindowManager.getInstance().removeView(currentTag);
            }
        }
        LauncherAppState.getInstance().addCallbacks(this);
        DockStateManager.getInstance().registerDockCallback(this);
    }

    /**
     * Undoes startMedia: the motion and runnable are dropped and the launcher and dock callbacks
     * are removed.
     */
    private void stopMedia() {
        springMotion = null;
        closeRunnable = null;

        onMediaStop();
        LauncherAppState.getInstance().removeCallbacks(this);
        DockStateManager.unregisterDockCallback(this);
    }

    /**
     * state changed call back
     *
     * @param state the dock state when changed
     */
    @Override
    public void onStateChanged(DockState state) {
        if (state == null) {
            DraleRiaLog.warn(":MediaActivity ", "onStateChanged: dockState is null.");
            return;
        }
        // Any state other than CAR_MUSIC removes this package's dialog, whose tag is "media&" plus
        // the package, and pauses on the UI thread.
        if (!state.equals(DockState.CAR_MUSIC)) {
            DraleRiaLog.info(":MediaActivity ", "dockState change. new dockState: " + state);
            DialogWindowManager.getInstance().removeView("media&" + packageName);
            runOnUiThread(() -> handleDockLeave());
            return;
        }
        // Returning to CAR_MUSIC is handled only when a leave set paused, so repeated CAR_MUSIC
        // events call onMediaReady once.
        if (!paused) {
            return;
        }
        runOnUiThread(() -> handleDockReturn());
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        onAppListUpdated();
    }

    void onBeforeStart() {
    }

    void onMediaStop() {
    }

    /**
     * Pauses the icon animation only while it runs; a missing icon or animator is ignored.
     */
    void pauseIconAnimation() {
        if (appIconView == null || iconAnimator == null) {
            return;
        }
        if (iconAnimator != null && iconAnimator.isRunning()) {
            iconAnimator.pause();
        }
    }

    /**
     * Skipped while the activity is in the foreground; otherwise it runs a full stop and start
     * with restarting set around the two calls.
     */
    void recallMediaStart() {
        if (isInForeground()) {
            return;
        }
        DraleRiaLog.info(":MediaActivity ", "reCallMediaStart");
        restarting = true;
        stopMedia();
        startMedia();
        restarting = false;
    }

    /**
     * Never returns null, so callers can compare or concatenate it directly.
     */
    public String getMediaPackage() {
        return packageName == null ? "" : packageName;
    }

    public void setCustomTitle(String title) {
        if (title == null) {
            customTitle = "";
            return;
        }
        customTitle = title;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    /**
     * With play state 3, a stopped animator is started and a paused running one is resumed. With
     * any other state, a running animator is paused. Every other combination only logs. For
     * example, state 3 with an animator that is already running and not paused reaches the log
     * branch.
     */
    protected void updateAppPicAnimation() {
        if (appIconView == null || iconAnimator == null) {
            DraleRiaLog.warn(":MediaActivity ", "updateAppPicAni, icon or ani is null");
            return;
        }
        if (mediaClient == null) {
            DraleRiaLog.warn(":MediaActivity ", "updateAppPicAni, icon or ani is null");
            return;
        }
        PlayStateData playStateData = mediaClient.getPlayStateData();
        if (playStateData == null) {
            DraleRiaLog.warn(":MediaActivity ", "updateAppPicAni, param is null");
            return;
        }
        if (playStateData.getState() == 3 && !iconAnimator.isRunning()) {
            iconAnimator.start();
        } else if (playStateData.getState() == 3 && iconAnimator.isRunning() && iconAnimator.isPaused()) {
            iconAnimator.resume();
        } else if (playStateData.getState() != 3 && iconAnimator.isRunning()) {
            iconAnimator.pause();
        } else {
            DraleRiaLog.warn(":MediaActivity ", "updateAppPicAni, unknown state");
        }
    }

    void destroyAppPicAnimation() {
        if (iconAnimator == null) {
            DraleRiaLog.warn(":MediaActivity ", "destroyAppPicAni, icon is null");
            return;
        }
        DraleRiaLog.info(":MediaActivity ", "destroyAppPicAni");
        // Cancelling before dropping the reference stops a running animation, so it does not keep
        // updating the view after this call.
        iconAnimator.cancel();
        iconAnimator = null;
    }

    /**
     * Returns the app icon cropped to its central 88 percent by trimming 6 percent from each edge.
     * For a 100x100 icon the crop starts at (6, 6) and is 88x88, ending at 94 on both axes.
     * Non-bitmap or recycled icons give an empty result.
     */
    protected Optional<Bitmap> getAppIconBitmap() {
        if (mediaClient == null || mediaClient.getMediaUiData() == null) {
            DraleRiaLog.warn(":MediaActivity ", "mediaClient is null");
            return Optional.empty();
        }
        Drawable tempDrawable = mediaClient.getMediaAppInfo(packageName).getIcon();
        if (!(tempDrawable instanceof BitmapDrawable)) {
            DraleRiaLog.warn(":MediaActivity ", "tempDrawable not instance BitmapDrawable");
            return Optional.empty();
        }
        Bitmap tempBit = ((BitmapDrawable) tempDrawable).getBitmap();
        if (tempBit == null || tempBit.isRecycled()) {
            DraleRiaLog.warn(":MediaActivity ", "getIcon.getBitmap is illegal");
            return Optional.empty();
        }
        int width = tempBit.getWidth();
        int height = tempBit.getHeight();
        return Optional.ofNullable(Bitmap.createBitmap(tempBit, (int) (0.06f * width), (int) (0.06f * height),
                (int) (0.88f * width), (int) (0.88f * height)));
    }

    protected void initMediaClient(IClientChangeListener clientOberver, String source) {
        // isMediaApp is computed here, before any asynchronous work, and captured by both
        // callbacks for statistics.
        mediaClient = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getMediaClient();
        boolean isMediaApp = MediaClientControllerMgr.getInstance().getController(packageName).isPresent();
        // A cached client is reused unless it is missing or reports itself invalid; otherwise a
        // new one is created for this package.
        if (mediaClient == null || mediaClient.isMediaInvalid()) {
            DraleRiaLog.info(":MediaActivity ", "create mediaClient: " + packageName + " from: " + this.source);
            IMediaClient.create(packageName, source, new IClientInitListener() {
                @Override
                public void onClientInit(IMediaClient client) {
                    DraleRiaLog.info(":MediaActivity ", "onClientInit");
                    // Field assignment, cache update and listener registration are posted to the
                    // main handler. The cache is updated even when the client is null.
                    TaskExecutor.getInstance()
                            .getMainHandler()
                            .post(
                                    () -> {
                                        MediaActivity.this.mediaClient = client;
                                        StatusCacheManager.getInstance()
                                                .getStatusCacheModel(packageName)
                                                .setMediaClient(mediaClient);
                                        if (client == null) {
                                            DraleRiaLog.warn(":MediaActivity ", "mediaClient is null");
                                            return;
                                        }
                                        mediaClient.registerClientChangeListener(source, clientOberver);
                                        // An empty package name is taken as a sign the activity is
                                        // gone, so onMediaClientReady is skipped, though the
                                        // listener is already registered.
                                        if (TextUtils.isEmpty(packageName)) {
                                            DraleRiaLog.warn(":MediaActivity ", "the activity may be destroyed");
                                            return;
                                        }
                                        onMediaClientReady();
                                    });
                    // Runs right after posting, without waiting for the posted block, so the
                    // creation statistic can be reported before the client is stored.
                    reportCreateStat(isMediaApp);
                }

                @Override
                public void onClientError(int errorCode, String errorCodeMgs) {
                    onClientError2(errorCode, errorCodeMgs, isMediaApp);
                }
            });
            return;
        }
        DraleRiaLog.info(":MediaActivity ", "mediaClient is exist: " + packageName + " from: " + this.source);
        // The source parameter is used for listener registration; the log above prints the source
        // field instead.
        mediaClient.registerClientChangeListener(source, clientOberver);
        onMediaClientReady();
    }

    protected void onMediaClientReady() {
    }

    /**
     * Destroys the client, drops the cached entry for this package and finishes every activity
     * tracked by MediaActivityManager.
     */
    protected void releaseMediaClient() {
        if (mediaClient != null) {
            mediaClient.clientDestroy();
        }
        StatusCacheManager.getInstance().removeStatusCacheModel(packageName);
        MediaActivityManager.getInstance().finishAllActivity();
    }

    private void unregisterMedia() {
        MediaActivityManager.getInstance().clearPreActivity(packageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statistics are started before startMedia so the later create and exit reports have a
        // matching start.
        MediaReportHelper.startAllOperations();
        startMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The package's pending runnable in MediaActivityManager is removed before the callbacks
        // are unregistered.
        MediaActivityManager.getInstance().removeRunnable(packageName);
        stopMedia();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed and go to onBackAction, which does nothing unless overridden.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            DraleRiaLog.info(":MediaActivity ", "onKeyDown, doClickBack");
            onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onBackAction() {
    }

    public boolean isInForeground() {
        return isActive;
    }

    public boolean isRestarting() {
        return restarting;
    }

    @Override
    public void onResume() {
        super.onResume();
        DraleRiaLog.info(":MediaActivity ", "onResume");
        paused = false;
        // Marks this activity as the top one, then re-reads the client from the cache, because
        // releaseMediaClient or the creation callback may have replaced or removed it while the
        // activity was in the background.
        MediaActivityManager.getInstance().moveActivityToTop(this);
        mediaClient =
                StatusCacheManager.getInstance()
                        .getStatusCacheModel(packageName)
                        .getMediaClient();
        onMediaReady();
    }
}
