/*
 * Turns voice-assistant commands into app launches and media-volume steps. handlePhoneAppEvent
 * picks a path from the current mode. Outside PHONE_ALONE, it resolves the spoken name to a
 * package using the default music and map apps, the white-list name map and the installed app
 * list, then starts the app on the car display. In PHONE_ALONE, it asks PackageUtils for the
 * package and starts the package manager's launch intent. adjustPhoneVolume parses the NLP JSON
 * payload and accepts only plain media requests without a percent. Launches and volume changes run
 * inside speakWithCallback callbacks, and launch outcomes go to BdReporter, with 0 on the success
 * path and 1 on failure paths.
 */
package com.huawei.hicar.almedex.intent.control;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.almedex.client.VoiceClient;
import voice.tts.VoiceTtsManager;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.almedex.intent.common.payload.AppLaunchPayload;
import com.huawei.draleria.almedex.intent.common.payload.NlpRecognizePayload;
import com.huawei.draleria.almedex.intent.common.payload.SlotsPayload;
import com.huawei.draleria.almedex.intent.common.payload.SlotsValuePayload;
import com.huawei.hicar.client.control.navigation.NavigationAppHelper;
import com.huawei.draleria.common.BdReporter;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.hicar.common.CollectionUtils;
import com.huawei.hicar.common.ActivityUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.PackageUtils;
import com.huawei.hicar.common.PreferenceManager;
import com.huawei.hicar.common.VoiceCommandPayload;
import com.huawei.hicar.common.app.AppWhiteList;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.manager.MdmpException;
import com.huawei.hicar.mdmp.manager.MdmpManager;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;
import com.huawei.hicar.systemui.dock.helper.DockAppHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Holds only static members and, being abstract, cannot be instantiated directly; package-private
 * callers use handlePhoneAppEvent and adjustPhoneVolume.
 */
abstract class ControlPhoneApplicationHelper {
    private static final String TAG = "ControlPhoneApplicationHelper ";

    /**
     * Initial capacity of the package-name list built in getAllAppPackageNames; the list still
     * grows past ten entries when more apps exist.
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Volume steps per up or down command before clamping, e.g. a current volume of 7 becomes 9 on
     * Volume.up when the maximum is 15.
     */
    private static final int DEFAULT_DELTA = 2;

    /**
     * The only non-empty volume type accepted; any other type value makes handleVolumeEvent speak
     * the unsupported text.
     */
    private static final String MEDIA_TYPE = "Media";

    /**
     * These localized names are read from resources once, when the class loads, and the spoken
     * name is compared with them by exact string equality, so a name that differs in any character
     * takes the generic path.
     */
    private static final String APP_NAME_MAP = CarApplication.getAppContext().getResources().getString(R.string.map_name);

    private static final String APP_NAME_HWMUSIC = CarApplication.getAppContext().getResources().getString(R.string.hw_music_name);

    private static final String APP_NAME_MUSIC = CarApplication.getAppContext().getResources().getString(R.string.music_name);

    /**
     * Slot names looked up in the NLP payload by getFieldFromNlpPayload.
     */
    private static final String VOLUME_TYPE = "type";

    private static final String VOLUME_PERCENT = "percent";

    /**
     * A null payload or an empty app name resets the assistant state to 0 and stops, so no
     * resolution, prompt or report happens.
     */
    static void handlePhoneAppEvent(AppLaunchPayload appLaunchPayload) {
        if (appLaunchPayload == null || TextUtils.isEmpty(appLaunchPayload.getAppName())) {
            DraleRiaLog.info(TAG, "recognize is null or response text is null");
            AssistantManger.getInstance().setState(0);
            return;
        }
        // Every mode other than PHONE_ALONE resolves and launches against the car app lists; only
        // PHONE_ALONE uses the phone's package manager.
        if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            openAppOnCar(appLaunchPayload);
        } else {
            openAppOnPhone(appLaunchPayload);
        }
    }

    /**
     * For any name except the map name, this only speaks one random market prompt filled with the
     * name. For the map name, it speaks a fixed text and then opens the market through
     * PackageUtils in the TTS callback.
     */
    private static void jumpToAppMarketIfNeed(String appName) {
        if (!APP_NAME_MAP.equals(appName)) {
            VoiceClient.getInstance().textToSpeak(String.format(Locale.ROOT, getRandomText(VoiceStringUtil.getStringArray(R.array.voice_market)),
                    appName));
            return;
        }
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(R.string.danbar_choose_unintall_release),
                PackageUtils::jumpToAppMarket);
    }

    /**
     * Resolves the name to a package, finds the installed AppInfo with that exact package, and
     * hands both to openApp, which does the checks and reporting.
     */
    private static void openAppOnCar(AppLaunchPayload appLaunchPayload) {
        String appName = appLaunchPayload.getAppName();
        DraleRiaLog.info(TAG, "Open app-" + appName);
        // isNeedGuideToInstall has already spoken the prompt and scheduled the dock install guide
        // when it returns true, so nothing else is done here.
        if (isNeedGuideToInstall(appName)) {
            DraleRiaLog.info(TAG, "install app first");
            return;
        }
        Optional<String> appPackageOptional = getAppPackageByName(appName, AppWhiteList.getInstance().getAppNameMap(),
                appLaunchPayload.getNlpRecognizerPayload());
        // When no package could be resolved, the market prompt is spoken but no open result is
        // reported.
        if (!appPackageOptional.isPresent()) {
            VoiceClient.getInstance().textToSpeak(String.format(Locale.ROOT,
                    getRandomText(VoiceStringUtil.getStringArray(R.array.voice_market)), appName));
            return;
        }
        String str = appPackageOptional.get();
        // Only the app whose package matches the resolved name is passed to openApp. With no
        // match, the market prompt is spoken and a single failed open is reported.
        AppInfo matched = null;
        // Linear scan of all apps; the first entry whose package equals the resolved one wins, and
        // null entries are skipped.
        for (AppInfo info : CarDefaultAppManager.getInstance().getAllApps()) {
            if (info != null && str.equals(info.getPackageName())) {
                matched = info;
                break;
            }
        }
        if (matched == null) {
            VoiceClient.getInstance().textToSpeak(String.format(Locale.ROOT,
                    getRandomText(VoiceStringUtil.getStringArray(R.array.voice_market)), appName));
        }
        // Called even when matched is null, because openApp reports that case as a failed open for
        // the package.
        openApp(matched, str);
    }

    /**
     * Checks run in order: a missing app or package, then a package mismatch, then the driving
     * rule for entertainment apps, then the parking prompt. Each failing check except the prompt
     * path reports 1, and the prompt path only resets the assistant state to 0.
     */
    private static void openApp(AppInfo info, String packageName) {
        if (info == null || TextUtils.isEmpty(packageName)) {
            BdReporter.reportOpenAppResult(packageName, 1);
        } else if (!packageName.equals(info.getPackageName())) {
            BdReporter.reportOpenAppResult(packageName, 1);
        } else if (!isAllowEntertainmentAppOpen(info)) {
            DraleRiaLog.info(TAG, "not allow entertainment app open.");
            VoiceClient.getInstance().textToSpeak(VoiceStringUtil.getString(R.string.entertainment_prompt_to_quit_car_connect));
            BdReporter.reportOpenAppResult(packageName, 1);
        } else if (isOpenPrompt(info)) {
            DraleRiaLog.info(TAG, "OpenPrompt set VoiceAssistantState IDLE");
            AssistantManger.getInstance().setState(0);
        } else {
            // The launch intent is taken now and used later inside the TTS callback.
            Intent intent = info.getIntent();
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(R.string.open_app_success_response),
                    () -> {
                        Optional<Context> displayContext = CarDisplayUtil.getCarDisplayContext();
                        // If no car display context exists when the callback runs, a 1 is reported
                        // in addition to the 0 already sent right after scheduling.
                        if (!displayContext.isPresent()) {
                            BdReporter.reportOpenAppResult(packageName, 1);
                        } else {
                            CarDisplayUtil.startActivity(displayContext.get(), intent);
                        }
                    });
            // Success is reported as soon as speakWithCallback returns, before the callback has
            // started the activity.
            BdReporter.reportOpenAppResult(packageName, 0);
            BdReporter.reportAppClick(BdReporter.AppClickType.VOICE_OPEN, packageName);
        }
    }

    /**
     * Despite its name this has a side effect. For type 6 apps, when ACCEPT_PARKING_ITEM is still
     * 0 and a car display exists, it starts PromptActivity with the app's intent in the
     * ENTERTAINMENT_NAME extra and returns true. A true result makes openApp skip the direct
     * launch.
     */
    private static boolean isOpenPrompt(AppInfo info) {
        if (info.getType() != 6) {
            return false;
        }
        if (PreferenceManager.getInstance().getInt("ACCEPT_PARKING_ITEM", 0) != 0) {
            return false;
        }
        Optional<Context> displayContext = CarDisplayUtil.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            return false;
        }
        Context context = displayContext.get();
        Intent intent = new Intent(context, PromptActivity.class);
        intent.setFlags(335544320);
        intent.putExtra("ENTERTAINMENT_NAME", info.getIntent());
        CarDisplayUtil.startActivity(context, intent);
        return true;
    }

    /**
     * An app is refused only when the driving mode is 0 and its type is 6. If reading the car
     * config throws MdmpException, the open is allowed.
     */
    private static boolean isAllowEntertainmentAppOpen(AppInfo info) {
        try {
            return MdmpManager.getInstance().getCarConfig().getDrivingMode() != 0 || info.getType() != 6;
        } catch (MdmpException e) {
            DraleRiaLog.error(TAG, "registerCallback failed.");
            return true;
        }
    }

    /**
     * Applies only to the music and map names. When the matching default app is missing, it speaks
     * a market prompt, then shows the dock prompt with type 4 for music or 2 for map, and returns
     * true so the caller stops. For any other name, or when a default app exists, it returns false
     * and does nothing.
     */
    private static boolean isNeedGuideToInstall(String appName) {
        if (!(APP_NAME_MUSIC.equals(appName) || APP_NAME_MAP.equals(appName))) {
            return false;
        }
        AppInfo info;
        int appType;
        if (APP_NAME_MUSIC.equals(appName)) {
            info = CarDefaultAppManager.getInstance().getDefaultMusicApp();
            appType = 4;
        } else {
            info = CarDefaultAppManager.getInstance().getDefaultMapApp();
            appType = 2;
        }
        if (info != null) {
            return false;
        }
        DraleRiaLog.info(TAG, "app type : " + appType);
        int type = appType;
        VoiceTtsManager.getInstance().speakWithCallback(
                String.format(Locale.ROOT, getRandomText(VoiceStringUtil.getStringArray(R.array.voice_market)), appName),
                () -> DockAppHelper.showIxvaFen(type));
        return true;
    }

    /**
     * Music first checks the first NLP slot value. If that value equals the HW music name, the HW
     * music package is used; otherwise the default music app's package is used. Map uses the
     * default map app. Any other name goes through four tiers in order, and the first hit wins.
     */
    private static Optional<String> getAppPackageByName(String appName, Map<String, String> map, String nlpPayload) {
        if (APP_NAME_MUSIC.equals(appName)) {
            Optional<String> hwMusicOptional = getRealAppName(nlpPayload);
            if (hwMusicOptional.isPresent() && APP_NAME_HWMUSIC.equals(hwMusicOptional.get())) {
                return Optional.ofNullable(CollectionUtils.getHwMusicPackageName());
            }
            AppInfo info = CarDefaultAppManager.getInstance().getDefaultMusicApp();
            if (info != null) {
                return Optional.ofNullable(info.getPackageName());
            }
            return Optional.empty();
        } else if (APP_NAME_MAP.equals(appName)) {
            AppInfo info = CarDefaultAppManager.getInstance().getDefaultMapApp();
            if (info != null) {
                return Optional.ofNullable(info.getPackageName());
            }
            return Optional.empty();
        } else {
            // Full matches are tried before partial ones, the white list before the installed app names
            List<String> whiteAppPkgList = getAllAppPackageNames();
            Optional<String> packageName = fullTextMatchSearch(map, appName);
            if (packageName.isPresent() && whiteAppPkgList.contains(packageName.get())) {
                DraleRiaLog.info(TAG, "white list full match");
                return packageName;
            }
            List<AppInfo> appList = CarDefaultAppManager.getInstance().getAllApps();
            for (AppInfo info2 : appList) {
                // Compares against the installed app's display name exactly. Unlike the white-list
                // tiers, this result is not checked against the package list.
                if (info2 != null && appName.equals(info2.getmName())) {
                    DraleRiaLog.info(TAG, "app list full match");
                    return Optional.ofNullable(info2.getPackageName());
                }
            }
            // For example, the spoken "Video" matches a value "Video Player" or "HD Video" here,
            // but not "My Video Player".
            Optional<String> pkgOptional = partialTextMatchSearch(map, appName);
            if (pkgOptional.isPresent() && whiteAppPkgList.contains(pkgOptional.get())) {
                DraleRiaLog.info(TAG, "white list partial match");
                return pkgOptional;
            }
            for (AppInfo info3 : appList) {
                // The same prefix or suffix rule applies to installed app names, and the first app
                // in list order that fits is returned.
                if (info3 != null && (info3.getmName().startsWith(appName) || info3.getmName().endsWith(appName))) {
                    DraleRiaLog.info(TAG, "app list partial match");
                    return Optional.ofNullable(info3.getPackageName());
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Collects the package of every non-null app with a non-empty package name, in list order;
     * duplicates are kept. The result is used only for contains checks.
     */
    private static List<String> getAllAppPackageNames() {
        List<AppInfo> appList = CarDefaultAppManager.getInstance().getAllApps();
        List<String> strList = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (AppInfo info : appList) {
            if (!(info == null || TextUtils.isEmpty(info.getPackageName()))) {
                strList.add(info.getPackageName());
            }
        }
        return strList;
    }

    /**
     * Returns the name of the first value of the first slot, and only when the intent name is
     * OPEN_APP. An empty payload, JSON that does not parse into a bean, no slots, or an empty
     * first value gives an empty result.
     */
    private static Optional<String> getRealAppName(String nlpPayload) {
        if (TextUtils.isEmpty(nlpPayload)) {
            DraleRiaLog.warn(TAG, "nlp payload is null");
            return Optional.empty();
        }
        NlpRecognizePayload nlpRecognizePayload = GsonUtils.toBean(nlpPayload, NlpRecognizePayload.class);
        if (nlpRecognizePayload == null || CollectionUtils.isEmpty(nlpRecognizePayload.getSlots())) {
            return Optional.empty();
        }
        if (!"OPEN_APP".equals(nlpRecognizePayload.getIntentName())) {
            return Optional.empty();
        }
        SlotsPayload slotsPayload = nlpRecognizePayload.getSlots().get(0);
        if (slotsPayload == null || CollectionUtils.isEmpty(slotsPayload.getValue())) {
            DraleRiaLog.warn(TAG, "slots is null");
            return Optional.empty();
        }
        SlotsValuePayload slotsValuePayload = slotsPayload.getValue().get(0);
        if (slotsValuePayload == null || TextUtils.isEmpty(slotsValuePayload.getName())) {
            DraleRiaLog.warn(TAG, "slot value is null");
            return Optional.empty();
        }
        DraleRiaLog.info(TAG, "realAppName-" + slotsValuePayload.getName());
        return Optional.ofNullable(slotsValuePayload.getName());
    }

    /**
     * Map keys are package names and values are app titles. The first entry whose title equals the
     * text wins, so with duplicate titles the map's iteration order decides.
     */
    private static Optional<String> fullTextMatchSearch(Map<String, String> map, String sourceText) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sourceText.equals(entry.getValue())) {
                return Optional.ofNullable(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Same key and value roles as the full match, but the title only needs to start or end with
     * the text; empty titles are skipped.
     */
    private static Optional<String> partialTextMatchSearch(Map<String, String> map, String sourceText) {
        String titleValue;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            titleValue = entry.getValue();
            if (!TextUtils.isEmpty(titleValue) && (titleValue.startsWith(sourceText) || titleValue.endsWith(sourceText))) {
                return Optional.ofNullable(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Resolves the package on the phone and launches it through the package manager's launch
     * intent. If no package name is found, or the package has no launch intent, the market prompt
     * is used and a failure is reported.
     */
    private static void openAppOnPhone(AppLaunchPayload appLaunchPayload) {
        String appName = appLaunchPayload.getAppName();
        DraleRiaLog.info(TAG, "app name " + appName);
        String packageNameById = getPackageNameByAppName(appName, appLaunchPayload.getPackageName());
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null || TextUtils.isEmpty(packageNameById)) {
            DraleRiaLog.warn(TAG, "open app failed" + packageNameById);
            jumpToAppMarketIfNeed(appName);
            BdReporter.reportOpenAppResult(packageNameById, 1);
            return;
        }
        // Packages without a launchable activity return null here and are treated like packages
        // that are not installed.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageNameById);
        if (launchIntent == null) {
            DraleRiaLog.warn(TAG, "find no intent");
            jumpToAppMarketIfNeed(appName);
            BdReporter.reportOpenAppResult(packageNameById, 1);
            return;
        }
        launchIntent.addFlags(268435456);
        // The start happens inside the TTS callback, while the success report and app click are
        // sent right after scheduling.
        try {
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(R.string.open_app_success_response),
                    () -> ActivityUtils.startActivity(CarApplication.getAppContext(), launchIntent));
            BdReporter.reportOpenAppResult(packageNameById, 0);
            BdReporter.reportAppClick(BdReporter.AppClickType.VOICE_OPEN, packageNameById);
        } catch (ActivityNotFoundException ignored) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException ");
        } catch (SecurityException ignored2) {
            DraleRiaLog.error(TAG, "Launcher does not have the permission to launch ");
        }
    }

    /**
     * For the map name, the navigation app's package is preferred when installed. Every other case
     * goes to PackageUtils.findPackageName with the package from the payload.
     */
    private static String getPackageNameByAppName(String appName, String inputPkg) {
        if (APP_NAME_MAP.equals(appName) && PackageUtils.isPackageInstalled(NavigationAppHelper.getNavigationPackageName())) {
            return NavigationAppHelper.getNavigationPackageName();
        }
        return PackageUtils.findPackageName(appName, inputPkg);
    }

    /**
     * Picks an index in the range from 0 to length minus 1. An empty array makes nextInt throw
     * IllegalArgumentException, so every prompt array must be non-empty.
     */
    private static String getRandomText(String[] texts) {
        return texts[new SecureRandom().nextInt(texts.length)];
    }

    /**
     * A null command, or a payload that does not parse into an NLP bean, resets the assistant
     * state to 0. Otherwise the type and percent slots are extracted and dispatched by intent
     * name.
     */
    static void adjustPhoneVolume(VoiceCommandPayload commandPayload) {
        if (commandPayload == null) {
            DraleRiaLog.warn(TAG, "adjust volume payload null");
            AssistantManger.getInstance().setState(0);
            return;
        }
        NlpRecognizePayload nlpRecognizePayload = GsonUtils.toBean(commandPayload.getPayload(), NlpRecognizePayload.class);
        if (nlpRecognizePayload == null) {
            DraleRiaLog.warn(TAG, "nlp payload null");
            AssistantManger.getInstance().setState(0);
            return;
        }
        // With no slots, both fields become empty strings, which handleVolumeEvent treats as a
        // plain media request.
        String volumeType = CollectionUtils.isEmpty(nlpRecognizePayload.getSlots()) ? "" :
                getFieldFromNlpPayload(VOLUME_TYPE, nlpRecognizePayload.getSlots());
        String volumePercent = CollectionUtils.isEmpty(nlpRecognizePayload.getSlots()) ? "" :
                getFieldFromNlpPayload(VOLUME_PERCENT, nlpRecognizePayload.getSlots());
        handleVolumeEvent(nlpRecognizePayload.getIntentName(), volumeType, volumePercent);
    }

    /**
     * Returns the normalized value of the first value in the first slot whose name matches and
     * whose value list is non-empty. Returns an empty string when no slot fits.
     */
    private static String getFieldFromNlpPayload(String fieldName, List<SlotsPayload> slotsPayloads) {
        for (SlotsPayload slotsPayload : slotsPayloads) {
            if (slotsPayload != null && fieldName.equals(slotsPayload.getName()) &&
                    !CollectionUtils.isEmpty(slotsPayload.getValue())) {
                SlotsValuePayload volumeValue = slotsPayload.getValue().get(0);
                return volumeValue.getNormalValue();
            }
        }
        return "";
    }

    private static void handleVolumeEvent(String intentName, String volumeType, String volumePercent) {
        // Any non-empty percent is refused, and so is any type other than empty or Media. For
        // example, type Media with no percent passes, while type Media with percent 50 is refused.
        if ((!TextUtils.isEmpty(volumeType) && !MEDIA_TYPE.equals(volumeType)) || !TextUtils.isEmpty(volumePercent)) {
            DraleRiaLog.warn(TAG, "volumeType = " + volumeType);
            VoiceClient.getInstance().textToSpeak(VoiceConstant.getUnsupportedText());
            return;
        }
        if ("Volume.up".equals(intentName)) {
            // When AudioFocusManager has no AudioManager, ifPresent skips the change and nothing
            // is spoken.
            AudioFocusManager.getInstance().getAudioManager().ifPresent(ControlPhoneApplicationHelper::raiseVolumeIfNeeded);
        } else if ("Volume.down".equals(intentName)) {
            AudioFocusManager.getInstance().getAudioManager().ifPresent(ControlPhoneApplicationHelper::lowerVolumeIfNeeded);
        } else {
            DraleRiaLog.warn(TAG, "intentName = " + intentName);
            VoiceClient.getInstance().textToSpeak(VoiceConstant.getUnsupportedText());
        }
    }

    /**
     * At the maximum, only the limit message is spoken and the volume is left unchanged. Otherwise
     * the target is clamped, e.g. current 14 with maximum 15 gives 16, then 15.
     */
    private static void raiseVolumeIfNeeded(AudioManager audioManager) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        DraleRiaLog.info(TAG, "currentVolume = " + currentVolume);
        if (currentVolume == maxVolume) {
            VoiceClient.getInstance().textToSpeak(VoiceStringUtil.getString(R.string.volume_max));
        } else {
            int newVolume = currentVolume + DEFAULT_DELTA;
            if (newVolume >= maxVolume) {
                newVolume = maxVolume;
            }
            int finalNewVolume = newVolume;
            // The new volume is applied to the music stream in the TTS callback, after the
            // increase message is handed to speakWithCallback.
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(R.string.volume_increase),
                    () -> audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalNewVolume, 0));
        }
    }

    /**
     * Mirrors raiseVolumeIfNeeded toward the stream minimum. For example, current 1 with minimum 0
     * gives minus 1, which is clamped to 0; at the minimum, only the limit message is spoken.
     */
    private static void lowerVolumeIfNeeded(AudioManager audioManager) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        DraleRiaLog.info(TAG, "currentVolume = " + currentVolume);
        if (currentVolume == minVolume) {
            VoiceClient.getInstance().textToSpeak(VoiceStringUtil.getString(R.string.volume_min));
        } else {
            int newVolume = currentVolume - DEFAULT_DELTA;
            if (newVolume <= minVolume) {
                newVolume = minVolume;
            }
            int finalNewVolume = newVolume;
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(R.string.volume_decrease),
                    () -> audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalNewVolume, 0));
        }
    }
}
