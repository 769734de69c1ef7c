/*
 * Answers music-related voice commands: it picks which media app a command should target, opens
 * that app's play screen, and turns numeric result codes into spoken reply text. Picking a package
 * runs through a chain of helpers. These check the dock state, the top media controller, whether
 * that package holds focus, the ongoing-media card on the home screen and the default-app manager,
 * with the empty string as the shared "nothing found" value. playApp resolves a package, checks it
 * is installed and hands off to playMusicFromCard. The getXxxTts methods only map codes to string
 * resources and keep no state between calls.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.AppControlConstant;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.base.voice.media.MediaConstant$MediaErrorType;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.MediaPlayActivity;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.intent.SessionManager;

import app.adapter.AppListWindow;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import app.voice2.VoiceCommonUtil;

import app.display6.CarDisplayUtils;

import app.report2.MediaReportHelper;

import voice.VoiceResult2;
import com.huawei.hicar.common.CommonUtil;

/**
 * 说出音乐相关命令的辅助类
 *
 */
public class MusicApplicationHelper {
    private static final String TAG = "MusicApplicationHelper ";

    /**
     * Compares the target package with the package of the play screen already on top, which
     * getPlayingAppPackage(true) reports only while the dock is in CAR_MUSIC. If they match,
     * nothing is launched and the listener gets code 3 with the "app opened" text. Otherwise the
     * listener gets code 0 with the open-play-control text first, and only then is the app-list
     * window closed and the play screen started. A missing car display context after that point
     * only logs a warning.
     */
    private static void playMusicFromCard(String appName, String packageName, Intent intent,
                                         AppControlDirectiveListener listener) {
        String currentPlayIntent = getPlayingAppPackage(true);
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG,
                "car_music, the current show playActivity app is " + currentPlayIntent);

        // 同一个应用下，直接回复控屏成功
        if (TextUtils.equals(packageName, currentPlayIntent)) {
            notifyListener(3, new ResponseBuilder()
                            .setResponseText(VoiceStringUtil.getFormattedString(R.string.voice_app_opened, appName))
                            .build(), listener,
                    null);

            // 不在同一个应用下，拉起播放界面
        } else {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, " open play control view ");

            String openTts = VoiceStringUtil.getString(R.string.music_tts_open_play_control);
            notifyListener(0, new ResponseBuilder()
                            .setResponseText(openTts)
                            .build(), listener,
                    null);

            if (AppListWindow.getInstance().isWindowShown()) {
                AppListWindow.getInstance().close();
            }

            Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
            if (context == null) {
                DraleRiaLog.warn(app.music.MusicApplicationHelper.TAG, "context is null");
                return;
            }
            // Copies the intent so the extra and the flag are not written into the intent held by
            // the app info that was passed in.
            Intent playIntent = new Intent(intent);
            playIntent.putExtra("startWhere", "MediaFromCard");
            // NEW_TASK is needed because the launch uses a display context rather than an
            // Activity.
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(context, playIntent);
        }
    }

    /**
     * Picks one of four templates. An errorType of 0 selects the "play" pair and any other value
     * selects the "search" pair. Within a pair, an empty appName drops that argument. For example,
     * errorType -1 with an empty appName formats music_tts_confirm_search with appLabel and
     * successTts.
     */
    private static String buildConfirmText(int errorType, String appLabel, String appName,
                                           String successTts) {
        if (errorType == 0) {
            return TextUtils.isEmpty(appName)
                    ? VoiceStringUtil.getFormattedString(R.string.music_tts_confirm_play, appLabel,
                    successTts)
                    : VoiceStringUtil.getFormattedString(R.string.music_tts_confirm_play_with_name, appLabel,
                    appName, successTts);
        } else {
            return TextUtils.isEmpty(appName)
                    ? VoiceStringUtil.getFormattedString(R.string.music_tts_confirm_search, appLabel,
                    successTts)
                    : VoiceStringUtil.getFormattedString(R.string.music_tts_confirm_search_with_name, appLabel,
                    appName, successTts);
        }
    }

    /**
     * 说出音乐打开应用
     *
     * @param appBean  应用包名
     * @param listener 回调接口
     */
    public static void playApp(AppBean appBean, AppControlDirectiveListener listener) {
        // A null bean or an empty name returns without calling the listener, so the caller gets no
        // reply on this path.
        if (appBean == null || TextUtils.isEmpty(appBean.getAppName())) {
            DraleRiaLog.warn(app.music.MusicApplicationHelper.TAG, "appName is empty");
            return;
        }

        String packageName = resolvePackageName(appBean);
        String cardTitle = getMediaCardTitle();
        // When the resolved package is not installed, the reply is a random entry of
        // music_application_helper_array_2 formatted with the ongoing-media card title, sent with
        // code 1.
        if (!CommonUtil.isAppInstalled(packageName)) {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, packageName + " not available");
            if (listener == null) {
                return;
            }
            listener.onResult(1,
                    new ResponseBuilder().setResponseText(
                                    String.format(Locale.ROOT, VoiceStringUtil.getRandomString(R.array.music_application_helper_array_2),
                                            cardTitle))
                            .build(), null);
            return;
        }
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "packageName is " + packageName);
        Optional<AppInfo> appInfoOptional =
                CarDefaultAppManager.getInstance()
                        .getAppByPackageName(packageName);

        // Both the app info and its launch intent must be present. If either is missing, the
        // listener gets code 1 with the common failure text.
        if (appInfoOptional.isPresent() && appInfoOptional.get().getIntent().isPresent()) {
            playMusicFromCard(appBean.getAppName(), packageName,
                    appInfoOptional.get().getIntent().get(), listener);
            return;
        }
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "appInfo is not available");
        notifyListener(1, new ResponseBuilder()
                        .setResponseText(
                                VoiceStringUtil.getString(R.string.voice_common_fail))
                        .build(), listener,
                null);
    }

    /**
     * 根据错误码回复具体错误
     *
     * @param listener    媒体消息结果接口回调
     * @param text        文本回复
     * @param errorType   错误码
     * @param packageName 包名
     */
    public static void sendResponse(MediaDirectiveListener listener, String text, @MediaConstant$MediaErrorType int errorType, String packageName) {
        // With a null listener nothing is sent. The "responseText" key is added only for non-empty
        // text, so an empty text yields an empty bundle that still carries errorType and
        // packageName.
        if (listener != null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(text)) {
                bundle.putString("responseText", text);
            }
            listener.onResult(errorType, bundle, null, packageName);
        }
    }

    /**
     * Returns "" when no app info matches the name, so callers can test the result with
     * TextUtils.isEmpty.
     */
    public static String getPackageNameByAppName(String appName) {
        return ExternalFeatureProxy2.getInstance()
                .getAppInfoByAppName(appName).map(BaseAppInfo::getPackageName).orElse("");
    }

    /**
     * The checks run in a fixed order. The CommonUtil music package is returned before any
     * install check. An uninstalled package yields "". The one hard-coded package skips the flag
     * test, and every other package must pass it.
     */
    private static String getAvailablePackage(String packageName) {
        String musicPkgName = CommonUtil.getMusicPkgName();
        if (TextUtils.equals(packageName, musicPkgName)) {
            return musicPkgName;
        }
        // The card title is used only in the log message below.
        String cardTitle = getMediaCardTitle();
        if (!CommonUtil.isAppInstalled(packageName)) {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, cardTitle + " is not support card ");
            return "";
        }

        if (TextUtils.equals(packageName, "com.tencent.qqmusiccar")) {
            return packageName;
        }

        // Only bit 0 of the media type flags is tested. For example, flags 6 (binary 110) give 0
        // and fall back to default media package type 1, while flags 5 keep the package.
        if ((CarDefaultAppManager.getInstance().getMediaTypeFlags(packageName)
                & 1) == 0) {
            return CarDefaultAppManager.getInstance().getDefaultMediaPackage(1);
        }

        return packageName;
    }

    /**
     * 获取正在播放音乐应用的包名
     *
     * @param isPlayActivity 当前页面是否是播放页
     * @return 媒体应用包名
     */
    public static String getPlayingAppPackage(boolean isPlayActivity) {
        // Returns "" unless the dock is in CAR_MUSIC and MediaActivityManager reports a top
        // activity.
        DockState dockState = DockStateManager.getInstance().getCurrentDockState();
        if (dockState != DockState.CAR_MUSIC) {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "not car_music");
            return "";
        }
        Optional<Activity> topMediaActivityOptional = MediaActivityManager.getInstance().getTopActivity();

        if (!topMediaActivityOptional.isPresent()) {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "topMediaActivity is not present");
            return "";
        }

        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "isPlayActivity " + isPlayActivity);
        // With isPlayActivity true, only a MediaPlayActivity on top yields a package. With false,
        // only a MediaActivity does, and any other top activity gives "".
        if (isPlayActivity) {
            return (topMediaActivityOptional.get() instanceof MediaPlayActivity)
                    ? ((MediaPlayActivity) topMediaActivityOptional.get()).getMediaPackage()
                    : "";
        }
        if (topMediaActivityOptional.get() instanceof MediaActivity) {
            return ((MediaActivity) topMediaActivityOptional.get()).getMediaPackage();
        }
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "topMediaActivity is MediaActivity");
        return "";
    }

    /**
     * 获取音乐media卡应用
     *
     * @return 应用名称
     */
    private static String getMediaCardTitle() {
        // Reads "cardTitle" from the ongoing-media card's bundle. It returns "" when the card, its
        // remote view or the key is missing.
        DrasaFenData drasaFenData =
                DrasaFenManager.getInstance()
                        .findCardByType(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA);
        if (drasaFenData != null && drasaFenData.getRemoteView() != null) {
            return BundleUtils2.getString(drasaFenData.getRemoteView().getCardBundle(),
                    "cardTitle", "");
        }
        return "";
    }

    /**
     * 获取语音控音乐播放的包名
     *
     * @return 包名
     */
    public static String getMusicPackageForVoice() {
        // The top controller package is read before the flag check because both branches may
        // return it.
        String topPackage = getTopMediaPackage();
        boolean mediaActiveBefore = VoiceCommonUtil.isLocating();
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "isMusicActiveBeforeVoice " + mediaActiveBefore);
        // When isLocating() reports true, the top media controller package is returned as is,
        // without the home-screen lookup.
        if (mediaActiveBefore) {
            MediaClientControllerMgr.getInstance().isFocus(topPackage);
            return topPackage;
        }
        // If the home or music-screen lookup finds nothing, the top controller package is used
        // instead, and that can also be "".
        String homePackage = getHomeMusicPackage();
        if (TextUtils.isEmpty(homePackage)) {
            return topPackage;
        }
        return homePackage;
    }

    /**
     * 获取控制音乐播放的默认应用
     *
     * @return 用于播放音乐的应用package
     */
    private static String getDefaultMusicPackage() {
        // When isLocating() is false, the answer is always default media package type 1, and the
        // top controller is never consulted.
        boolean mediaActiveBefore = VoiceCommonUtil.isLocating();
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "isMusicActiveBeforeVoice " + mediaActiveBefore);
        if (!mediaActiveBefore) {
            return CarDefaultAppManager.getInstance().getDefaultMediaPackage(1);
        }
        String mediaSessionTopPackage = getTopMediaPackage();
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "mediaSessionTopPackage " + mediaSessionTopPackage);
        // The top controller package is used only if it currently holds focus, and it still goes
        // through getAvailablePackage. That can swap it for the default package or return "" if it
        // is not installed.
        if (MediaClientControllerMgr.getInstance().isFocus(mediaSessionTopPackage)) {
            return getAvailablePackage(mediaSessionTopPackage);
        }
        return CarDefaultAppManager.getInstance().getDefaultMediaPackage(1);
    }


    /**
     * Codes 1001 to 1007 each map to one reply, and any other code gives the common failure text.
     * Codes 1002 and 1005 pick a random template from their arrays and insert the app label of
     * appPkg.
     */
    public static String getPlayMusicTts(String appPkg, int errorCode) {
        if (errorCode == 1001) {
            return VoiceStringUtil.getString(R.string.music_tts_no_result);
        } else if (errorCode == 1002) {
            String tip = VoiceStringUtil.getRandomString(R.array.music_application_helper_tip);
            return String.format(Locale.ROOT, tip,
                    MediaUtils.getAppLabel(appPkg));
        } else if (errorCode == 1003) {
            return VoiceStringUtil.getString(R.string.music_tts_no_copyright);
        } else if (errorCode == 1004) {
            return VoiceStringUtil.getString(R.string.music_tts_login_required);
        } else if (errorCode == 1005) {
            String tip = VoiceStringUtil.getRandomString(R.array.music_application_helper_tip_2);
            return String.format(Locale.ROOT, tip,
                    MediaUtils.getAppLabel(appPkg));
        } else if (errorCode == 1006) {
            return VoiceStringUtil.getString(R.string.music_tts_vip_required);
        } else if (errorCode == 1007) {
            return VoiceStringUtil.getString(R.string.music_tts_song_unavailable);
        } else {
            return VoiceStringUtil.getString(R.string.voice_common_fail);
        }
    }

    /**
     * 根据应用名称获得包名
     *
     * @param appName 应用名称
     * @return 包名
     */
    public static String findPackageByName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        // The capacity of 10 is only an initial size, and the list grows as needed.
        List<BaseAppInfo> appInfoList = new ArrayList<>(10);

        // In PHONE_ALONE mode the phone's media apps are searched. In every other mode, the car's
        // media app list is searched.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            appInfoList.addAll(ExternalFeatureProxy2.getInstance().getCarMediaAppList());
        } else {
            appInfoList.addAll(ExternalFeatureProxy2.getInstance().getAllMobileMediaAppInfo());
        }

        // Entries are checked in list order and the first hit wins. Each entry is tried first by
        // exact name and then by the music-name alias rule in isMusicAppMatch.
        for (BaseAppInfo appInfo : appInfoList) {
            if (appInfo == null) {
                continue;
            }

            if (appName.equals(appInfo.getAppName())) {
                return appInfo.getPackageName();
            }

            if (isMusicAppMatch(appName, appInfo)) {
                return appInfo.getPackageName();
            }
        }

        return "";
    }

    /**
     * 获取位于堆栈顶部 mediaController
     *
     * @return package
     */
    public static String getTopMediaPackage() {
        // Never returns null. A missing controller or an empty package name both give "".
        Optional<MediaControllerEx> controllerOptional = MediaUtils.getDefaultMediaController();
        if (!controllerOptional.isPresent()) {
            DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "controller at the top of the stack is null");
            return "";
        }
        String packageName = controllerOptional.get().getPackageName();
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "controller at the top of the stack is " + packageName);
        return (!TextUtils.isEmpty(packageName)) ? packageName : "";
    }

    /**
     * 将 partner 输入的音乐意图转化为类型
     *
     * @param playActionIntent 音乐意图
     * @return 意图对应类型
     */
    public static int getPlayIntentType(String playActionIntent) {
        // An empty intent and an unknown intent both map to 0. The known intents map to 1, 2 and
        // 4.
        if (TextUtils.isEmpty(playActionIntent)) {
            return 0;
        }
        switch (playActionIntent) {
            case "PLAY_MUSIC":
                return 1;
            case "LISTEN_VOICE":
                return 2;
            case "OPEN_NEWS":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * 根据错误码处理打开播放列表的结果
     *
     * @param appPkg    应用包名
     * @param errorCode 错误码
     * @return 回复信息
     */
    public static String getOpenPlayListTts(String appPkg, int errorCode) {
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "getOpenPlayListResultTts " + errorCode);
        // Code 1203 has no branch of its own, so it falls to the common failure text with every
        // other unlisted code.
        if (errorCode == 1201) {
            return VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
        } else if (errorCode == 1202) {
            return VoiceStringUtil.getString(R.string.music_tts_play_list_empty);
        } else if (errorCode == 1204) {
            String string = VoiceStringUtil.getString(R.string.music_tts_open_play_list_in_app);
            // The 1204 template gets the app label of appPkg as its only argument.
            return String.format(Locale.ROOT, string, MediaUtils.getAppLabel(appPkg));
        } else if (errorCode == 1205) {
            return VoiceStringUtil.getString(R.string.music_tts_play_list_not_found);
        } else {
            return VoiceStringUtil.getString(R.string.voice_common_fail);
        }
    }

    /**
     * 获取当前音乐app的包
     *
     * @return 包名
     */
    public static String getCurrentMusicPackage() {
        // Unlike getMusicPackageForVoice, there is no isLocating() check here: the home or
        // music-screen package always takes priority over the top controller.
        String homePackage = getHomeMusicPackage();
        if (!TextUtils.isEmpty(homePackage)) {
            return homePackage;
        }
        return getTopMediaPackage();
    }

    /**
     * 根据应用bean获取包名
     *
     * @param appBean 应用bean
     * @return 包名
     */
    private static String resolvePackageName(AppBean appBean) {
        String appName = appBean.getAppName();

        // The bean's own package is used only when the name is not the generic music name. The
        // generic music name always goes to handleMediaApp, even if the bean carries a package.
        if (!TextUtils.equals(appName, VoiceStringUtil.getString(R.string.app_name_music))
                && !TextUtils.isEmpty(appBean.getPackageName())) {
            return appBean.getPackageName();
        }

        if (TextUtils.equals(appName, VoiceStringUtil.getString(R.string.app_name_music))) {
            return handleMediaApp();
        }

        // Only reached when the name is not the generic music name and the bean has no package.
        // The result is "" when the name lookup also fails.
        String packageName = getPackageNameByAppName(appName);
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, appName + " not found ");
        return "";
    }

    /**
     * 根据音乐的错误码返回tts
     *
     * @param appPkg    应用包名
     * @param errorCode 错误码
     * @return tts文本
     */
    public static String getPlayErrorTts(String appPkg, int errorCode) {
        // Codes 1101 to 1104 fill the VIP template, and 1107 to 1110 fill the cannot-play
        // template. Each uses a fragment for program, song, playlist or album in that order. For
        // example, 1103 gives music_tts_play_error_vip with the playlist fragment. Code 0 gives a
        // random acknowledgement, and unlisted codes give the common failure text.
        switch (errorCode) {
            case 0:
                return VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
            case 1101:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_vip), VoiceStringUtil.getString(R.string.music_tts_fragment_program));
            case 1102:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_vip), VoiceStringUtil.getString(R.string.music_tts_fragment_song));
            case 1103:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_vip), VoiceStringUtil.getString(R.string.music_tts_fragment_playlist));
            case 1104:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_vip), VoiceStringUtil.getString(R.string.music_tts_fragment_album));
            case 1105:
                return String.format(Locale.ROOT, VoiceStringUtil.getRandomString(R.array.music_application_helper_array_3),
                        MediaUtils.getAppLabel(appPkg));
            case 1106:
                return VoiceStringUtil.getString(R.string.music_tts_play_error_network);
            case 1107:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_cannot_play), VoiceStringUtil.getString(R.string.music_tts_fragment_program));
            case 1108:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_cannot_play), VoiceStringUtil.getString(R.string.music_tts_fragment_song));
            case 1109:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_cannot_play), VoiceStringUtil.getString(R.string.music_tts_fragment_playlist));
            case 1110:
                return String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.music_tts_play_error_cannot_play), VoiceStringUtil.getString(R.string.music_tts_fragment_album));
            default:
                return VoiceStringUtil.getString(R.string.voice_common_fail);
        }
    }

    /**
     * 获取应用程序拥有的Label
     *
     * @param packageName 包名
     * @param appLabel    Label
     * @return 相应的Label名称
     */
    public static String resolveAppLabel(String packageName, String appLabel) {
        // A non-empty label is returned unchanged. Otherwise the label comes from the launcher
        // activity of the package's media activity. If none is found, the empty or null input is
        // returned as given.
        if (TextUtils.isEmpty(appLabel)) {
            LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat
                    .getInstance(CarApplication.getAppContext());
            Optional<ResolveInfo> mediaActivityOptional = MediaUtils.getMediaActivity(packageName);
            if (mediaActivityOptional.isPresent()) {
                appLabel = launcherAppsCompat.getActivityLabel(mediaActivityOptional.get());
            }
        }
        return appLabel;
    }

    /**
     * Called from resolvePackageName only when the requested app name equals the generic music
     * name.
     */
    private static String handleMediaApp() {
        // When the session context summary equals string 2131886192, the CommonUtil music package
        // is used directly. Otherwise the default music package is chosen.
        if (TextUtils.equals(SessionManager.getInstance().getContextSummary(),
                VoiceStringUtil.getString(R.string.app_name_hwmusic))) {
            return CommonUtil.getMusicPkgName();
        }
        return getDefaultMusicPackage();
    }

    private static String getHomeMusicPackage() {
        // On the home screen, a top controller that holds focus wins. Otherwise the saved media
        // package is used, but only if an ongoing-media card exists.
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME) {
            String topPackage = getTopMediaPackage();
            if (MediaClientControllerMgr.getInstance().isFocus(topPackage)) {
                DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG,
                        "media card app is:" + topPackage);
                return topPackage;
            }

            if (hasMediaCard()) {
                DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "home page has media card");
                return CarDefaultAppManager.getInstance().getSavedMediaPackage(true);
            }
        }

        // Reached when the dock is not CAR_HOME, or when the home checks above found nothing.
        // getPlayingAppPackage(false) returns "" unless the dock is CAR_MUSIC, so a home screen
        // with no focused controller and no card ends with "".
        String currentPlayApp = MusicApplicationHelper.getPlayingAppPackage(false);
        if (!TextUtils.isEmpty(currentPlayApp)) {
            return currentPlayApp;
        }

        DraleRiaLog.debug(app.music.MusicApplicationHelper.TAG, "not home page and car_music");

        return "";
    }

    /**
     * 获取与音乐相关命令的tts消息
     *
     * @param errorCode   控音乐错误码
     * @param appPkg      应用包名
     * @param requestPath 请求路径
     * @param result      意图返回数据
     * @return tts文案
     */
    public static String getMusicResultTts(int errorCode, String appPkg,
                                           String requestPath, VoiceResult2 result) {
        // With a null result, nothing is reported to MediaReportHelper and the generic failure
        // text is returned.
        if (result == null) {
            return VoiceStringUtil.getString(R.string.music_tts_failed);
        }
        String dataPackage = result.getPackageName();
        // The label prefers the app name from the result and falls back to the package's launcher
        // label when that name is empty.
        String appName = MusicApplicationHelper.resolveAppLabel(dataPackage, result.getAppName());
        switch (errorCode) {
            // Both -1 and 0 report outcome 0. buildConfirmText then uses the "play" templates for
            // 0 and the "search" templates for -1, passing requestPath as the name argument and
            // appPkg as the last argument.
            case -1:
            case 0:
                MediaReportHelper.mediaOperationEnd(dataPackage, 8, 0);
                return buildConfirmText(errorCode, appName, requestPath, appPkg);

            // Code 100 and code -2 and the default branch all report outcome 1 before returning
            // their text.
            case 100:
                MediaReportHelper.mediaOperationEnd(dataPackage, 8, 1);
                return VoiceStringUtil.getString(R.string.music_tts_already_playing);

            case -2:
                MediaReportHelper.mediaOperationEnd(dataPackage, 8, 1);
                return VoiceStringUtil.getString(R.string.music_tts_nothing_found);

            // Codes -3 to -7 go straight to getPlayErrorTipText, and this is the only branch that
            // calls MediaReportHelper nowhere.
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
                return getPlayErrorTipText(errorCode);

            default:
                MediaReportHelper.mediaOperationEnd(dataPackage, 8, 1);
                return VoiceStringUtil.getString(R.string.music_tts_failed);
        }
    }

    /**
     * Only codes -3 to -7 reach this from getMusicResultTts. Each maps to one error string, and
     * any other code gives music_tts_failed.
     */
    private static String getPlayErrorTipText(int errorCode) {
        switch (errorCode) {
            case -4:
                return VoiceStringUtil.getString(R.string.music_tts_error_app_not_supported);

            case -3:
                return VoiceStringUtil.getString(R.string.music_tts_error_timeout);

            case -6:
                return VoiceStringUtil.getString(R.string.music_tts_error_not_logged_in);

            case -5:
                return VoiceStringUtil.getString(R.string.music_tts_error_no_permission);

            case -7:
                return VoiceStringUtil.getString(R.string.music_tts_error_app_not_installed);

            default:
                return VoiceStringUtil.getString(R.string.music_tts_failed);
        }
    }

    /**
     * 根据错误码获取相应的tts结果
     *
     * @param operateType 操作类型
     * @param appPkg      应用包名
     * @param errorCode   错误码
     * @return 结果tts
     */
    public static String getResultTts(int operateType, String appPkg, int errorCode) {
        // Dispatches on operateType: 1 goes to getPlayMusicTts, 2 to getPlayErrorTts, 3 to
        // getOpenPlayListTts, and anything else to the common failure text. For example, (2, pkg,
        // 1106) yields music_tts_play_error_network.
        String result;
        switch (operateType) {
            case 1:
                result = getPlayMusicTts(appPkg, errorCode);
                break;

            case 2:
                result = getPlayErrorTts(appPkg, errorCode);
                break;

            case 3:
                result = getOpenPlayListTts(appPkg, errorCode);
                break;

            default:
                result = VoiceStringUtil.getString(R.string.voice_common_fail);
                break;
        }
        return result;
    }

    /**
     * 不指定应用名的情况下tts消息
     *
     * @param action 意图行为
     * @return 描述
     */
    public static String getTipText(String action) {
        // An empty action returns voice_photo_fail. PLAY_MUSIC and LISTEN_VOICE share one reply,
        // OPEN_NEWS picks a random array entry, and unknown actions get a separate fallback
        // string.
        if (TextUtils.isEmpty(action)) {
            return VoiceStringUtil.getString(R.string.voice_photo_fail);
        }
        switch (action) {
            case "PLAY_MUSIC":
            case "LISTEN_VOICE":
                return VoiceStringUtil.getString(R.string.music_tip_play_music);
            case "OPEN_NEWS":
                return VoiceStringUtil.getRandomString(R.array.music_application_helper_array);
            default:
                return VoiceStringUtil.getString(R.string.there_seems_to_be_something_wrong);
        }
    }

    /**
     * 获取播放指令的tips
     *
     * @param action        播放指令的payload
     * @param appName       应用名称
     * @param isAppNameType 是否包含应用名称
     * @return 文字描述
     */
    public static String getPlayTipText(String action, String appName, boolean isAppNameType) {
        // appName is used only when isAppNameType is true. In that case PLAY_MUSIC, LISTEN_VOICE
        // and OPEN_NEWS all use music_tip_play_in_app, and unknown actions get
        // voice_app_not_support rather than the getTipText fallback.
        if (TextUtils.isEmpty(action)) {
            return VoiceStringUtil.getString(R.string.voice_photo_fail);
        }
        switch (action) {
            case "PLAY_MUSIC":
            case "LISTEN_VOICE":
                return isAppNameType
                        ? VoiceStringUtil.getFormattedString(
                        R.string.music_tip_play_in_app, appName) : VoiceStringUtil.getString(R.string.music_tip_play_music);
            case "OPEN_NEWS":
                return isAppNameType
                        ? VoiceStringUtil.getFormattedString(
                        R.string.music_tip_play_in_app, appName) : VoiceStringUtil.getRandomString(R.array.music_application_helper_array);
            default:
                return VoiceStringUtil.getString(R.string.voice_app_not_support);
        }
    }

    /**
     * 根据locationType，映射不同的searchType
     *
     * @param locationType 意图类型
     * @return 搜索的类型
     */
    public static String getSearchKey(String locationType) {
        // Maps the four location types to search keys, and both empty and unknown input give "".
        if (TextUtils.isEmpty(locationType)) {
            return "";
        }
        switch (locationType) {
            case "PLAY_COLLECTION_MUSIC":
                return "SearchFavorite";
            case "PLAY_DOWNLOAD_MUSIC":
                return "SearchDownload";
            case "PLAY_LOCAL_MUSIC":
                return "SearchLocal";
            case "PLAY_HISTORY_MUSIC":
                return "SearchRecent";
            default:
                return "";
        }
    }

    /**
     * Treats the two names app_name_music and app_name_hwmusic as aliases of each other. Both the
     * spoken name and the entry's name must be one of them, so a request for either name matches
     * an entry named with either.
     */
    private static boolean isMusicAppMatch(String appNamePlay, BaseAppInfo appInfo) {
        if (TextUtils.isEmpty(appNamePlay) || appInfo == null) {
            return false;
        }

        String musicTag = VoiceStringUtil.getString(R.string.app_name_music);
        String albumTag = VoiceStringUtil.getString(R.string.app_name_hwmusic);
        String appName = appInfo.getAppName();
        if (!TextUtils.equals(appNamePlay, musicTag)
                && !TextUtils.equals(appNamePlay, albumTag)) {
            return false;
        }

        return TextUtils.equals(appName, musicTag) || TextUtils.equals(appName, albumTag);
    }

    /**
     * Checks only that the ongoing-media card exists. Unlike getMediaCardTitle, it does not
     * require a remote view.
     */
    private static boolean hasMediaCard() {
        DrasaFenData drasaFenData = DrasaFenManager.getInstance()
                .findCardByType(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA);
        return drasaFenData != null;
    }

    private static void notifyListener(@AppControlConstant.AppControlErrorType int errorType, Bundle bundle,
                                       AppControlDirectiveListener listener,
                                       DirectiveTtsCallback callback) {
        // A null listener makes every notifyListener call a no-op. This lets playApp and
        // playMusicFromCard pass the caller's listener through without checking it.
        if (listener == null) {
            return;
        }

        listener.onResult(errorType, bundle, callback);
    }
}
