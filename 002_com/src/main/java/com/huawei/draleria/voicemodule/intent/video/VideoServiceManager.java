/*
 * Routes spoken video commands to whichever of two registered video apps owns the foreground task,
 * and shows video search results as a card. initialize fills serviceMap with one connection per
 * package and registers onTaskIdChanged for foreground changes; that callback records the task id
 * and may schedule a one-time spoken introduction, and release undoes all of this. sendMessage
 * resolves the package from the stored task id and speaks an acknowledgement, after which
 * startVideo and dispatchMessage either send the message or bind the connection with it pending.
 * handleVideoList filters incoming results and hands them to a background task that fills
 * VideoListManager and opens the card.
 */
package com.huawei.draleria.voicemodule.intent.video;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import speech.SpeechManager;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import executor.BackgroundExecutor;

import utils.ActivityUtils;
import utils.AppInfoUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import card.CardUiManager;
import card.VideoListManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 视频业务启动管理类
 *
 */
public class VideoServiceManager {
    /**
     * 业务回调
     *
     */
    public interface VideoCallback {
        /**
         * 业务启动成功回调
         */
        void onVideoStart();

        /**
         * 业务启动失败回调
         */
        void onVideoFailed();
    }

    private static final String TAG = "VideoServiceManager ";

    /**
     * Each package constant is paired with its voice service action in initialize, and the package
     * is the serviceMap key that sendMessage looks up.
     */
    private static final String PACKAGE_HUAWEI_VIDEO = "com.huawei.himovie";

    private static final String VOICE_SERVICE_HUAWEI_VIDEO = "com.huawei.himovie.handleVoice";

    private static final String PACKAGE_TENCENT_HUAWEI_VIDEO = "com.tencent.qqlivehuawei";

    private static final String VOICE_SERVICE_TENCENT_VIDEO = "com.tencent.qqlivehuawei.handleVoice";

    private static final String HUAWEI_VIDEO_VERSION = "8.6.90.311";

    private static final String PERMISSION_ABILITY_FOR_HIVOICE = "huawei.android.permission.ABILITY_FOR_HIVOICE";

    /**
     * Caps how many positions handleVideoList examines; null or unnamed entries still use up a
     * position even though they are dropped.
     */
    private static final int MAX_VIDEO_LIST_NUM = 15;

    private static VideoServiceManager instance;

    /**
     * Task id of the foreground app as last reported to onTaskIdChanged; -1 is the start value and
     * the value after release, and means no task. sendMessage reads it to find the target package.
     */
    private AtomicInteger runningTaskId = new AtomicInteger(-1);

    /**
     * 服务包名实例map
     */
    private ConcurrentHashMap<String, VideoServiceConnection> serviceMap = new ConcurrentHashMap<>(16);

    /**
     * 获取实例
     *
     * @return this instance
     */
    public static synchronized VideoServiceManager getInstance() {
        // getInstance is synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new VideoServiceManager();
        }
        return instance;
    }

    private TopAppCallback topAppCallback;

    /**
     * Called through topAppCallback. savePkg only decides whether the introduction plays, while
     * the stored id is what sendMessage later resolves. A taskId of -1 clears the id and never
     * triggers the introduction.
     */
    private void onTaskIdChanged(String savePkg, int taskId) {
        DraleRiaLog.debug(TAG, "taskId: " + taskId);
        // 更新runningTaskId
        runningTaskId.set(taskId);
        if (taskId != -1) {
            // 检测是否需要播放引导语
            playIntroductionIfNeeded(savePkg);
        }
    }

    /**
     * Keeps the introduction to at most once between initialize or setIntroPlayed(false) and
     * release; it is set when the delayed speech is posted, not when it is spoken.
     */
    private boolean isIntroPlayed = false;

    private static void playIntroduction() {
        String introduction = VoiceStringUtil.getString(R.string.voice_video_introduction);
        SpeechManager.getInstance().speak(introduction, false);
    }

    /**
     * 初始化服务
     */
    public void initialize() {
        DraleRiaLog.debug(TAG, "init");
        // Existing entries are replaced without being unbound, so unbindServices has to run first
        // if connections may still be bound.
        serviceMap.clear();
        serviceMap.put(PACKAGE_HUAWEI_VIDEO, new VideoServiceConnection(PACKAGE_HUAWEI_VIDEO, VOICE_SERVICE_HUAWEI_VIDEO));
        serviceMap.put(PACKAGE_TENCENT_HUAWEI_VIDEO, new VideoServiceConnection(PACKAGE_TENCENT_HUAWEI_VIDEO, VOICE_SERVICE_TENCENT_VIDEO));
        topAppCallback = this::onTaskIdChanged;
        // 监听前台包名变化
        com.huawei.draleria.voicemodule.VoiceControlManager.getInstance().registerTopAppCallback(topAppCallback);
        setIntroPlayed(false);
    }

    /**
     * 判断华为视频版本是否符合要求
     *
     * @return 是否符合版本
     */
    public boolean isHiMovieVersionSupported() {
        String himovieVersion = AppInfoUtils.getVersionName(com.huawei.draleria.base.ContextProvider.getContext(), PACKAGE_HUAWEI_VIDEO);
        // The constant is passed first and the installed version name second; only a negative
        // result rejects, so an equal comparison passes.
        if (AppInfoUtils.compareVersion(HUAWEI_VIDEO_VERSION, himovieVersion) < 0) {
            DraleRiaLog.warn(TAG, "himovie version not support: " + himovieVersion);
            return false;
        }
        return true;
    }

    /**
     * 判断是否有ability_for_hivoice权限
     *
     * @return 是否有权限
     */
    public boolean hasHiVoicePermission() {
        if (com.huawei.draleria.base.ContextProvider.getContext().checkSelfPermission(PERMISSION_ABILITY_FOR_HIVOICE)
                != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.warn(TAG, "no permission to control HiMovie");
            return false;
        }
        return true;
    }

    /**
     * 释放服务
     */
    public void release() {
        DraleRiaLog.debug(TAG, "release");
        // The map is cleared without unbinding, so unbindServices has to be called before release;
        // afterwards it finds nothing to unbind.
        serviceMap.clear();
        com.huawei.draleria.voicemodule.VoiceControlManager.getInstance().unregisterTopAppCallback(topAppCallback);
        topAppCallback = null;
        runningTaskId.set(-1);
        isIntroPlayed = false;
    }

    /**
     * 解绑所有服务
     */
    public void unbindServices() {
        DraleRiaLog.debug(TAG, "unbindService");
        for (Map.Entry<String, VideoServiceConnection> entry : serviceMap.entrySet()) {
            entry.getValue().unbindService();
        }
    }

    /**
     * 发送消息
     *
     * @param savePkg 当前包名
     * @param message 消息
     * @param callback 消息回调
     */
    public void sendMessage(@NotNull String savePkg, @NotNull String message, VideoCallback callback) {
        DraleRiaLog.debug(TAG, "sendMessage mRunningTaskId: " + runningTaskId.get());
        // The target is the package of the recorded foreground task, not savePkg, which is only
        // logged later in dispatchMessage.
        String runningTopPackageName = ActivityUtils.getPackageNameByTaskId(runningTaskId.get());
        // 空安全，避免调用lambda处置时报错
        Optional<VideoCallback> optionalCallback = Optional.ofNullable(callback);
        // Fails when no package resolves or it is neither registered package, which also covers
        // calls before initialize or after release, when the map is empty.
        if (TextUtils.isEmpty(runningTopPackageName) || serviceMap.get(runningTopPackageName) == null) {
            SpeechManager.getInstance().speakText(VoiceStringUtil.getString(R.string.voice_common_fail));
            DraleRiaLog.warn(TAG, "runningTopPackageName: " + runningTopPackageName);
            optionalCallback.ifPresent(VideoCallback::onVideoFailed);
            return;
        }
        VideoServiceConnection videoService = serviceMap.get(runningTopPackageName);
        // startVideo is passed as a lambda, so onVideoStart and the dispatch happen only when
        // SpeechManager runs it; the connection captured here is used even if the map changes
        // meanwhile.
        SpeechManager.getInstance().speakRandom(VoiceStringUtil.getStringArray(R.array.voice_all_right_array),
                () -> startVideo(optionalCallback, videoService, message, savePkg));
    }

    /**
     * 视频业务开始
     *
     * @param optionalCallback 回调
     * @param videoService 视频服务
     * @param message 消息
     * @param savePkgName 当前包名
     */
    private void startVideo(
            Optional<VideoCallback> optionalCallback,
            VideoServiceConnection videoService,
            String message,
            String savePkgName) {
        optionalCallback.ifPresent(VideoCallback::onVideoStart);
        dispatchMessage(videoService, message, savePkgName);
    }

    /**
     * 设置引导语播放状态
     *
     * @param isPlayed 引导语播放状态
     */
    public void setIntroPlayed(boolean isPlayed) {
        isIntroPlayed = isPlayed;
    }

    private static void showVideoListInternal(List<VideoInfo> videoInfoList) {
        // Clearing before setting means the card shows only the new list.
        VideoListManager.getInstance().clearVideoList();
        VideoListManager.getInstance().setVideoList(videoInfoList);
        CardUiManager.getInstance().showVideoListCard();
    }

    private void playIntroductionIfNeeded(String savePkg) {
        // Only the first package triggers it, and only while introductions are enabled; otherwise
        // the flag stays false, so a later switch can still play it.
        if (!isIntroPlayed && TextUtils.equals(savePkg, PACKAGE_HUAWEI_VIDEO)) {
            if (com.huawei.draleria.voicemodule.VoiceControlManager.getInstance().isIntroductionEnabled()) {
                // The speech runs 400 ms later on the background handler, while the flag is set
                // right away so repeated task changes within that delay post nothing more.
                BackgroundExecutor.getInstance().getHandler().postDelayed(() -> playIntroduction(), 400L);
                isIntroPlayed = true;
            }
        }
    }

    private void showVideoResult(List<VideoInfo> videoList) {
        // handleVideoList can reach this point with an empty list when every examined entry was
        // null or unnamed.
        if (videoList == null || videoList.size() == 0) {
            DraleRiaLog.warn(TAG, "showVideoResult: videoList is null");
            return;
        }
        DraleRiaLog.debug(TAG, "showVideoList start");
        // 异步显示结果
        BackgroundExecutor.submit(() -> showVideoListInternal(videoList));
    }

    private void dispatchMessage(VideoServiceConnection videoService, String message, String savePkgName) {
        // An unconnected service gets the message stored as pending and a bind request instead of
        // a direct send.
        if (!videoService.isConnected()) {
            videoService.setPendingMessage(message);
            videoService.bindService();
        } else {
            DraleRiaLog.debug(TAG, "send message to " + savePkgName);
            videoService.sendMessage(message);
        }
    }

    /**
     * Handle videoList
     *
     * @param videoList 视频列表
     */
    public void handleVideoList(List<VideoInfo> videoList) {
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        List<VideoInfo> dataList = new ArrayList<>();
        int size = videoList.size();
        DraleRiaLog.debug(TAG, "videoList size = " + size);
        // With 20 results where index 3 has an empty name, indexes 0 to 14 are examined and 14 are
        // kept; entries past index 14 are never looked at.
        for (int i = 0; i < size && i < MAX_VIDEO_LIST_NUM; ++i) {
            VideoInfo videoInfo = videoList.get(i);
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoName())) {
                dataList.add(videoInfo);
            }
        }
        // Results are dropped in PHONE_ALONE mode or while a list card is already showing, so an
        // open list is not replaced.
        if (com.huawei.draleria.voicemodule.VoiceControlManager.getInstance().getModeName() == ModeName.PHONE_ALONE
                || VideoListManager.getInstance().isShowing()) {
            return;
        }
        showVideoResult(dataList);
    }
}
