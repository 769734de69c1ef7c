/*
 * Routes voice-control directives for video apps to one VideoServiceClient per package, and shows
 * video lists that come back. init registers clients for two packages and subscribes to top-app
 * changes. onRunningTaskChanged then records the running task id and may schedule a one-time
 * spoken introduction. handleVideoDirective checks the target package, the real top app, a
 * permission and the app version, and maps each failure to a result code. On success it gives the
 * listener a runnable that forwards the parameters to the client of the running task's package.
 * release undoes init, and unbindServices asks every registered client to unbind.
 */
package videoservice;

import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import voice.tts.VoiceTtsManager;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.voicelist.VideoInfoList;
import app.voicelist.FloatWindowManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class VideoServiceManager {
    private static final String HIMOVIE_MIN_SUPPORT_VERSION = "8.6.90.311";

    private static VideoServiceManager instance;

    /**
     * -1 means no running task; release resets it, and a task change to -1 skips the introduction.
     */
    private AtomicInteger runningTaskId = new AtomicInteger(-1);

    /**
     * Keyed by package name; only init fills it, and both init and release clear it.
     */
    private ConcurrentHashMap<String, VideoServiceClient> services =
        new ConcurrentHashMap<>(16);

    private TopAppCallback topAppCallback;

    /**
     * Allows the introduction to play once between calls to setIntroPlayed(false), which init and
     * release both make.
     */
    private boolean introPlayed = false;

    public static synchronized VideoServiceManager getInstance() {
        if (instance == null) {
            instance = new VideoServiceManager();
        }

        return instance;
    }

    private boolean isHiMovieSupported() {
        String actualVersionName = CommonWrapperUtil.getAppVersionName(AppContext.getAppContext(), "com.huawei.himovie");
        // The version counts as unsupported only when compareVersions, given the minimum first and
        // then the installed version, returns a negative value.
        if (CommonWrapperUtil.compareVersions(HIMOVIE_MIN_SUPPORT_VERSION, actualVersionName) < 0) {
            DraleRiaLog.warn("VideoServiceManager ", "himovie version not support: " + actualVersionName);
            return false;
        } else {
            return true;
        }
    }

    private boolean hasVoicePermission() {
        // checkSelfPermission returns 0 only when the permission is granted, so any other value
        // rejects the directive.
        if (AppContext.getAppContext().checkSelfPermission("huawei.android.permission.ABILITY_FOR_HIVOICE") != 0) {
            DraleRiaLog.warn("VideoServiceManager ", "no permission to control HiMovie");
            return false;
        } else {
            return true;
        }
    }

    private void onRunningTaskChanged(String packageName, int taskId) {
        DraleRiaLog.debug("VideoServiceManager ", "taskId: " + taskId);
        runningTaskId.set(taskId);
        if (taskId != -1) {
            playIntroductionIfNeeded(packageName);
        }

    }

    private static void playIntroduction() {
        VoiceTtsManager.getInstance().speakWithToneFlag(VoiceStringUtil.getString2(R.string.voice_video_introduction), false);
    }

    private static void showVideoCards(List<VideoInfo> videoInfoList) {
        VideoInfoList.getInstance().showVideoList();
        VideoInfoList.getInstance().setDataList(videoInfoList);
        FloatWindowManager.getInstance().refreshChipList();
    }

    private void playIntroductionIfNeeded(String packageName) {
        // All three conditions must hold: the introduction has not yet played, the package is the
        // fixed video package, and knob-only input is reported.
        if (!introPlayed && TextUtils.equals(packageName, "com.huawei.himovie") &&
                ExternalFeatureProxy2.getInstance().isKnobSupportOnly()) {
            // The speech is delayed by 400 ms on the background handler, while the flag is set at
            // once, so another task change before it plays cannot schedule a second one.
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> playIntroduction(), 400L);
            introPlayed = true;
        }

    }

    private void showVideoList(List<VideoInfo> crossRangeVideoList) {
        if (crossRangeVideoList != null && crossRangeVideoList.size() != 0) {
            DraleRiaLog.debug("VideoServiceManager ", "showVideoList start");
            // The card UI is updated on the main thread; the list reference is captured as it is
            // and not copied.
            TaskExecutor.runOnMainThread(() -> showVideoCards(crossRangeVideoList));
        } else {
            DraleRiaLog.warn("VideoServiceManager ", "showVideoResult: videoList is null");
        }
    }

    private void dispatchMessage(VideoServiceClient client, String param, String packageName) {
        // When not connected, the parameter is queued and a bind starts; the client sends it from
        // onServiceConnected and then unbinds again.
        if (!client.isConnected()) {
            client.addPendingMessage(param);
            client.bindService();
        } else {
            DraleRiaLog.debug("VideoServiceManager ", "send message to " + packageName);
            client.sendCallParams(param);
        }

    }

    /**
     * Scans at most the first 15 entries and keeps those that are non-null and have a non-empty
     * name. Example: 20 videos with 2 unnamed among the first 15 give 13 cards.
     */
    public void onVideoListReceived(List<VideoInfo> videoList) {
        if (videoList != null && !videoList.isEmpty()) {
            List<VideoInfo> crossRangeVideoList = new ArrayList<>();
            int videoListSize = videoList.size();
            DraleRiaLog.debug("VideoServiceManager ", "videoList size = " + videoListSize);

            int i;
            for (i = 0; i < videoListSize && i < 15; ++i) {
                VideoInfo videoInfo = videoList.get(i);
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoName())) {
                    crossRangeVideoList.add(videoInfo);
                }
            }

            // i is reused here as a flag set to 1 in PHONE_ALONE mode; the cards are shown only
            // outside that mode and only when VideoInfoList is not ready.
            i = 0;
            if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
                i = 1;
            }

            if (i == 0 && !VideoInfoList.getInstance().isReady()) {
                this.showVideoList(crossRangeVideoList);
            }
        }

    }

    /**
     * Result codes: 1 for a missing package, missing params or no client, 2 for another package, 5
     * when the real top app differs, 3 without permission, 4 for a version that is too low, 0 on
     * success. With a null listener it only logs.
     */
    public void handleVideoDirective(String packageName, String params, AppControlDirectiveListener listener) {
        if (listener != null) {
            DraleRiaLog.debug("VideoServiceManager ", "handleVideoDirective");
            if (TextUtils.isEmpty(packageName)) {
                DraleRiaLog.warn("VideoServiceManager ", "packageName is null");
                listener.onResult(1, null, null);
            } else if (!TextUtils.equals("com.huawei.himovie", packageName)) {
                DraleRiaLog.warn("VideoServiceManager ", packageName + " not support");
                listener.onResult(2, null, null);
            } else if (TextUtils.isEmpty(params)) {
                DraleRiaLog.warn("VideoServiceManager ", "params is null");
                listener.onResult(1, null, null);
            } else {
                String realTopApp = ExternalFeatureProxy2.getInstance().getTopRealAppPackageName();
                if (!TextUtils.equals(realTopApp, "com.huawei.himovie")) {
                    DraleRiaLog.warn("VideoServiceManager ", "realTopApp is not HiMovie: " + realTopApp);
                    listener.onResult(5, null, null);
                } else if (!this.hasVoicePermission()) {
                    DraleRiaLog.warn("VideoServiceManager ", "no permission");
                    listener.onResult(3, null, null);
                } else if (!this.isHiMovieSupported()) {
                    DraleRiaLog.warn("VideoServiceManager ", "lowest version");
                    listener.onResult(4, null, null);
                } else {
                    DraleRiaLog.debug("VideoServiceManager ", "sendMessage mRunningTaskId: " + this.runningTaskId.get());
                    // The client is chosen by the package of the recorded running task, not by the
                    // packageName argument, so a task id that maps to no registered package gives
                    // code 1.
                    String topPackage = ComponentUtils2.getTopPackageName(this.runningTaskId.get());
                    if (!TextUtils.isEmpty(topPackage) && this.services.get(topPackage) != null) {
                        VideoServiceClient client = this.services.get(topPackage);
                        // Code 0 comes with a runnable, and nothing is sent until the listener
                        // runs it.
                        listener.onResult(0, null, () -> this.forwardMessage(client, params, packageName));
                    } else {
                        DraleRiaLog.warn("VideoServiceManager ", "runningTopPackageName: " + topPackage);
                        listener.onResult(1, null, null);
                    }
                }
            }
        } else {
            DraleRiaLog.warn("VideoServiceManager ", "params or listener is null");
        }

    }

    public void init() {
        DraleRiaLog.debug("VideoServiceManager ", "init");
        this.services.clear();
        // Each client's bind action is its package name followed by ".handleVoice".
        this.services.put("com.huawei.himovie", new VideoServiceClient("com.huawei.himovie", "com.huawei.himovie.handleVoice"));
        this.services.put("com.tencent.qqlivehuawei", new VideoServiceClient("com.tencent.qqlivehuawei", "com.tencent.qqlivehuawei.handleVoice"));
        // The callback's second argument is passed on as the running task id.
        this.topAppCallback = (packageName, currentTopActivity) -> this.onRunningTaskChanged(packageName, currentTopActivity);
        ExternalFeatureProxy2.getInstance().addTopAppCallback(this.topAppCallback);
        this.setIntroPlayed(false);
    }

    /**
     * Clearing the map here means a later unbindServices finds no clients until init runs again.
     */
    public void release() {
        DraleRiaLog.debug("VideoServiceManager ", "release");
        this.services.clear();
        ExternalFeatureProxy2.getInstance().removeTopAppCallback(this.topAppCallback);
        this.topAppCallback = null;
        this.runningTaskId.set(-1);
        this.setIntroPlayed(false);
    }

    public void unbindServices() {
        DraleRiaLog.debug("VideoServiceManager ", "unbindService");
        // Unbinds each client in turn; each unbind resets that client even if it was not bound.
        for (Map.Entry<String, VideoServiceClient> entry : this.services.entrySet()) {
            entry.getValue().unbindService2();
        }

    }

    /**
     * Deferred until the listener runs the runnable from handleVideoDirective, so the connection
     * state is checked at that time.
     */
    private void forwardMessage(VideoServiceClient client,
                                String params,
                                String packageName) {
        dispatchMessage(client, params, packageName);
    }

    public void setIntroPlayed(boolean introPlayed) {
        this.introPlayed = introPlayed;
    }
}
