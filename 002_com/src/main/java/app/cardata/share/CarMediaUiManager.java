/*
 * Handles open-media-page requests that arrive from the car as command type 525, and answers with
 * a page-status message on the same command type. onDataReceive decodes the bytes and passes the
 * text to handleOpenMediaCommand, which parses a package name and UUID into the shared fields. If
 * that package is already shown on the music dock, the reply goes out at once. Otherwise a top-app
 * callback is registered, the app is launched, and the callback replies and unregisters itself
 * once the target app or a known media activity reaches the top. releaseDataChannel clears the
 * fields and unregisters every callback still pending.
 */
package app.cardata.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.constants.AppConstants;

import app.display6.CarDisplayUtils;

import app.status.ThirdPartyAppStatusManager;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 媒体的唤醒的管理类
 *
 */
public class CarMediaUiManager implements ICarDataChannel {
    /**
     * Both fields hold the last parsed request. Each top-app callback keeps its own copy of the
     * values taken when it was registered.
     */
    private String mediaOpenUuid = "";
    private String mediaPackageName = "";
    /**
     * Callbacks registered with ThirdPartyAppStatusManager that have not replied yet, kept so
     * releaseDataChannel can unregister them; the copy-on-write list lets a callback remove itself
     * while releaseDataChannel iterates.
     */
    private final List<TopAppCallback> pendingCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Sends the reply for the request's UUID, then removes the callback from both the local list
     * and the status manager's registrations.
     */
    private void openMediaAndListen(String uuid, final TopAppCallback callback) {
        sendMediaPageStatus(uuid);
        pendingCallbacks.remove(callback);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(callback);
    }

    /**
     * 获取当前显示的应用的包名
     *
     * @return 显示应用包名
     */
    private String getCurrentShowApp() {
        String currentAppName = "";
        Optional<Activity> activity = MediaActivityManager.getInstance().getTopActivity();
        // A package is returned only when the dock is in CAR_MUSIC state and the top media
        // activity is a MediaActivity; in any other case the result is the empty string, which
        // never matches a request because parseCommand rejects empty package names.
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_MUSIC
                && activity.isPresent() && activity.get() instanceof MediaActivity) {
            MediaActivity mediaActivity = (MediaActivity) activity.get();
            currentAppName = mediaActivity.getMediaPackage();
            DraleRiaLog.info("CarMediaUIManager ", "car_music, the current show app is " + currentAppName);
        }
        return currentAppName;
    }

    private boolean isMediaAppTop() {
        String currentTopPackage = ThirdPartyAppStatusManager.getInstance().getTopPackage();
        // True when the requested package is already shown on the music dock inside
        // com.huawei.draleria itself, so no launch is needed.
        return TextUtils.equals(getCurrentShowApp(), mediaPackageName)
                && TextUtils.equals("com.huawei.draleria", currentTopPackage);
    }

    /**
     * True only for a package that is not the host's own package and matches the request; for
     * example "com.example.music" requested and on top gives true, while the host package on top
     * gives false.
     */
    private boolean isTargetMediaApp(String currentPackage, String targetPackage) {
        return !TextUtils.equals("com.huawei.draleria", currentPackage)
                && TextUtils.equals(currentPackage, targetPackage);
    }

    /**
     * Fallback used by the callback when the top package does not match: a null task or a null top
     * activity counts as not media, otherwise the top activity's class name must be in
     * AppConstants.MEDIA_ACTIVITY_CLASS_NAMES.
     */
    private boolean isTopTaskMedia(ActivityManager.RunningTaskInfo task) {
        if (task == null || task.topActivity == null) {
            DraleRiaLog.warn("CarMediaUIManager ", "topTask is null");
            return false;
        }
        String className = task.topActivity.getClassName();
        DraleRiaLog.info("CarMediaUIManager ", "topActivity" + className);
        return AppConstants.MEDIA_ACTIVITY_CLASS_NAMES.contains(className);
    }

    /**
     * Overwrites both shared fields on every call, and a JSON error resets both to empty;
     * optString yields "" for a missing key, so {"packageName":"a"} with no UUID returns false.
     */
    private boolean parseCommand(String commandContent) {
        try {
            JSONObject jsonObject = new JSONObject(commandContent);
            mediaPackageName = jsonObject.optString("packageName");
            mediaOpenUuid = jsonObject.optString("openMediaUUID");
        } catch (JSONException ex) {
            DraleRiaLog.error("CarMediaUIManager ", "JSONException");
            mediaPackageName = "";
            mediaOpenUuid = "";
            return false;
        }
        return !TextUtils.isEmpty(mediaPackageName) && !TextUtils.isEmpty(mediaOpenUuid);
    }

    private static void startAppIntent(AppInfo appInfo, Context context) {
        // A missing intent becomes null here, but handleOpenMediaCommand only calls this after
        // checking that the intent is present.
        ComponentUtils2.startActivitySafely(context, appInfo.getIntent().orElse(null));
    }

    private void handleOpenMediaCommand(String commandContent) {
        if (!parseCommand(commandContent)) {
            DraleRiaLog.warn("CarMediaUIManager ", "invalid command");
            return;
        }
        // The page is already showing, so the reply is sent and nothing is launched or registered.
        if (isMediaAppTop()) {
            DraleRiaLog.info("CarMediaUIManager ", "directly feedback");
            sendMediaPageStatus(mediaOpenUuid);
            return;
        }
        DraleRiaLog.info("CarMediaUIManager ", "request " + mediaPackageName);
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(mediaPackageName);
        // An unknown package or one without a launch intent is dropped with no reply to the car.
        if (!appInfo.isPresent() || !appInfo.get().getIntent().isPresent()) {
            DraleRiaLog.warn("CarMediaUIManager ", "appInfo is null");
            return;
        }
        AppInfo info = appInfo.get();
        DraleRiaLog.info("CarMediaUIManager ", "start open " + info.getmName());
        // Copies taken now because a later command overwrites the shared fields; the callback must
        // answer with the UUID of the request that created it.
        final String requestPackage = mediaPackageName;
        final String requestUuid = mediaOpenUuid;
        final TopAppCallback callback = new TopAppCallback() {
            @Override
            public void setTopActivityApp(String topPkgName, int taskId) {
                // Reports with an empty package or task id -1 are ignored, and the callback stays
                // registered.
                if (TextUtils.isEmpty(topPkgName) || taskId == -1) {
                    DraleRiaLog.warn("CarMediaUIManager ", "setTopActivityApp invalid params");
                    return;
                }
                DraleRiaLog.info("CarMediaUIManager ", "topPackageName: " + topPkgName);
                if (isTargetMediaApp(topPkgName, requestPackage)) {
                    DraleRiaLog.info("CarMediaUIManager ", "media app is opened");
                    openMediaAndListen(requestUuid, this);
                    return;
                }
                // The top package did not match, so the task's top activity class is checked
                // instead and can still trigger the reply.
                ActivityManager.RunningTaskInfo task =
                        CommonUtil.getTaskInfoOrEmpty(taskId).orElse(null);
                if (isTopTaskMedia(task)) {
                    openMediaAndListen(requestUuid, this);
                }
            }
        };
        // The callback is registered before the launch so it is already in place when the launch
        // changes the top app.
        pendingCallbacks.add(callback);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(callback);
        // White-listed packages start directly on the car display context; when no such context
        // exists nothing is launched, so the callback is unregistered again.
        if (HagBlockWhiteManager.getInstance().isInWhiteList(mediaPackageName)) {
            CarDisplayUtils.getCarDisplayContext().ifPresent(context -> startAppIntent(info, context));
            if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
                pendingCallbacks.remove(callback);
                ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(callback);
            }
        } else {
            // Other packages are handed to MediaActivityManager, and the callback stays registered
            // until a match or releaseDataChannel.
            MediaActivityManager.getInstance().startMediaActivity(info.getIntent().orElse(null), false);
        }
    }

    /**
     * Builds {"mediaPageStatus":1,"openMediaUUID":uuid} and sends it UTF-8 encoded as command 525;
     * if the JSON cannot be built, nothing is sent.
     */
    private void sendMediaPageStatus(String openMediaUUID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mediaPageStatus", 1);
            jsonObject.put("openMediaUUID", openMediaUUID);
        } catch (JSONException ex) {
            DraleRiaLog.error("CarMediaUIManager ", "JSONException");
            return;
        }
        DraleRiaLog.info("CarMediaUIManager ", "sendMediaMsgToCar");
        ConnectionManager.getInstance().notifyCommandToCar(525,
                jsonObject.toString().getBytes(CommonUtil.UTF8));
    }

    /**
     * Only command type 525 from a non-null device is handled, and content that does not decode to
     * text is logged and dropped.
     */
    public void onDataReceive(DMSDPDevice device, int commandType, byte[] content) {
        if (device == null || commandType != 525) {
            return;
        }
        Optional<String> optional = CommonUtil.bytesToString(content);
        if (!optional.isPresent()) {
            DraleRiaLog.warn("CarMediaUIManager ", "receive DATA_TYPE_OPEN_MEDIA_PAGE without data");
            return;
        }
        String commandContent = optional.get();
        handleOpenMediaCommand(commandContent);
    }

    @Override
    public int getDataChannelType() {
        return 525;
    }

    /**
     * Nothing to set up; all state lives in fields initialised at construction.
     */
    @Override
    public void initDataChannel() {
    }

    @Override
    public void releaseDataChannel() {
        // Clears the last request and unregisters every callback that has not replied yet, so none
        // can answer after release.
        mediaOpenUuid = "";
        mediaPackageName = "";
        for (TopAppCallback callback : pendingCallbacks) {
            ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(callback);
        }
        pendingCallbacks.clear();
    }
}
