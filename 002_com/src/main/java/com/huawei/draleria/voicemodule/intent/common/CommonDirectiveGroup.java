/*
 * Handles the Command and UserInteraction directives: closing, opening and deep-linking apps,
 * starting recording, ending a dialog and speaking text, each reachable by its @Directive key.
 * Handlers read their payload, ask the singleton VoiceModuleManager for mode, display and
 * foreground state, and reply either directly through SpeakControllerProvider or through
 * ReplyManager.speakAndRun, which pairs reply text with an action. The class keeps no state of its
 * own. startApp always returns 1, and closeApp, processDeeplink and dialogFinished return 1 when
 * they stop early.
 */
package com.huawei.draleria.voicemodule.intent.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import applaunch.AppLauncher;

import com.huawei.deviceai.message.Payload;
import com.huawei.draleria.base.AppContextProvider;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.DialogStateManager;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;
import com.huawei.draleria.voicemodule.intent.common.payload.AppResponse;
import com.huawei.draleria.voicemodule.intent.common.payload.DialogFinishedPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.OpenAppPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.SpeakPayload;
import com.huawei.draleria.voicemodule.intent.video.bean.DeepLink;
import com.huawei.draleria.voicemodule.intent.video.bean.StartApp;

import java.util.Locale;
import java.util.Optional;

import listpage.ListPageManager;

import speakcontrol.SpeakControllerProvider;

import innerapp.InnerAppConfig;

import reply.ReplyManager;

import utils.AppUtils;
import utils.KeyEventSender;
import utils.LogUtils2;

import listening.ContinuousListeningController;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 通用能力directive处理类
 */
public class CommonDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "CommonDirectiveGroup ";

    /**
     * Chooses the not-found wording by mode: the phone wording only in PHONE_ALONE and the general
     * failure wording in every other mode. appName is formatted into either one.
     */
    private String getNoAppTts(String appName) {
        String tts;
        if (VoiceModuleManager.getInstance().getModeName() == ModeName.PHONE_ALONE) {
            // phone
            tts = VoiceStringUtil.formatString(R.string.voice_find_app_not_on_phone, appName);
        } else {
            tts = VoiceStringUtil.formatString(R.string.voice_find_app_fail, appName);
        }
        return tts;
    }

    /**
     * Resolves a spoken app name to a package. The app_name_music string maps to the package
     * VoiceModuleManager reports, and the app_name_petal string maps to a fixed package. Any other
     * name goes to AppLauncher's lookup, and an empty result there makes closeApp speak the
     * not-found message.
     */
    private Optional<String> getPackageName(String appName) {
        LogUtils2.info(TAG, "appName is" + appName);
        // The resource string is on the left of equals, so a null appName just fails the match
        // instead of throwing.
        if (VoiceStringUtil.getString(R.string.app_name_music).equals(appName)) {
            return Optional.of(VoiceModuleManager.getInstance().getMusicPackageName());
        }
        if (VoiceStringUtil.getString(R.string.app_name_petal).equals(appName)) {
            return Optional.of("com.huawei.maps.app");
        }
        return AppLauncher.getPackageNameByAppName(appName);
    }

    /**
     * Opens url in pkgName as an ACTION_VIEW intent on the display VoiceModuleManager reports at
     * call time. It returns without launching if either argument is empty or no context exists for
     * that display.
     */
    private void playVideo(String pkgName, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkgName)) {
            LogUtils2.error(TAG, "empty params");
            return;
        }
        LogUtils2.info(TAG, "startPlayVideo" + pkgName);
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the launch go through when the display context is not an Activity, which
        // Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", pkgName);

        // Display id and type are read when this runs, so the video opens on whichever display is
        // current at that moment.
        Optional<Context> contextOptional = VoiceModuleManager.getInstance()
                .getDisplayContext(VoiceModuleManager.getInstance().getDisplayId(),
                        VoiceModuleManager.getInstance().getDisplayType());
        if (!contextOptional.isPresent()) {
            LogUtils2.warn(TAG, " context is null");
            return;
        }

        Context context = contextOptional.get();
        VoiceModuleManager.getInstance().startActivity(context, intent);
    }

    /**
     * 处理关闭应用Directive
     *
     * @param payload 指令
     * @return 类型
     */
    @Directive(name = "ExitApp", nameSpace = "Command")
    public int closeApp(OpenAppPayload payload) {
        LogUtils2.info(TAG, "exitApp");
        // The checks run in this order: payload, close permission, then package resolution. Each
        // failure speaks its own reply and returns 1, so later steps never see bad input.
        if (payload == null || TextUtils.isEmpty(payload.getAppName())) {
            LogUtils2.warn(TAG, "exitApp payload or name null");
            SpeakControllerProvider.getController().textToSpeak(VoiceConstant.getDefaultTts());
            return 1;
        }

        if (!AppLauncher.hasPermission()) {
            LogUtils2.warn(TAG, "no permission");
            SpeakControllerProvider.getController().textToSpeak(String.format(
                    Locale.ROOT, VoiceStringUtil.getStringFromArray(R.array.voice_close_app_not_support),
                    payload.getAppName()));
            return 1;
        }

        Optional<String> pkgNameOptional = getPackageName(payload.getAppName());
        if (!pkgNameOptional.isPresent()) {
            LogUtils2.warn(TAG, "pkgName null");
            SpeakControllerProvider.getController().textToSpeak(getNoAppTts(payload.getAppName()));
            return 1;
        }

        String pkgName = pkgNameOptional.get();
        LogUtils2.info(TAG, "pkg = " + pkgName);
        // The background path is taken in PHONE_ALONE mode for any package, or in other modes when
        // the package is not a car app. For example, PHONE_ALONE with a car app still takes this
        // path and returns 0.
        if (VoiceModuleManager.getInstance().getModeName() == ModeName.PHONE_ALONE
                || !VoiceModuleManager.getInstance().isCarApp(pkgName)) {
            // background
            if (InnerAppConfig.innerAppPackages.contains(pkgName) && AppLauncher.canReturnHome()) {
                // An inner app is left, not closed, when canReturnHome allows it: after the reply,
                // the list page status is reset and a HOME key is sent. Every other package is
                // closed by closeAppWithTts with the same acknowledgment.
                ReplyManager.getInstance().speakAndRunLater(VoiceStringUtil.getString(R.string.voice_all_right), () -> {
                    ListPageManager.getInstance().setPageStatus(0);
                    KeyEventSender.sendKeyEvent("HOME");
                });
            } else {
                AppLauncher.closeAppWithTts(pkgName, VoiceStringUtil.getString(R.string.voice_all_right));
            }

            return 0;
        }

        String foregroundPkgName = VoiceModuleManager.getInstance().getForegroundPackageName();
        // Example: on multiple screens with foreground package X, a request to close car app Y
        // speaks the not-supported line and returns 1. On a single screen, Y is force-stopped even
        // when it is not in front.
        if (VoiceModuleManager.getInstance().isMultiScreen() && !TextUtils.equals(pkgName, foregroundPkgName)) {
            // 多屏时只能关闭前台应用
            SpeakControllerProvider.getController().textToSpeak(String.format(
                    Locale.ROOT, VoiceStringUtil.getStringFromArray(R.array.voice_close_app_not_support),
                    payload.getAppName()));
            return 1;
        }

        // foreground
        ReplyManager.getInstance().speakAndRun(VoiceStringUtil.getString(R.string.voice_all_right), () ->
                AppLauncher.forceStopApp(pkgName, false));
        // Only a car app outside PHONE_ALONE gets here. forceStopApp is handed to speakAndRun
        // together with the acknowledgment reply.
        return 0;
    }

    /**
     * 处理开启应用Directive
     *
     * @param openAppPayload 指令
     * @return 类型
     */
    @Directive(name = "OpenApp", nameSpace = "Command")
    public int openApp(OpenAppPayload openAppPayload) {
        // A null payload or an empty response list returns 0 and speaks nothing.
        if (openAppPayload == null || AppUtils.isEmpty(openAppPayload.getResponses())) {
            LogUtils2.warn(TAG, "open App payload null");
            return 0;
        }

        String tts = null;
        // Uses the text of the first non-null response whose TTS text is non-empty and ignores the
        // rest. If none qualifies, tts stays null and null is passed to textToSpeak.
        for (AppResponse response : openAppPayload.getResponses()) {
            if (response == null || TextUtils.isEmpty(response.getTtsText())) {
                continue;
            }
            tts = response.getTtsText();
            break;
        }

        SpeakControllerProvider.getController().textToSpeak(tts);
        return 0;
    }

    /**
     * 处理DeepLink类型Directive, 播放视频
     *
     * @param deeplink 指令
     * @return 类型
     */
    @Directive(name = "Deeplink", nameSpace = "Command")
    public int processDeeplink(DeepLink deeplink) {
        // Only the package name is checked here. An empty URL is caught later inside playVideo,
        // after 0 has already been returned.
        if (deeplink == null || TextUtils.isEmpty(deeplink.getPackageName())) {
            LogUtils2.warn(TAG, "deeplink is null");
            return 1;
        }
        String pkgName = deeplink.getPackageName();
        // Installation is checked against the application context, not the display context that
        // playVideo later uses to launch.
        if (!AppUtils.isAppInstalled(AppContextProvider.getContext(), pkgName)) {
            LogUtils2.warn(TAG, "not found " + pkgName);
            SpeakControllerProvider.getController().textToSpeak(
                    VoiceStringUtil.getStringFromArray(R.array.voice_no_handle));
            return 1;
        }

        // No reply text is passed. Package and URL are read again from the deeplink when the
        // action runs.
        ReplyManager.getInstance().speakAndRun(null, () ->
                playVideo(deeplink.getPackageName(),
                        deeplink.getUrl()));
        return 0;
    }

    /**
     * 处理启动应用Directive, 当前不支持
     *
     * @param intent Directive实体
     * @return 类型
     */
    @Directive(name = "StartAppMainActivity", nameSpace = "Command")
    public int startApp(StartApp intent) {
        LogUtils2.info(TAG, "startApp not support");
        // Starts from the generic no-handle reply and switches to the app-specific not-supported
        // message only when an app name is present. In both cases the page status is reset after
        // the reply and 1 is returned.
        String ttsText = VoiceStringUtil.getStringFromArray(R.array.voice_no_handle);
        if (intent != null && !TextUtils.isEmpty(intent.getAppName())) {
            String appName = intent.getAppName();
            ttsText = String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.specify_app_not_support), appName);
            LogUtils2.warn(TAG, "start App " + appName + " not support");
        }
        ReplyManager.getInstance().speakAndRun(ttsText, () ->
                ListPageManager.getInstance().setPageStatus(0));
        return 1;
    }

    @Override
    public void clear() {
        // Overrides the interface's empty default only to log. clearData keeps the inherited empty
        // default.
        LogUtils2.info(TAG, "do nothing currently");
    }

    /**
     * 处理开始录音Directive
     *
     * @param payload 指令
     * @return 类型
     */
    @Directive(name = "StartRecord", nameSpace = "UserInteraction")
    public int expectSpeech(Payload payload) {
        // The payload is not read. The action shows the "voice" page through ListPageManager with
        // an intent whose isNew extra is false.
        ReplyManager.getInstance().speakAndRun(null, () -> {
            Intent intent = new Intent();
            intent.putExtra("isNew", false);
            ListPageManager.getInstance().showPage(1, "voice", intent);
        });
        return 0;
    }

    /**
     * 处理用户取消对话Directive
     *
     * @param finishedPayload 指令
     * @return 类型
     */
    @Directive(name = "DialogFinished", nameSpace = "UserInteraction")
    public int dialogFinished(DialogFinishedPayload finishedPayload) {
        // Runs on every call before the state checks, so continuous listening stops even when the
        // method then returns 1.
        if (DialogStateManager.getInstance().isContinuousListening()) {
            ContinuousListeningController.stopListening();
        }

        // Only the "needClarify" state goes on; any other state, null included, returns 1 because
        // TextUtils.equals compares nulls without throwing.
        if (!TextUtils.equals(DialogStateManager.getInstance().getState(), "needClarify")) {
            return 1;
        }

        if (finishedPayload == null) {
            LogUtils2.warn(TAG, "finishedPayload is null");
            return 1;
        }

        // Listening resumes through page status 1 only when the payload asks for continuous
        // listening and DialogStateManager does not already report it. The method returns 0 either
        // way.
        if (finishedPayload.isContinuousListening()
                && !DialogStateManager.getInstance().isContinuousListening()) {
            ReplyManager.getInstance().speakAndRun(null, () -> {
                LogUtils2.info(TAG, "continue listening");
                ListPageManager.getInstance().setPageStatus(1);
            });
        }

        return 0;
    }

    /**
     * 处理播报Directive
     *
     * @param speakPayload 指令
     * @return 执行类型
     */
    @Directive(name = "Speak", nameSpace = "UserInteraction")
    public int speak(SpeakPayload speakPayload) {
        // Empty text returns 0 and leaves the page status unchanged. Otherwise the page status is
        // set to 3 before the text is spoken.
        if (speakPayload == null || TextUtils.isEmpty(speakPayload.getText())) {
            LogUtils2.warn(TAG, "headPayload is null");
            return 0;
        }
        ListPageManager.getInstance().setPageStatus(3);
        SpeakControllerProvider.getController().textToSpeak(speakPayload.getText());
        return 0;
    }
}
