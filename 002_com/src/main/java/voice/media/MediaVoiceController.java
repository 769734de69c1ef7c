/*
 * Carries out voice requests on external media apps: playback commands, play mode changes,
 * favorite toggles and opening a play list page. Each request with a requestId stores its listener
 * in customCmdListeners, then either answers at once when a local check fails or sends a custom
 * action to the app and waits. The answer arrives later through onFavoriteChangeResult or
 * onMediaModeChangeResult with the same requestId. Every answer goes through
 * notifyCustomCmdResult, which reports the outcome, calls the listener and removes the entry, so
 * each request is answered at most once.
 */
package voice.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.MediaListActivity;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.controller.MediaControllerCustomListener;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;

import app.display6.CarDisplayUtils;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.hicar.common.CommonUtil;

public class MediaVoiceController {
    private static final String TAG = ":MediaVoice ";

    /**
     * Action of the intent built by buildPermissionIntent; startPlayListActivity treats a package
     * with no activity matching it as not supporting the play list page (result 1205).
     */
    private static final String COMPLETE_MEDIA_PERMISSION_ACTION = "com.huawei.draleria.Media.Permission";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static MediaVoiceController instance;

    /**
     * Listeners still waiting for an answer, keyed by requestId. Entries are added by the request
     * methods and removed only in notifyCustomCmdResult, so an unanswered request stays here.
     */
    private Map<String, MediaControllerCustomListener> customCmdListeners = new ConcurrentHashMap(4);

    private MediaVoiceController() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized MediaVoiceController getInstance() {
        if (instance == null) {
            instance = new MediaVoiceController();
        }
        return instance;
    }

    /**
     * Used only as a query: the package is asked whether it declares an activity with this action
     * and category.
     */
    private Intent buildPermissionIntent(String packageName) {
        return buildIntent(packageName, COMPLETE_MEDIA_PERMISSION_ACTION, "com.huawei.draleria.category.Media.Permission");
    }

    /**
     * An empty package name leaves the intent unscoped, so any installed app with a matching
     * activity would satisfy the query.
     */
    private Intent buildIntent(String packageName, String action, String category) {
        Intent intent = new Intent(action);
        intent.addCategory(category);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    // Reports the end of a favorite (type 4) or play mode (type 5) operation, 0 on success and 1 on failure
    private void reportOperation(int errorCodeResult, String pkgName) {
        // Favorite codes are checked first. 1001 (now favorited) and 1007 (now not favorited)
        // count as success (last argument 0). Every other code from 1002 to 1008 counts as failure
        // (1).
        if (isFavoriteResultCode(errorCodeResult)) {
            if (errorCodeResult == 1001 || errorCodeResult == 1007) {
                MediaReportHelper.mediaOperationEnd(pkgName, 4, 0);
                return;
            } else {
                MediaReportHelper.mediaOperationEnd(pkgName, 4, 1);
                return;
            }
        }
        // 1101–1104 are the codes sent after a confirmed mode change, one per mode, and count as
        // success. 1105–1111 are refusals or errors; for example, 1106 leads to
        // mediaOperationEnd(pkg, 5, 1).
        if (isPlayModeResultCode(errorCodeResult)) {
            if (errorCodeResult == 1101 || errorCodeResult == 1102 || errorCodeResult == 1103 || errorCodeResult == 1104) {
                MediaReportHelper.mediaOperationEnd(pkgName, 5, 0);
            } else {
                MediaReportHelper.mediaOperationEnd(pkgName, 5, 1);
            }
            return;
        }
        // Any other code reaches this line and is only logged. Examples are 0 from the built-in
        // music path or the play list codes 1201–1205.
        DraleRiaLog.warn(TAG, "reportOperation, errorCodeResult" + errorCodeResult);
    }

    private boolean isPlayModeResultCode(int resultCode) {
        switch (resultCode) {
            case 1101:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
            case 1106:
            case 1107:
            case 1108:
            case 1109:
            case 1110:
            case 1111:
                return true;
            default:
                return false;
        }
    }

    private boolean isFavoriteResultCode(int resultCode) {
        switch (resultCode) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
                return true;
            default:
                return false;
        }
    }

    /**
     * A request that fails here is dropped with only a log line. The listener is never called,
     * because there is no valid id or listener to answer.
     */
    private boolean checkRequestParams(String requestId, String pkgName, MediaControllerCustomListener customCmdListener) {
        if (TextUtils.isEmpty(requestId)) {
            DraleRiaLog.warn(TAG, "checkParamIsNull, requestId is null");
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "checkParamIsNull, pkgName is null");
            return false;
        }
        if (customCmdListener == null) {
            DraleRiaLog.warn(TAG, "checkParamIsNull, customCmdListener is null");
            return false;
        }
        return true;
    }

    public void changeMediaMode(String requestId, String pkgName, int mediaMode, MediaControllerCustomListener customCmdListener) {
        if (!checkRequestParams(requestId, pkgName, customCmdListener)) {
            return;
        }
        // Registered before any check, because notifyCustomCmdResult only calls a listener whose
        // requestId is still in the map. Early failures need the entry to be there.
        customCmdListeners.put(requestId, customCmdListener);
        Optional<IMediaClientControl> mediaClientControllerOptional = MediaClientControllerMgr.getInstance().getController(pkgName);
        // A missing controller, or one not used for the media activity, is answered with the
        // generic play mode error 1111.
        if (!mediaClientControllerOptional.isPresent() || !mediaClientControllerOptional.get().isUseForMediaActivity()) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1111);
            return;
        }
        IMediaClientControl mediaClientControl = mediaClientControllerOptional.get();
        MediaController mediaController = mediaClientControl.getMediaController();
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "doChangeModeAction, mediaController is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1111);
            return;
        }
        Bundle extras = mediaClientControl.getExtras();
        // Extras are only tested for null here; their content is not read.
        if (extras == null || mediaController.getMetadata() == null) {
            DraleRiaLog.warn(TAG, "doChangeModeAction, extras or metadata is null: " + (extras == null));
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1111);
            return;
        }
        MediaMetadata metadata = mediaController.getMetadata();
        // The built-in music app changes mode directly and is answered with 0 straight away,
        // skipping every capability check. Because 0 is in neither code range, reportOperation
        // only logs it.
        if (CommonUtil.getMusicPkgName().equals(pkgName)) {
            mediaClientControl.changeHwMusicPlayMode(mediaMode);
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 0);
            return;
        }
        // The checks run in a fixed order: does the app support mode change, is the mode in its
        // list, is it already the current mode. Each failing check has already notified the
        // listener when it returns false.
        if (!checkSupportChangeMode(pkgName, customCmdListener, requestId, metadata)) {
            return;
        }
        if (!checkPlayModeList(pkgName, mediaMode, customCmdListener, requestId, metadata)) {
            return;
        }
        if (!checkPlayMode(pkgName, mediaMode, customCmdListener, requestId, metadata)) {
            return;
        }
        // Asynchronous from here on. The listener stays in the map until onMediaModeChangeResult
        // receives this requestId back.
        mediaClientControl.sendCustomAction("draleria.media.action.PLAY_MODE_CHANGE",
                MediaUtils.createRequestPlayModeBundle(requestId, ExternalMediaConstant.MediaPlayMode.getPlayMode(mediaMode)));
    }

    public void changeFavoriteState(String requestId, String pkgName, String isFavoriteMode, MediaControllerCustomListener customCmdListener) {
        if (!checkRequestParams(requestId, pkgName, customCmdListener)) {
            return;
        }
        // Registered first for the same reason as in changeMediaMode: every early failure below is
        // delivered through the map entry.
        this.customCmdListeners.put(requestId, customCmdListener);
        Optional<IMediaClientControl> mediaClientControllerOptional = MediaClientControllerMgr.getInstance().getController(pkgName);
        if (!mediaClientControllerOptional.isPresent() || !mediaClientControllerOptional.get().isUseForMediaActivity()) {
            DraleRiaLog.warn(TAG, "doFavoriteAction, mediaClientControlOptional is not present");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1008);
            return;
        }
        IMediaClientControl mediaClientControl = mediaClientControllerOptional.get();
        MediaController mediaController = mediaClientControl.getMediaController();
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "doFavoriteAction, mediaController is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1008);
            return;
        }
        MediaMetadata metadata = mediaController.getMetadata();
        // The description is required because its media id is sent with the favorite request.
        if (metadata == null || metadata.getDescription() == null) {
            DraleRiaLog.warn(TAG, "doFavoriteAction, metadata is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1008);
            return;
        }
        // Support is checked before state, so an app without support gets 1002 or 1005 even when
        // the state already matches the request.
        if (!checkSupportCollection(pkgName, isFavoriteMode, customCmdListener, requestId, metadata)) {
            return;
        }
        if (!checkFavoriteState(pkgName, isFavoriteMode, customCmdListener, requestId, metadata)) {
            return;
        }
        // The built-in music app is changed directly only after both checks pass. It is answered
        // at once with 1001 for "Collect" and 1007 for anything else.
        if (CommonUtil.getMusicPkgName().equals(pkgName)) {
            mediaClientControl.collectHwMusic("Collect".equals(isFavoriteMode));
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, "Collect".equals(isFavoriteMode) ? 1001 : 1007);
            return;
        }
        // Other apps receive the target state as "1" (collect) or "0" (any other mode string)
        // together with the current media id. Their answer comes back through
        // onFavoriteChangeResult.
        mediaClientControl.sendCustomAction("draleria.media.action.FAVORITE_STATE_CHANGE",
                MediaUtils.createFavoriteBundle(requestId, metadata.getDescription().getMediaId(), "Collect".equals(isFavoriteMode) ? "1" : "0"));
    }

    /**
     * Uses the app's own favorite flag from the metadata. A missing or empty flag gives 1008.
     * Already "1" with "Collect" gives 1004, and already "0" with "Discollect" gives 1006. Every
     * other combination passes, including a flag that is neither "1" nor "0".
     */
    private boolean checkFavoriteState(String pkgName, String customCmdFavoriteState, MediaControllerCustomListener customCmdListener, String requestId, MediaMetadata metadata) {
        String favoriteInfo = metadata.getString("draleria.media.metadata.FAVORITE_STATE");
        if (TextUtils.isEmpty(favoriteInfo)) {
            DraleRiaLog.warn(TAG, "checkCollectStatus,is favoriteInfo isEmpty");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1008);
            return false;
        }
        DraleRiaLog.info(TAG, "checkCollectStatus,favorite" + favoriteInfo);
        if ("1".equals(favoriteInfo) && "Collect".equals(customCmdFavoriteState)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1004);
            return false;
        }
        if ("0".equals(favoriteInfo) && "Discollect".equals(customCmdFavoriteState)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1006);
            return false;
        }
        return true;
    }

    private boolean checkPlayModeList(String packageName, int mediaMode, MediaControllerCustomListener customCmdListener, String requestId, MediaMetadata metadata) {
        String playModeList = metadata.getString("draleria.media.metadata.PLAY_MODE_LIST");
        if (playModeList == null) {
            // Falls back to the last play mode list cached for this package when the current
            // metadata carries none.
            Optional<String> playModeListOptional = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getPlayModeList();
            if (playModeListOptional.isPresent()) {
                playModeList = playModeListOptional.get();
            }
        }
        if (playModeList == null) {
            DraleRiaLog.warn(TAG, "checkPlayModeList, playModeList is null");
            notifyCustomCmdResult(packageName, requestId, customCmdListener, 1105);
            return false;
        }
        // This is a plain substring test on the decimal mode value. Mode 1 passes for a list
        // string such as "1,3", and also for "10".
        if (!playModeList.contains(String.valueOf(mediaMode))) {
            DraleRiaLog.info(TAG, "checkPlayModeList, playModeList contains action" + mediaMode);
            notifyCustomCmdResult(packageName, requestId, customCmdListener, 1106);
            return false;
        }
        return true;
    }

    /**
     * Refuses a change to the mode that is already active, answering 1108 (LOOP_ALL), 1107
     * (LOOP_SINGLE), 1109 (SHUFFLE) or 1110 (ORDER). A mode value that cannot be parsed gives
     * 1111.
     */
    private boolean checkPlayMode(String packageName, int mediaMode, MediaControllerCustomListener customCmdListener, String requestId, MediaMetadata metadata) {
        String currentMode = metadata.getString("draleria.media.metadata.PLAY_MODE");
        if (currentMode == null) {
            // With no mode in the metadata, the app is assumed to be in LOOP_ALL. So a LOOP_ALL
            // request is then answered with 1108 and nothing is sent.
            currentMode = String.valueOf(ExternalMediaConstant.MediaPlayMode.LOOP_ALL.getValue());
        }
        DraleRiaLog.info(TAG, "checkCurrentPlayMode,current" + currentMode + "action" + mediaMode);
        ExternalMediaConstant.MediaPlayMode playMode = ExternalMediaConstant.MediaPlayMode.getPlayMode(mediaMode);
        int current;
        try {
            current = Integer.parseInt(currentMode);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
            notifyCustomCmdResult(packageName, requestId, customCmdListener, 1111);
            return false;
        }
        // A different mode means a real change, so the caller goes on to send the custom action.
        if (current != playMode.getValue()) {
            return true;
        }
        switch (playMode) {
            case LOOP_ALL:
                notifyCustomCmdResult(packageName, requestId, customCmdListener, 1108);
                return false;
            case LOOP_SINGLE:
                notifyCustomCmdResult(packageName, requestId, customCmdListener, 1107);
                return false;
            case SHUFFLE:
                notifyCustomCmdResult(packageName, requestId, customCmdListener, 1109);
                return false;
            case ORDER:
                notifyCustomCmdResult(packageName, requestId, customCmdListener, 1110);
                return false;
            default:
                return true;
        }

    }

    /**
     * Support is refused only when the version check fails or the metadata flag is exactly
     * "false". A missing flag counts as supported. The refusal code is 1002 for "Collect" and 1005
     * otherwise.
     */
    private boolean checkSupportCollection(String packageName, String isFavorite, MediaControllerCustomListener customCmdListener, String requestId, MediaMetadata metadata) {
        String isSupportCollect = metadata.getString("draleria.media.metadata.LIKE_BUTTON_ENABLE");
        boolean isVersionSupport = MediaUtils.isVoiceCollectSupported(packageName);
        DraleRiaLog.info(TAG, "checkSupportCollection, isFavo " + isFavorite + " check supp: " + isSupportCollect + " isVersionSupp: " + isVersionSupport);
        if (!isVersionSupport || "false".equals(isSupportCollect)) {
            notifyCustomCmdResult(packageName, requestId, customCmdListener, "Collect".equals(isFavorite) ? 1002 : 1005);
            return false;
        }
        return true;
    }

    private boolean checkSupportChangeMode(String pkgName, MediaControllerCustomListener customCmdListener, String requestId, MediaMetadata metadata) {
        String isSupportChangeMode = metadata.getString("draleria.media.metadata.PLAY_FUNCTION_BUTTON_ENABLE");
        String playFunction = metadata.getString("draleria.media.metadata.PLAY_FUNCTION");
        // Uses the same version check as favorites. Mode change is also refused when the play
        // function metadata is "playRate" or its button flag is exactly "false", each giving 1105.
        boolean isVersionSupport = MediaUtils.isVoiceCollectSupported(pkgName);
        DraleRiaLog.info(TAG, "checkSupportChangMode, playFunction: "
                + playFunction + " isSupp: " + isSupportChangeMode + " isVersionSupp: " + isVersionSupport);
        if (!isVersionSupport || "playRate".equals(playFunction) || "false".equals(isSupportChangeMode)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1105);
            return false;
        }
        return true;
    }

    /**
     * Called with the app's reply to a favorite request. Replies with no requestId, or with an id
     * that is no longer pending, are dropped with a log line.
     */
    public void onFavoriteChangeResult(String pkgName, Bundle result) {
        if (result == null) {
            DraleRiaLog.warn(TAG, "onFavoriteChangeResult, result is null");
            return;
        }
        String requestId = BundleUtils2.getString(result, "draleria.media.bundle.REQUEST_ID");
        if (TextUtils.isEmpty(requestId)) {
            DraleRiaLog.warn(TAG, "onFavoriteChangeResult, requestId is isEmpty");
            return;
        }
        MediaControllerCustomListener customCmdListener = customCmdListeners.get(requestId);
        if (customCmdListener == null) {
            DraleRiaLog.warn(TAG, "onFavoriteChangeResult, customCmdListener is null");
            return;
        }
        // A reply without a result field counts as failure 1008. A non-zero code is passed on
        // unchanged, even one outside 1001–1008, which reportOperation then only logs.
        int errorCode = BundleUtils2.getInt(result, "draleria.media.bundle.RESULT", 1008);
        if (errorCode != 0) {
            DraleRiaLog.warn(TAG, "onFavoriteChangeResult,change favorite fail");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, errorCode);
            return;
        }
        String isFavorite = BundleUtils2.getString(result, "draleria.media.bundle.FAVORITE_STATE");
        DraleRiaLog.info(TAG, "onFavoriteChangeResult, favorite" + isFavorite);
        // On success the reported state picks the answer: "1" gives 1001 and "0" gives 1007. Any
        // other non-empty value notifies nobody and leaves the request pending in the map.
        if (TextUtils.isEmpty(isFavorite)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1008);
        } else if ("1".equals(isFavorite)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1001);
        } else if ("0".equals(isFavorite)) {
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1007);
        }
    }

    /**
     * Unlike the favorite reply, this does not stop when the requestId is unknown. The listener
     * may then be null, and notifyCustomCmdResult still reports the code but calls nobody.
     */
    public void onMediaModeChangeResult(String pkgName, Bundle result) {
        if (result == null) {
            DraleRiaLog.warn(TAG, "onMediaModeChangeResult, result is null");
            return;
        }
        String requestId = BundleUtils2.getString(result, "draleria.media.bundle.REQUEST_ID");
        if (requestId == null) {
            DraleRiaLog.warn(TAG, "onMediaModeChangeResult, requestId is null");
            return;
        }
        // A missing result field counts as error 1111.
        int errorCode = BundleUtils2.getInt(result, "draleria.media.bundle.RESULT", 1111);
        MediaControllerCustomListener customCmdListener = customCmdListeners.get(requestId);
        if (errorCode != 0) {
            DraleRiaLog.info(TAG, "onMediaModeChangeResult, change mode fail");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, errorCode);
            return;
        }
        // A reply with no play mode is read as LOOP_ALL and answered with 1102.
        int value = BundleUtils2.getInt(result, "draleria.media.bundle.PLAY_MODE", ExternalMediaConstant.MediaPlayMode.LOOP_ALL.getValue());
        DraleRiaLog.info(TAG, "onMediaModeChangeResult,change mode to " + value);
        // Success codes per mode: LOOP_SINGLE 1101, LOOP_ALL 1102, SHUFFLE 1103, ORDER 1104. Any
        // other mode notifies nobody, so the request stays pending.
        switch (ExternalMediaConstant.MediaPlayMode.getPlayMode(value)) {
            case LOOP_ALL:
                notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1102);
                return;
            case LOOP_SINGLE:
                notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1101);
                return;
            case SHUFFLE:
                notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1103);
                return;
            case ORDER:
                notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1104);
                return;
            default:
                return;
        }
    }

    /**
     * Returns false only when no controller exists for the package or the command is empty.
     * "Switch" acts like "Next", and an unknown command returns true without any action.
     */
    public boolean controlPlayback(String pkgName, String cmd) {
        Optional<IMediaClientControl> mediaClientControllerOptional = MediaClientControllerMgr.getInstance().getController(pkgName);
        if (!mediaClientControllerOptional.isPresent() || TextUtils.isEmpty(cmd)) {
            DraleRiaLog.warn(TAG, "null params");
            return false;
        }
        IMediaClientControl mediaClientControl = mediaClientControllerOptional.get();
        switch (cmd) {
            case "Resume":
                mediaClientControl.playMedia();
                return true;
            case "Pause":
                mediaClientControl.pauseMedia();
                return true;
            case "Previous":
                mediaClientControl.skipPrev();
                return true;
            case "Switch":
            case "Next":
                mediaClientControl.skipNext();
                return true;
            default:
                return true;
        }
    }

    /**
     * The failure codes come in the order of the checks: 1205 when the app has no permission
     * activity, 1203 for a missing car display context or controller, 1204 for a controller not
     * used for the media activity, and 1202 for a null queue. An empty but non-null queue passes.
     */
    public void startPlayListActivity(String requestId, String pkgName, MediaControllerCustomListener customCmdListener) {
        DraleRiaLog.info(TAG, "startPlayListActivity" + pkgName);
        if (!checkRequestParams(requestId, pkgName, customCmdListener)) {
            return;
        }
        customCmdListeners.put(requestId, customCmdListener);
        // Flag 0 asks for all matching activities; an empty result means the app does not offer
        // this page.
        if (CarApplication.getAppContext().getPackageManager().queryIntentActivities(buildPermissionIntent(pkgName), 0).isEmpty()) {
            DraleRiaLog.warn(TAG, "startPlayListActivity is not templateMedia");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1205);
            return;
        }
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "startPlayListActivity, context is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1203);
            return;
        }
        Optional<IMediaClientControl> mediaClientControllerOptional = MediaClientControllerMgr.getInstance().getController(pkgName);
        if (!mediaClientControllerOptional.isPresent() || !mediaClientControllerOptional.get().isUseForMediaActivity()) {
            DraleRiaLog.warn(TAG, "startPlayListActivity, mediaClientControlOptional is not isUseForMediaActivity");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1204);
            return;
        }
        MediaController mediaController = mediaClientControllerOptional.get().getMediaController();
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "startPlayListActivity, mediaController is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1203);
            return;
        } else if (mediaController.getQueue() == null) {
            DraleRiaLog.warn(TAG, "startPlayListActivity, queue is null");
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1202);
            return;
        } else {
            // 先执行成功上报
            notifyCustomCmdResult(pkgName, requestId, customCmdListener, 1201);
            Context displayContext = contextOptional.get();
            // When the app's own media page is already on top, that page handles the request and
            // no new activity is launched.
            if (!tryResumeCurrentPage(pkgName)) {
                return;
            }
            launchMediaListActivity(pkgName, displayContext);
        }
    }

    // Reports the result and hands it to the listener once, if the request is still pending
    private void notifyCustomCmdResult(String pkgName, String requestId, MediaControllerCustomListener customCmdListener, int errorCodeResult) {
        // Reporting happens before the pending check, so a code is reported even for a requestId
        // that is unknown or already answered.
        reportOperation(errorCodeResult, pkgName);
        // A second answer for the same requestId stops here, because the first answer removed the
        // entry.
        if (customCmdListeners.get(requestId) == null) {
            return;
        }
        if (customCmdListener != null) {
            DraleRiaLog.warn(TAG, "callMediaCustomCmdResult, errorCodeResult" + errorCodeResult);
            customCmdListener.onResult(errorCodeResult);
        }
        // Removing the entry is what makes each request one-shot. Without it, later replies would
        // call the listener again.
        customCmdListeners.remove(requestId);
    }

    /**
     * Clears the package's previous activity, then opens the play list page in a new, cleared
     * task. FLAG_ACTIVITY_NEW_TASK is needed when the display context is not an Activity. The
     * extras mark the page as a voice-started play list for pkgName.
     */
    private void launchMediaListActivity(String pkgName, Context context) {
        DraleRiaLog.info(TAG, "actionPlayListActivity" + pkgName);
        MediaActivityManager.getInstance().clearPreActivity(pkgName);
        Intent launchIntent = new Intent(context, MediaListActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.putExtra("packageName", pkgName);
        launchIntent.putExtra("styleFirst", "0");
        launchIntent.putExtra("startWhere", "MediaListForVoice");
        launchIntent.putExtra("listActivityType", "MediaListPlayList");
        ComponentUtils2.startActivitySafely(context, launchIntent);
    }

    /**
     * Returns false when the request was handled in place. This happens only while pkgName owns
     * the current media page: a MediaPlayActivity on top opens its own list, and a
     * MediaListActivity on top has its task moved to the front. Otherwise it returns true and the
     * caller launches a fresh list page.
     */
    private boolean tryResumeCurrentPage(String pkgName) {
        if (pkgName.equals(MediaActivityManager.getInstance().getCurrentPackage())) {
            Optional<Activity> topActivityOptional = MediaActivityManager.getInstance().getTopActivity();
            if (topActivityOptional.isPresent() && (topActivityOptional.get() instanceof MediaPlayActivity)) {
                ((MediaPlayActivity) topActivityOptional.get()).startPlayListActivity();
                DraleRiaLog.info(TAG, "startPlayListActivity mediaPlay startPlayList");
                return false;
            }
            if (topActivityOptional.isPresent() && (topActivityOptional.get() instanceof MediaListActivity)) {
                CommonUtil.moveTaskToFront(topActivityOptional.get().getTaskId());
                DraleRiaLog.info(TAG, "startPlayListActivity start current mediaList");
                return false;
            }
        }
        return true;
    }
}
