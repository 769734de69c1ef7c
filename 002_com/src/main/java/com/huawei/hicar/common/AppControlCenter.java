/*
 * Carries out voice app-control directives. dispatchDirective stores the caller's listener and
 * routes by type to open, exit, return-to, deeplink, keyword-search or native-skill handling. Each
 * handler either answers through sendResult, which hands the code, bundle and optional TTS
 * callback to the listener once and then clears it, or passes the listener straight to a helper
 * (VoiceAppControlHelper, MusicApplicationHelper) that answers on its own. Exiting resolves the
 * spoken app name to a package, then refuses, returns home, or closes the app after the success
 * speech. The listener field is per-instance state, so a second dispatch on the same instance
 * replaces the listener of the first.
 */
package com.huawei.hicar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.status.ThirdPartyAppStatusManager;
import app.display6.CarDisplayUtils;
import app.music.MusicApplicationHelper;
import app.thread.TaskExecutor;
import app.util3.BroadcastWrapperUtil;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import mode.ModeSwitchContext;
import proxy.VoiceCapabilityProxy;
import app.voice2.VoiceCommonUtil;
import innerapp.InnerAppConfig;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 语音端控中心
 *
 */
public class AppControlCenter {
    private static final String TAG = "AppControlCenter ";

    /**
     * Listener of the current dispatch. dispatchDirective sets it and sendResult nulls it after
     * the first result, so later sendResult calls in the same dispatch reach no one.
     */
    private AppControlDirectiveListener listener;

    /**
     * Deferred close for an exit. An inner DraleRia screen is left by sending the HOME dock-click
     * broadcast instead of closing a package; any other package goes through
     * AppControlUtil.closeApp.
     */
    private static void closeAppOrHome(boolean isDraleRiaInnerApp, String pkgName) {
        if (isDraleRiaInnerApp) {
            BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
        } else {
            AppControlUtil.closeApp(pkgName);
        }
    }

    /**
     * 分发action
     *
     * @param type     action type
     * @param payload  app info
     * @param listener add call back
     */
    public void dispatchDirective(int type, AppBean payload,
                           AppControlDirectiveListener listener) {
        // Stored before the null check so that the empty-payload reply with code 2 still reaches
        // this listener.
        this.listener = listener;
        if (payload == null) {
            ResponseBuilder builder = new ResponseBuilder()
                    .setResponseText(VoiceStringUtil.getString2(R.string.voice_head_empty));
            sendResult(2, builder.build(), null);
            return;
        }
        // Types map as 1 open, 2 exit, 3 deeplink, 5 return, 6 keyword search and 7 native skill;
        // any other value, for example 4, gets code 1 with no bundle.
        switch (type) {
            case 1:
                openApp(payload);
                break;
            case 2:
                exitApp(payload);
                break;
            case 3:
                openDeeplink(payload);
                break;
            case 7:
                exeNativeSkill(payload);
                break;
            case 5:
                returnApp(payload);
                break;
            case 6:
                postKeywordSearch(payload);
                break;
            default:
                sendResult(1, null, null);
                break;
        }
    }

    /**
     * Media apps of the car default app manager after CommonUtil.filterAppInfos; isMediaApp
     * compares spoken names against this list.
     */
    private List<BaseAppInfo> getCarDefaultAppInfos() {
        return CommonUtil.filterAppInfos(
                CarDefaultAppManager.getInstance().getMediaApps());
    }

    /**
     * Runs on the background handler. The helper gets the listener of this dispatch directly, so
     * sendResult is not used and the field is not cleared here.
     */
    private void searchByKeyword(AppBean appBean, AppControlDirectiveListener directiveListener) {
        new VoiceAppControlHelper().searchKeyword(appBean.getKeyWord(), directiveListener);
    }

    /**
     * isDraleRiaInnerApp is computed now, so the deferred close acts on the state at request time.
     * The close is passed as the TTS callback of the success result instead of running
     * immediately.
     */
    private void exitAppWithTts(String appName, String curPackage) {
        // Both conditions must hold: the package is in innerAppPackages and a listed DraleRia
        // activity is on top. An inner package whose screen is not on top is closed like any other
        // app.
        boolean isDraleRiaInnerApp = InnerAppConfig.innerAppPackages.contains(curPackage) && isDraleRiaActivityTop();
        DraleRiaLog.info(TAG, "isDraleRiaInnerApp: " + isDraleRiaInnerApp);
        Bundle bundle = new Bundle();
        bundle.putString("responseText", VoiceStringUtil.getFormattedString(
                R.string.tts_text_exit_app_success, appName));
        sendResult(0, bundle,
                () -> closeAppOrHome(isDraleRiaInnerApp, curPackage));
    }

    /**
     * A TTS callback, when given, is handed to the listener unchanged; within this class such
     * callbacks are only passed here, never run directly.
     */
    private void sendResult(int code, Bundle bundle, DirectiveTtsCallback ttsListener) {
        // 结果只回调一次
        if (this.listener != null) {
            this.listener.onResult(code, bundle, ttsListener);
            this.listener = null;
        }
    }

    private void exitNavigationApp(AppBean appBean, String curPackage,
                                   String currentNavigationPackage) {
        // Refuses with code 1 when floating map cards are supported and the requested map is not
        // the one navigating, e.g. asking to exit map A while the navigation card shows map B.
        // Otherwise it reports code 0 and then calls backToHomeIfNeeded for the requested package.
        if (MapFreeFormCardManager.getInstance().isFloatSupported()
                && !TextUtils.equals(curPackage, currentNavigationPackage)) {
            ResponseBuilder builder = new ResponseBuilder().setResponseText(
                    String.format(
                            Locale.ROOT,
                            VoiceStringUtil.getRandomString(R.array.abnormal_session_tips_array),
                            appBean.getAppName()));
            sendResult(1, builder.build(), null);
        } else {
            // The result is sent before leaving for home, so the listener is already cleared when
            // backToHomeIfNeeded runs.
            sendResult(0, null, null);
            VoiceCommonUtil.backToHomeIfNeeded(curPackage, false);
        }
    }

    /**
     * Chooses the not-found text. The navigation app's localized name always gets
     * map_exit_fail_cur_no_find_phone; other names get exit_fail_cur_no_find_phone in PHONE_ALONE
     * mode and exit_fail_cur_no_find_app in every other mode.
     */
    private String getExitPromptText(String appName) {
        if (ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            return VoiceStringUtil.getFormattedString(
                    TextUtils.equals(appName, VoiceStringUtil.getString2(R.string.draleria_car_navi_name))
                            ? R.string.map_exit_fail_cur_no_find_phone
                            : R.string.exit_fail_cur_no_find_phone, appName);
        }
        return VoiceStringUtil.getFormattedString(
                TextUtils.equals(appName, VoiceStringUtil.getString2(R.string.draleria_car_navi_name))
                        ? R.string.map_exit_fail_cur_no_find_phone
                        : R.string.exit_fail_cur_no_find_app, appName);
    }

    /**
     * Two spoken names map to fixed packages before VoiceCapabilityProxy is asked: the
     * music-center name yields CommonUtil.getMusicPkgName() and the app_name_petal name yields a
     * fixed package string. Any other name relies on the proxy match, which may be empty.
     */
    private Optional<String> resolvePackageName(String appName) {
        DraleRiaLog.info(TAG, "appName is" + appName);
        if (VoiceStringUtil.getString2(R.string.draleria_music_center).equals(appName)) {
            return Optional.of(CommonUtil.getMusicPkgName());
        }
        if (VoiceStringUtil.getString2(R.string.app_name_petal).equals(appName)) {
            return Optional.of("com.huawei.maps.app");
        }
        return VoiceCapabilityProxy.getInstance().getMatchedPackageName(appName);
    }

    private void postKeywordSearch(AppBean payload) {
        if (payload == null) {
            return;
        }
        // Copied into a local before posting because the background task runs later, when the
        // field may already be cleared or replaced by another dispatch on this instance.
        AppControlDirectiveListener current = listener;
        TaskExecutor.getInstance()
                .getBackgroundHandler()
                .post(() -> searchByKeyword(payload, current));
    }

    private void exitApp(AppBean payload) {
        DraleRiaLog.info(TAG, "exitApp");
        // Checks run in order: a non-empty name (else code 1 with the proxy's abnormal-session
        // tip), system permissions (else code 1 with a tip formatted with the app name), then a
        // resolvable package (else code 4 with getExitPromptText).
        if (payload == null || TextUtils.isEmpty(payload.getAppName())) {
            DraleRiaLog.warn(TAG, "exitApp payload or name null");
            sendResult(
                    1,
                    new ResponseBuilder().setResponseText(
                            VoiceCapabilityProxy.getInstance().getAbnormalSessionTips()).build(),
                    null);
            return;
        }
        if (!CommonWrapperUtil.hasSystemPermissions()) {
            DraleRiaLog.warn(TAG, "no permission");
            ResponseBuilder builder = new ResponseBuilder().setResponseText(
                    String.format(
                            Locale.ROOT,
                            VoiceStringUtil.getRandomString(R.array.abnormal_session_tips_array),
                            payload.getAppName()));
            sendResult(1, builder.build(), null);
            return;
        }
        Optional<String> pkgName = resolvePackageName(payload.getAppName());
        if (!pkgName.isPresent()) {
            DraleRiaLog.warn(TAG, "pkgName null");
            sendResult(4,
                    new ResponseBuilder().setResponseText(getExitPromptText(payload.getAppName())).build(), null);
            return;
        }
        String curPackage = pkgName.get();
        DraleRiaLog.info(TAG, "pkg = " + curPackage);
        // Map apps outside PHONE_ALONE mode go to exitNavigationApp. Map apps in PHONE_ALONE mode
        // and all other apps are closed after the success speech.
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE
                && MapConstant.isMapApp(curPackage)) {
            String currentNavigationPackage = CarMapController.getInstance().getNavPackageName();
            DraleRiaLog.info(TAG, "navigationCardPkg = " + currentNavigationPackage);
            exitNavigationApp(payload, curPackage, currentNavigationPackage);
            return;
        }
        exitAppWithTts(payload.getAppName(), curPackage);
    }

    private void openDeeplink(AppBean payload) {
        if (payload == null || TextUtils.isEmpty(payload.getPackageName())) {
            DraleRiaLog.warn(TAG, "deeplink is null");
            sendResult(-1, null, null);
            return;
        }
        String packageName = payload.getPackageName();
        // The package must have a launch intent on the app context; otherwise the reply is code 1
        // with a random not-found text.
        if (!CommonWrapperUtil.hasLaunchIntent(AppContext.getAppContext(), packageName)) {
            DraleRiaLog.warn(TAG, "not found " + packageName);
            ResponseBuilder responseBuilder = new ResponseBuilder()
                    .setResponseText(VoiceStringUtil.getRandomString(
                            R.array.opinion_preference_not_found_setting));
            sendResult(1, responseBuilder.build(), null);
            return;
        }
        // Success with setNeedBroadcast(false) is reported before startVideoPlayback runs. That
        // method returns without launching when the URL is empty or no car display context exists.
        sendResult(0,
                new ResponseBuilder().setNeedBroadcast(false).build(), null);
        startVideoPlayback(payload.getPackageName(), payload.getUrl());
    }

    private void exeNativeSkill(AppBean appBean) {
        if (appBean == null) {
            sendResult(-1, null, null);
            return;
        }
        String exeNativeSkillType = appBean.getExeNativeSkillType();
        DraleRiaLog.info(TAG, "exeNativeSkill type:" + exeNativeSkillType);
        // Only the backHomeScreen skill is handled: it answers code 0 with an empty response and
        // passes backHome as the TTS callback. Any other type, including null, gets -1.
        if (TextUtils.equals(exeNativeSkillType, "backHomeScreen")) {
            sendResult(0, new ResponseBuilder().build(),
                    AppControlCenter::backHome);
        } else {
            sendResult(-1, null, null);
        }
    }

    private void openApp(AppBean payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "open App payload null");
            return;
        }
        VoiceAppControlHelper voiceAppControlHelper = new VoiceAppControlHelper();
        // The helper receives the listener directly and answers through it, so the field is not
        // cleared here.
        voiceAppControlHelper.openApp(payload, listener);
    }

    private void returnApp(AppBean payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "Return App payload is null");
            return;
        }
        DraleRiaLog.info(TAG, "Return App");
        String appName = payload.getAppName();
        // Media apps are resumed through MusicApplicationHelper with the listener. Any other name
        // falls back to openApp, so returning to a non-media app behaves like an open directive.
        if (isMediaApp(appName)) {
            DraleRiaLog.info(TAG, "back to " + appName);
            MusicApplicationHelper.playApp(payload, listener);
        } else {
            DraleRiaLog.info(TAG, appName + " is not media app");
            openApp(payload);
        }
    }

    /**
     * True for the music-center name or its alias without consulting the app list. Otherwise the
     * name must exactly equal the app name of a non-null entry in the filtered default media apps;
     * an empty list gives false.
     */
    private boolean isMediaApp(String appName) {
        if (TextUtils.equals(appName, VoiceStringUtil.getString2(R.string.draleria_music_center))
                || TextUtils.equals(appName, VoiceStringUtil.getString2(R.string.draleria_music_center_alias))) {
            return true;
        }
        List<BaseAppInfo> mediaApps = getCarDefaultAppInfos();
        if (CommonUtil.isCollectionEmpty(mediaApps)) {
            return false;
        }
        for (BaseAppInfo carMediaInfos : mediaApps) {
            if (carMediaInfos == null) {
                continue;
            }
            if (TextUtils.equals(carMediaInfos.getAppName(), appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the real top package is DraleRia itself and the top car activity's class is
     * listed in INNER_ACTIVITY_NAMES. A missing activity or component gives false.
     */
    private boolean isDraleRiaActivityTop() {
        String topPackage = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        if (!TextUtils.equals(topPackage, "com.huawei.hicar")) {
            return false;
        }
        Activity currentCarActivity = TopActivityManager.getInstance().getTopCarActivity();
        if (currentCarActivity != null && currentCarActivity.getComponentName() != null) {
            String curName = currentCarActivity.getComponentName().getClassName();
            return InnerAppConfig.INNER_ACTIVITY_NAMES.contains(curName);
        } else {
            DraleRiaLog.warn(TAG, "currentCarActivity is not present");
            return false;
        }
    }

    private static void backHome() {
        BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
    }

    private void startVideoPlayback(String packageName, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "empty params");
            return;
        }
        DraleRiaLog.info(TAG, "startPlayVideo" + packageName);
        // Builds an ACTION_VIEW intent restricted to the package, with the URL as data.
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        Intent launchIntent = new Intent();
        launchIntent.setPackage(packageName);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(videoUrl));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("packageName", packageName);
        // Without a car display context nothing is launched and only a warning is logged.
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, " context is null");
            return;
        }
        CarDisplayUtils.startActivitySafely(contextOptional.get(), launchIntent);
    }
}
