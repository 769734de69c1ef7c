/*
 * Opens an app named by a voice command, with handlePhoneAppEvent as the entry point. In any mode
 * other than PHONE_ALONE, the car path first checks whether a music or map app must be installed.
 * It then resolves a package from the name, treating music, map and Petal names specially, and
 * refuses apps that are unavailable or already shown. Finally it walks the module's app info list
 * and opens the first entry with a matching package, subject to an entertainment check and a
 * possible prompt screen. In PHONE_ALONE mode, a launch intent comes from the PackageManager, with
 * an app-market or failure reply when there is none. Launches run inside speech callbacks, so the
 * acknowledgement is spoken first, and most exits report their outcome through AppLaunchReporter.
 */
package com.huawei.draleria.voicemodule.intent.control;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cg.AppLauncher;

import com.huawei.deviceai.util.GsonUtils;
import com.huawei.draleria.base.AppContextProvider;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceContextHolder;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.intent.common.payload.AppLaunchPayload;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import kf.AppLaunchReporter;

import lf.ListPageManager;

import mf.SpeakControllerProvider;

import nf.ReplyManager;

import innerapp.InnerAppConfig;

import r2.ActivityLauncher;
import r2.AppUtils;
import r2.FeatureChecker;
import r2.DraleRiaInfoProvider;
import r2.LogUtils2;
import r2.PackageResolver;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public abstract class ControlPhoneApplicationHelper {
    private static final String TAG = "ControlPhoneApplicationHelper ";
    /**
     * The localized names are read once when the class loads. Incoming names are compared to them
     * with equals, so only an exact match selects a special case.
     */
    private static final String APP_NAME_MAP =
        AppContextProvider.getContext().getResources().getString(R.string.app_name_map);
    private static final String APP_NAME_PETAL =
        AppContextProvider.getContext().getResources().getString(R.string.app_name_petal);
    private static final String APP_NAME_HWMUSIC =
        AppContextProvider.getContext().getResources().getString(R.string.app_name_hwmusic);
    private static final String APP_NAME_MUSIC =
        AppContextProvider.getContext().getResources().getString(R.string.app_name_music);

    /**
     * Returns null when the class cannot be loaded, and isOpenPrompt then skips the prompt.
     */
    private static Class getPromptActivityClass() {
        Class<?> promptActivity = null;
        try {
            promptActivity = Class.forName(PromptActivity.class.getName());
        } catch (ClassNotFoundException exp) {
            LogUtils2.w(TAG, "ClassNotFoundException");
        }
        return promptActivity;
    }

    /**
     * Does nothing when the inner-app feature is unsupported. The target activity is always inside
     * the com.huawei.draleria package.
     */
    private static void enterInnerAppPage(String activityName) {
        if (!FeatureChecker.isInnerAppSupported()) {
            return;
        }
        Context contextView = VoiceContextHolder.getInstance().getContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.draleria", activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VoiceModuleManager.getInstance().startActivity(contextView, intent);
    }

    /**
     * Resolution for the car path. For a music name, when the NLP slot names APP_NAME_HWMUSIC, the
     * module's music package is used, otherwise the package of whatever music app info the module
     * reports. The map name uses the map app info, Petal uses a fixed package, and any other name
     * goes through AppLauncher. An empty result makes the caller speak a failure line.
     */
    private static Optional<String> getAppPackageByName(String appName, String nlpPayload) {
        if (APP_NAME_MUSIC.equals(appName) || APP_NAME_HWMUSIC.equals(appName)) {
            Optional<String> realAppName = getRealAppName(nlpPayload);
            if (realAppName.isPresent() && APP_NAME_HWMUSIC.equals(realAppName.get())) {
                return Optional.ofNullable(VoiceModuleManager.getInstance().getMusicPackageName());
            }
            Optional<BaseAppInfo> musicOptional = VoiceModuleManager.getInstance().getMusicAppInfo();
            if (musicOptional.isPresent()) {
                return Optional.ofNullable(musicOptional.get().getPackageName());
            }
            return Optional.empty();
        }
        if (APP_NAME_MAP.equals(appName)) {
            Optional<BaseAppInfo> appInfo = VoiceModuleManager.getInstance().getMapAppInfo();
            return appInfo.isPresent() ? Optional.ofNullable(appInfo.get().getPackageName()) : Optional.empty();
        }
        if (APP_NAME_PETAL.equals(appName)) {
            return Optional.of("com.huawei.maps.app");
        }
        return AppLauncher.getPackageByName(appName);
    }

    /**
     * Takes the name from the first value of the first slot, and only for the "OPEN_APP" intent. A
     * blank payload, a null parse result, another intent or any missing slot piece yields empty.
     */
    private static Optional<String> getRealAppName(String nlpPayload) {
        if (TextUtils.isEmpty(nlpPayload)) {
            LogUtils2.w(TAG, "nlp payload is null");
            return Optional.empty();
        }
        NlpRecognizePayload nlpRecognizePayload = GsonUtils.toBean(nlpPayload, NlpRecognizePayload.class);
        if (nlpRecognizePayload == null || AppUtils.isEmpty(nlpRecognizePayload.getSlots())) {
            return Optional.empty();
        }
        String intentName = nlpRecognizePayload.getIntentName();
        if (!"OPEN_APP".equals(intentName)) {
            return Optional.empty();
        }
        SlotsPayload slotsPayload = nlpRecognizePayload.getSlots().get(0);
        if (slotsPayload == null || AppUtils.isEmpty(slotsPayload.getValue())) {
            LogUtils2.w(TAG, "slots is null");
            return Optional.empty();
        }
        SlotsValuePayload slotsValuePayload = slotsPayload.getValue().get(0);
        if (slotsValuePayload == null || TextUtils.isEmpty(slotsValuePayload.getName())) {
            LogUtils2.w(TAG, "slot value is null");
            return Optional.empty();
        }
        LogUtils2.d(TAG, "realAppName-" + slotsValuePayload.getName());
        return Optional.ofNullable(slotsValuePayload.getName());
    }

    /**
     * Resolution for the phone path. The map name becomes the DraleRia package when that package is
     * installed.
     */
    private static String getPackageNameByAppName(String appName, String packageName) {
        if (APP_NAME_MAP.equals(appName) && PackageResolver.isPackageInstalled(DraleRiaInfoProvider.getDraleRiaPackageName())) {
            return DraleRiaInfoProvider.getDraleRiaPackageName();
        }
        if (APP_NAME_PETAL.equals(appName)) {
            return "com.huawei.maps.app";
        }
        // All other names are left to PackageResolver, which receives both the name and the
        // payload's own package.
        return PackageResolver.getPackageName(appName, packageName);
    }

    /**
     * Picks one entry with uniform chance. An empty array makes nextInt throw, because its bound
     * must be positive.
     */
    private static String getRandomText(String[] textList) {
        return textList[new SecureRandom().nextInt(textList.length)];
    }

    public static void handlePhoneAppEvent(AppLaunchPayload payload) {
        // A missing payload or name only resets the list page state to 0. Nothing is spoken or
        // reported.
        if (payload == null || TextUtils.isEmpty(payload.getAppName())) {
            LogUtils2.d(TAG, "recognize is null or response text is null");
            ListPageManager.getInstance().setState(0);
            return;
        }
        ModeName currentMode = VoiceModuleManager.getInstance().getCurrentMode();
        if (currentMode != ModeName.PHONE_ALONE) {
            openAppOnCar(payload);
        } else {
            openAppOnPhone(payload);
        }
    }

    /**
     * Only the music and map names are checked. When that app's info is absent, a random failure
     * line naming the app is spoken, and after it finishes onIxvaFen is called with 4 for music or
     * 2 for map. Returning true makes openAppOnCar stop and report failure.
     */
    private static boolean isNeedGuideToInstall(String appName) {
        if (!APP_NAME_MUSIC.equals(appName) && !APP_NAME_MAP.equals(appName)) {
            return false;
        }
        Optional<BaseAppInfo> appInfo;
        int type;
        if (APP_NAME_MUSIC.equals(appName)) {
            appInfo = VoiceModuleManager.getInstance().getMusicAppInfo();
            type = 4;
        } else {
            appInfo = VoiceModuleManager.getInstance().getMapAppInfo();
            type = 2;
        }
        if (appInfo.isPresent()) {
            return false;
        }
        LogUtils2.d(TAG, "app type : " + type);
        // Each entry of the array is a format string that takes the app name. Locale.ROOT keeps
        // the formatting independent of the device locale.
        String text = String.format(Locale.ROOT,
            getRandomText(VoiceStringUtil.getStringArray(R.array.voice_launch_app_fail)), appName);
        final int guideType = type;
        ReplyManager.getInstance().speakWithCallback(text, () -> {
            VoiceModuleManager.getInstance().onIxvaFen(guideType);
        });
        return true;
    }

    /**
     * For an app of type 6 whose checkAppStatus result is 0, PromptActivity is started in place of
     * the app. It opens on the current display's context with the app's intent, package and name
     * as extras. True means the prompt took over the request. A missing display context or prompt
     * class returns false, so the normal open proceeds.
     */
    private static boolean isOpenPrompt(BaseAppInfo baseAppInfo) {
        if (baseAppInfo.getType() != 6) {
            return false;
        }
        String packageName = baseAppInfo.getPackageName();
        if (VoiceModuleManager.getInstance().checkAppStatus(packageName, 0) != 0) {
            return false;
        }
        Optional<Context> optionalContext = VoiceModuleManager.getInstance()
            .getDisplayContext(VoiceModuleManager.getInstance().getDisplayId(),
                VoiceModuleManager.getInstance().getDisplayMode());
        if (!optionalContext.isPresent()) {
            return false;
        }
        Context context = optionalContext.get();
        Class promptActivity = getPromptActivityClass();
        if (promptActivity == null) {
            return false;
        }
        Intent promptIntent = new Intent(context, promptActivity);
        promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        promptIntent.putExtra("ENTERTAINMENT_NAME", baseAppInfo.getIntent());
        promptIntent.putExtra("ENTERTAINMENT_PACKAGE_NAME", packageName);
        promptIntent.putExtra("ENTERTAINMENT_APP_NAME", baseAppInfo.getAppName());
        VoiceModuleManager.getInstance().startActivity(context, promptIntent);
        return true;
    }

    private static boolean isOpened(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // When the dock is in the CAR_MUSIC state, the package is compared with the playing app.
        // Otherwise it is compared with the current app name.
        if (VoiceModuleManager.getInstance().getDockState() == DockState.CAR_MUSIC.getDockStateValue()) {
            return TextUtils.equals(VoiceModuleManager.getInstance().getPlayingAppName(false), packageName);
        }
        return TextUtils.equals(VoiceModuleManager.getInstance().getCurrentAppName(), packageName);
    }

    private static boolean isAllowEntertainmentAppOpen(BaseAppInfo baseAppInfo) {
        return VoiceModuleManager.getInstance().isEntertainmentAllowed(baseAppInfo);
    }

    /**
     * Failure reply for the phone path. The map name speaks a no-navigation line and then opens
     * the app market. Any other name speaks a random failure line only.
     */
    private static void jumpToAppMarketIfNeed(String appName) {
        if (APP_NAME_MAP.equals(appName)) {
            ReplyManager.getInstance().speakWithCallback(
                VoiceStringUtil.getString(R.string.voice_find_no_navigation_app),
                () -> PackageResolver.openAppMarket());
        } else {
            String text = String.format(Locale.ROOT,
                getRandomText(VoiceStringUtil.getStringArray(R.array.voice_launch_app_fail)), appName);
            SpeakControllerProvider.getInstance().textToSpeak(text);
        }
    }

    /**
     * openAppOnCar calls this for each list entry and stops at the first true. It returns false
     * for a non-matching package, and also when the app is refused or the prompt is shown.
     */
    private static boolean openApp(BaseAppInfo baseAppInfo, String appPackageName) {
        if (baseAppInfo == null || TextUtils.isEmpty(appPackageName)) {
            return false;
        }
        if (!appPackageName.equals(baseAppInfo.getPackageName())) {
            return false;
        }
        if (!isAllowEntertainmentAppOpen(baseAppInfo)) {
            LogUtils2.d(TAG, "not allow entertainment app open.");
            SpeakControllerProvider.getInstance().textToSpeak(
                VoiceStringUtil.getString(R.string.entertainment_app_cannot_open));
            return false;
        }
        // Showing the prompt counts as not opened, and the list page state is reset to 0 first.
        if (isOpenPrompt(baseAppInfo)) {
            LogUtils2.d(TAG, "OpenPrompt set VoiceAssistantState IDLE");
            ListPageManager.getInstance().setState(0);
            return false;
        }
        Optional<Context> optionalContext =
                VoiceModuleManager.getInstance().getDisplayContext(VoiceModuleManager.getInstance().getDisplayId(),
                VoiceModuleManager.getInstance().getDisplayMode());
        if (!optionalContext.isPresent()) {
            return false;
        }
        // The display context is resolved before speaking. The activity starts only after the
        // acknowledgement finishes, using the captured context and intent.
        Intent intent = baseAppInfo.getIntent();
        String text = VoiceStringUtil.getString(R.string.voice_all_right);
        ReplyManager.getInstance().speakWithCallback(text, () -> {
            VoiceModuleManager.getInstance().onAppOpen();
            // Inner apps open through their activity name in the DraleRia package, not through their
            // own intent.
            if (InnerAppConfig.innerAppPackages.contains(baseAppInfo.getPackageName())) {
                LogUtils2.d(TAG, "voice open inner app");
                enterInnerAppPage(baseAppInfo.getActivityName());
            } else {
                VoiceModuleManager.getInstance().startActivity(optionalContext.get(), intent);
            }
        });
        return true;
    }

    private static void openAppOnPhone(AppLaunchPayload appLaunchPayload) {
        String appName = appLaunchPayload.getAppName();
        LogUtils2.d(TAG, "app name " + appName);
        // An empty package or a missing PackageManager takes the failure reply and reports 1.
        String packageName = getPackageNameByAppName(appName, appLaunchPayload.getPackageName());
        PackageManager pm = AppContextProvider.getContext().getPackageManager();
        if (pm == null || TextUtils.isEmpty(packageName)) {
            LogUtils2.w(TAG, "open app failed" + packageName);
            jumpToAppMarketIfNeed(appName);
            AppLaunchReporter.reportResult(packageName, 1);
            return;
        }
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which leads to the same failure reply and report as above.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogUtils2.w(TAG, "find no intent");
            jumpToAppMarketIfNeed(appName);
            AppLaunchReporter.reportResult(packageName, 1);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            String voiceText = VoiceStringUtil.getString(R.string.voice_all_right);
            final Intent voiceIntent = intent;
            // The start runs only after the acknowledgement has been spoken. Success, reported
            // with 0, is recorded as soon as the speech is queued.
            ReplyManager.getInstance().speakWithCallback(voiceText, () -> {
                ActivityLauncher.startActivity(AppContextProvider.getContext(), voiceIntent);
            });
            AppLaunchReporter.reportResult(packageName, 0);
        } catch (ActivityNotFoundException exception) {
            LogUtils2.e(TAG, "ActivityNotFoundException ");
        } catch (SecurityException exception) {
            LogUtils2.e(TAG, "Launcher does not have the permission to launch ");
        }
    }

    private static void openAppOnCar(AppLaunchPayload appLaunchPayload) {
        String appName = appLaunchPayload.getAppName();
        LogUtils2.d(TAG, "Open app-" + appName);
        // The install-guide path reports the app name, not a package, with 1.
        if (isNeedGuideToInstall(appName)) {
            LogUtils2.d(TAG, "install app first");
            AppLaunchReporter.reportResult(appName, 1);
            return;
        }
        Optional<String> packageNameOptional = getAppPackageByName(appName, appLaunchPayload.getNlpRecognizerPayload());
        // An unresolved package, or one that isAppAvailable rejects, speaks a random failure line
        // and reports the name with 1.
        if (!packageNameOptional.isPresent() || !VoiceModuleManager.getInstance().isAppAvailable(packageNameOptional.get())) {
            String text = String.format(Locale.ROOT,
                getRandomText(VoiceStringUtil.getStringArray(R.array.voice_launch_app_fail)), appName);
            SpeakControllerProvider.getInstance().textToSpeak(text);
            AppLaunchReporter.reportResult(appName, 1);
            return;
        }
        // An app that is already shown gets the formatted voice_app_opened line and returns
        // without any report.
        if (isOpened(packageNameOptional.get())) {
            LogUtils2.d(TAG, "app is opened");
            String textTobeSpeak = VoiceStringUtil.getFormattedString(R.string.voice_app_opened, appName);
            SpeakControllerProvider.getInstance().textToSpeak(textTobeSpeak);
            return;
        }
        // The first entry that openApp accepts wins, and the loop stops there.
        List<BaseAppInfo> baseAppInfoList = VoiceModuleManager.getInstance().getAppInfoList();
        boolean isOpenSuccess = false;
        for (BaseAppInfo baseAppInfo : baseAppInfoList) {
            isOpenSuccess = openApp(baseAppInfo, packageNameOptional.get());
            if (isOpenSuccess) {
                break;
            }
        }
        // Success reports result 0 and a launch for the package. Otherwise only result 1 is
        // reported.
        if (isOpenSuccess) {
            AppLaunchReporter.reportResult(packageNameOptional.get(), 0);
            AppLaunchReporter.reportLaunch(packageNameOptional.get());
        } else {
            AppLaunchReporter.reportResult(packageNameOptional.get(), 1);
        }
    }
}
