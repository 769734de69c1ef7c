/*
 * Runs voice-driven play-from-search for a chosen media package and picks which media app serves a
 * given media type. If the package's controller is ready, a request goes straight to
 * playFromSearch. Otherwise a runnable is queued under the package name and the app is started,
 * and the runnable runs once mediaSessionInitFinish reports that the session is up. The search
 * result comes back through onMediaSearchResult, is matched against the one stored request id, and
 * is delivered once to the one stored listener, which is then cleared, so a newer request replaces
 * an older one. To pick an app for a type, the code tries the top media activity while the dock is
 * in car music, then the system's default media session, then the configured default.
 */
package app.mediasearch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.ICallMediaListener;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.hicar.externalapps.media.voicesearch.IVoiceCommand;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.display6.CarDisplayUtils;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.router.ExternalUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * media search manager
 *
 */
public class MediaSearchManager {
    /**
     * Created lazily inside the synchronized getInstance, so only one manager exists per process.
     */
    private static MediaSearchManager instance;
    /**
     * Set by each accepted request and cleared by doVoiceCallback, so a request is answered
     * through it at most once.
     */
    private SearchCallbackWrapper currentSearchListener = null;
    /**
     * Holds at most one runnable per package, because put replaces any earlier one queued for the
     * same package.
     */
    private Map<String, Runnable> pendingRunnables = new ConcurrentHashMap<>(1);
    /**
     * Set per request and reset to null once a result is handled, so results carrying any other id
     * are dropped.
     */
    private String currentRequestId;

    private MediaSearchManager() { }

    public static synchronized MediaSearchManager getInstance() {
        if (instance == null) {
            instance = new MediaSearchManager();
        }
        return instance;
    }

    /**
     * do voice search call back play music
     *
     * @param resultCode result code
     * @param songName song name
     * @param singer singer
     * @param playCommand play command
     */
    private void doVoiceCallback(int resultCode, String songName, String singer, IVoiceCommand playCommand) {
        // The listener is null if there is no request or it was already answered; the late
        // callback is then dropped.
        if (currentSearchListener == null) {
            DraleRiaLog.warn(":MediaSearch ", "doVoiceCallback, mCurrentSearchListener is null");
            return;
        }
        currentSearchListener.getSearchListener().onPlayFromSearchCallback(resultCode, songName, singer, playCommand);
        // Clearing the listener here makes any further result or failure for the same request hit
        // the null check above.
        currentSearchListener = null;
    }

    /**
     * build launcher app info
     *
     * @param pkgName String
     * @return Optional
     */
    private Optional<AppInfo> buildLauncherAppInfo(String pkgName) {
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // If the package has no media activity, the result is empty, and getLauncherAppInfoByType
        // returns empty too.
        ResolveInfo resolveInfo = MediaUtils.getMediaActivity(pkgName).orElse(null);
        if (resolveInfo == null) {
            return Optional.empty();
        }
        return Optional.of(new AppInfo(resolveInfo, launcherAppsCompat.getActivityLabel(resolveInfo),
                launcherAppsCompat.getActivityIcon(resolveInfo), 4,
                launcherAppsCompat.getVersionName(resolveInfo.activityInfo.packageName)));
    }

    /**
     * start execute task for voice search
     *
     * @param pkgName String
     * @param searchParams Bundle
     */
    private void voiceSearchTask(String pkgName, Bundle searchParams) {
        // Runs deferred after session init, so the controller is looked up again instead of
        // reusing the one checked when the task was queued.
        Optional<IMediaClientControl> clientControllerOptional =
            MediaClientControllerMgr.getInstance().getController(pkgName);
        if (!clientControllerOptional.isPresent()
            || !clientControllerOptional.get().isUseForMediaActivity()) {
            DraleRiaLog.info(":MediaSearch ", "voiceSearchTask, do voice call back error");
            // -11 is the same failure code handlePlayFromSearchRequest sends for bad input.
            doVoiceCallback(-11, null, null, null);
            return;
        }
        DraleRiaLog.info(":MediaSearch ", "voiceSearchTask, do play from search");
        clientControllerOptional.get().playFromSearch(searchParams);
    }

    /**
     * Used as the deferred play command. If the controller is absent or not used for the media
     * activity, running the command does nothing and reports nothing.
     */
    private static void playFromMediaId2(
        Optional<IMediaClientControl> clientControllerOptional, String mediaId, Bundle searchParams) {
        if (!clientControllerOptional.isPresent()
            || !clientControllerOptional.get().isUseForMediaActivity()) {
            return;
        }

        clientControllerOptional.get().playFromMediaId(mediaId, searchParams);
    }

    /**
     * handle play from search request
     *
     * @param searchParams Bundle
     * @param pkgName String
     * @param searchListener SearchCallbackWrapper
     * @param isFromRemote boolean
     */
    public void handlePlayFromSearchRequest(String requestId, Bundle searchParams, String pkgName,
        SearchCallbackWrapper searchListener, boolean isFromRemote) {
        // A null listener leaves nobody to notify, so the request is dropped before any state
        // changes.
        if (searchListener == null) {
            DraleRiaLog.warn(":MediaSearch ", "handlePlayFromSearch, playFromSearchListener null");
            return;
        }
        // Bad input is answered with -11 on the caller's own listener without replacing the
        // current listener or request id.
        if (TextUtils.isEmpty(pkgName) || searchParams == null) {
            DraleRiaLog.warn(":MediaSearch ", "handlePlayFromSearch, packageName or bundle null");
            searchListener.getSearchListener().onPlayFromSearchCallback(-11, null, null, null);
            return;
        }
        DraleRiaLog.info(":MediaSearch ", "handlePlayFromSearch, packageName: " + pkgName);
        // Overwrites any earlier request, so a late result still carrying the old id is rejected
        // by the id check in onMediaSearchResult.
        currentSearchListener = searchListener;
        currentRequestId = requestId;
        // The id is written into the params, and onMediaSearchResult reads "requestId" back out of
        // the result bundle to match it.
        searchParams.putString("requestId", requestId);

        // start search task, if media session inited then direct play, otherwise add to queue
        Optional<IMediaClientControl> clientControllerOptional =
            MediaClientControllerMgr.getInstance().getController(pkgName);
        // All three must hold for direct play. Any one failing, such as the media app not yet
        // started, takes the queued path.
        if (clientControllerOptional.isPresent()
            && clientControllerOptional.get().isUseForMediaActivity()
            && clientControllerOptional.get().isCallMediaStart()) {
            DraleRiaLog.info(":MediaSearch ", "voiceSearchTask, do play from search");
            clientControllerOptional.get().playFromSearch(searchParams);
        } else {
            // The runnable captures this same params bundle, which already holds the request id,
            // and replaces any earlier task for the package.
            pendingRunnables.put(pkgName, () -> voiceSearchTask(pkgName, searchParams));
            callMediaStart(isFromRemote, pkgName);
        }
    }

    /**
     * if media session init success, call this back, play music according to des pkg
     *
     * @param pkgName String
     */
    public void mediaSessionInitFinish(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(":MediaSearch ", "mediaSessionInitFinish, pkgName is null");
            return;
        }

        // remove, not get, so a task runs at most once even if session init is reported twice. If
        // no task is queued, nothing happens.
        Runnable runnable = pendingRunnables.remove(pkgName);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * if get media search result broadcast, call this callback, do callback to media search scene
     *
     * @param searchResult Bundle
     * @param pkgName String
     */
    public void onMediaSearchResult(Bundle searchResult, String pkgName) {
        if (searchResult == null) {
            DraleRiaLog.warn(":MediaSearch ", "onMediaSearchResult, result is null");
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(":MediaSearch ", "onMediaSearchResult, pkgName is null");
            return;
        }
        String requestId = BundleUtils2.getString(searchResult, "requestId");
        if (TextUtils.isEmpty(requestId)) {
            DraleRiaLog.warn(":MediaSearch ", "onMediaSearchResult, requestId is null");
            return;
        }
        // A result whose id differs from the latest request is treated as stale and not delivered.
        if (!TextUtils.equals(currentRequestId, requestId)) {
            DraleRiaLog.warn(":MediaSearch ", "onMediaSearchResult, mCurrentRequestId: " + currentRequestId + " requestId: " + requestId);
            return;
        }
        if (currentSearchListener == null) {
            DraleRiaLog.warn(":MediaSearch ", "onMediaSearchResult, mCurrentSearchListener is null");
            return;
        }
        Optional<IMediaClientControl> clientControlOptional =
                MediaClientControllerMgr.getInstance().getController(pkgName);
        // isVideo is false whenever the controller is missing, whatever the package's type flags
        // are; otherwise it is true for any flags value other than 1.
        final boolean isVideo = clientControlOptional.isPresent()
            && CarDefaultAppManager.getInstance().getMediaTypeFlags(pkgName) != 1;
        int resultCode =
                BundleUtils2.getInt(searchResult, "errorCode", -11);
        IVoiceCommand command = null;
        final String mediaId = BundleUtils2.getString(searchResult, "mediaId");
        // Only codes 0 and -1 get a play command. For example, errorCode 5 is reported as -2, and
        // the listener receives 5 with a null command.
        if (resultCode == 0
            || resultCode == -1) {
            // The command captures the controller looked up now and the whole result bundle, and
            // it plays mediaId only when the listener runs it.
            command = () -> playFromMediaId2(clientControlOptional, mediaId, searchResult);
            MediaReportHelper.reportMediaSearch(pkgName, isVideo ? 1 : 0,
                resultCode == 0 ? 0 : -1);
        } else {
            MediaReportHelper.reportMediaSearch(pkgName, isVideo ? 1 : 0,
                    -2);
        }
        DraleRiaLog.info(":MediaSearch ", "onMediaSearchResult, resultCode: " + resultCode
            + " mediaId: " + mediaId);
        doVoiceCallback(resultCode, BundleUtils2.getString(searchResult, "songName"),
                BundleUtils2.getString(searchResult, "singer"), command);
        // Resetting the id drops a duplicate result with the same id at the id check.
        currentRequestId = null;
    }

    /**
     * start call media application
     *
     * @param isFromRemote boolean
     * @param pkgName String
     */
    private void callMediaStart(boolean isFromRemote, String pkgName) {
        DraleRiaLog.info(":MediaSearch ", " doCallMediaStart " + isFromRemote);
        // On success the queued task runs through mediaSessionInitFinish, which is the same path
        // used for an external session-init notice.
        MediaUtils.startCallMedia(pkgName, new ICallMediaListener() {
            @Override
            public void onCallMediaSuc() {
                mediaSessionInitFinish(pkgName);
            }

            @Override
            public void onCallMediaFail(int failResultCode, String errMsg) {
                switch (failResultCode) {
                    // Code 100 goes to the listener unchanged, with a command that opens the
                    // permission screen for the package instead of playing anything.
                    case 100:
                        DraleRiaLog.info(":MediaSearch ", "need to agree privacy first");
                        doVoiceCallback(failResultCode, null, null, () -> launchMediaApp(isFromRemote, pkgName));
                        break;
                    // For 10020 no callback is made, so the listener stays set and the queued task
                    // stays in the map until a session-init notice for this package arrives.
                    case 10020:
                        break;
                    default:
                        DraleRiaLog.warn(":MediaSearch ", "onCallMediaFail, packageName: " + pkgName);
                        doVoiceCallback(-11, null, null, null);
                        break;
                }
            }
        }, true, isFromRemote);
    }

    private static void launchMediaApp(boolean isFromRemote, String packageName) {
        // When no car display context is present, the app context is used. isFromRemote picks the
        // remote start or the local start in the car music dock state.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (isFromRemote) {
            ExternalUtils.startPermissionFromRemote(
                context.orElseGet(CarApplication::getAppContext), packageName);
        } else {
            ExternalUtils.startPermissionActivity(null, context.orElseGet(CarApplication::getAppContext),
                packageName, DockState.CAR_MUSIC);
        }
    }

    /**
     * find media app package by type
     *
     * @param mediaType media type
     * @return media package name
     */
    public String findMediaAppByType(int mediaType) {
        // Types outside 1 to 7 fall back to 1, for example 0 or 8 both become 1.
        if (mediaType < 1
            || mediaType > 7) {
            mediaType = 1;
        }

        // The top media activity counts only while the dock is in car music. In any other dock
        // state this step is skipped.
        Optional<Activity> topActivity = MediaActivityManager.getInstance().getTopActivity();
        if (topActivity.isPresent() && topActivity.get() instanceof MediaActivity
            && DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_MUSIC) {
            String currentMediaPkg = ((MediaActivity) topActivity.get()).getMediaPackage();
            if (isMediaAppOfType(currentMediaPkg, mediaType)) {
                DraleRiaLog.info(":MediaSearch ", "findMediaAppByType, the current show music: " + currentMediaPkg);
                return currentMediaPkg;
            }
        }

        Optional<MediaControllerEx> systemMediaController = MediaUtils.getDefaultMediaController();
        if (systemMediaController.isPresent()) {
            String currentMediaPkg = systemMediaController.get().getPackageName();
            if (isMediaAppOfType(currentMediaPkg, mediaType)) {
                DraleRiaLog.info(":MediaSearch ", "findMediaAppByType, the current mediaSession in system stack: "
                    + currentMediaPkg);
                return currentMediaPkg;
            }
        }

        // return default media app
        return CarDefaultAppManager.getInstance().getDefaultMediaPackage(mediaType);
    }

    /**
     * whether media app pkg name is same as passed in media type, only support single type media.
     *
     * @param mediaPackage target media app name
     * @param passInType passed in media type
     * @return whether they are the same type media
     */
    private boolean isMediaAppOfType(String mediaPackage, int passInType) {
        // The match is a bitwise test of the type flags. For example, flags 2 against type 3 give
        // 2 & 3 = 2 and match, while flags 4 against type 3 give 0 and do not.
        int targetMediaType = getMediaAppType(mediaPackage);
        return (targetMediaType & passInType) != 0;
    }

    public Optional<AppInfo> getLauncherAppInfoByType(int mediaType) {
        String mediaPackage = findMediaAppByType(mediaType);
        return buildLauncherAppInfo(mediaPackage);
    }

    /**
     * get media type flags of the package
     *
     * @param pkgName app package name
     * @return media type flags
     */
    public int getMediaAppType(String pkgName) {
        return CarDefaultAppManager.getInstance().getMediaTypeFlags(pkgName);
    }

    /**
     * listener for media search
     * @param searchParams Bundle
     * @param pkgName String
     * @param searchListener SearchCallbackWrapper
     */
    public void handleSearchRequest(String requestId, Bundle searchParams, String pkgName,
        SearchCallbackWrapper searchListener) {
        // Always a local request, because isFromRemote is false.
        handlePlayFromSearchRequest(requestId, searchParams, pkgName, searchListener, false);
    }
}
