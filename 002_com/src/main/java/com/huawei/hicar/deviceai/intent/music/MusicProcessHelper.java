/*
 * Carries out music voice intents against media sessions and the external feature proxy, and
 * returns integer result codes to the caller. Control words enter through handleControlCommand,
 * which takes the default media controller and sends key presses, transport calls or custom
 * actions to it. Search payloads enter through handleSearchCommand, which parses JSON into an
 * NlpBean and flattens its slots into a Bundle. The search then goes to a named app, a backup
 * music app or a backup voice app. The static sAppName is reset at the start of each search and
 * filled while slots are parsed, then read by later steps and by the asynchronous search callback.
 */
package com.huawei.hicar.deviceai.intent.music;

import android.media.session.MediaController;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.externalapps.media.voicesearch.IPlayFromSearchListener;
import com.huawei.draleria.deviceai.DeviceAiEngine;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.deviceai.bean.NlpBean;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import app.util3.BundleUtils2;

public class MusicProcessHelper {
    /**
     * 正常匹配成功。
     */
    protected static final int PRECISE_MATCHING = 0;

    /**
     * 模糊匹配。
     */
    protected static final int FUZZY_MATCHING = -1;

    /**
     * 未匹配成功
     */
    protected static final int NO_MATCHING = -2;

    /**
     * 网络错误
     */
    protected static final int NET_WORK_ERROR = -3;

    private static final String TAG = "OnDeviceAi_MusicProcessHelper ";

    private static final int BUFFER = 10;

    /**
     * Code from the play-from-search listener. When a voice listener is present the callback
     * answers it with 2009 and a TTS completion.
     */
    private static final int MEDIA_CLIENT_PRIVACY_ERROR_CODE = 100;

    /**
     * Both handleControlCommand and handleControllerNull test membership here. It holds the same
     * eleven words that MusicIntentProcessor dispatches.
     */
    private static final List<String> MUSIC_CONTROL_COMMANDS = Arrays.asList(
            "Pause",
            "Resume",
            "Previous",
            "Next",
            "SingleLoop",
            "ListLoop",
            "Normal",
            "Shuffle",
            "Collect",
            "CancelCollect",
            "Switch"
    );

    public static final String XIMALAYA_PACKAGE_NAME = "com.ximalaya.ting.android";

    private static final String MIGU_PACKAGE_NAME = "cmccwm.mobilemusic";

    /**
     * Spoken app name, taken from the first non-empty appName slot value. It is reset in
     * handleSearchCommand, overwritten on the backup music fallback, and read again when the
     * search callback runs.
     */
    private static String sAppName = "";

    private MusicProcessHelper() {
    }

    /*
     * 将播放模式指令转换为华为音乐的循环模式值
     * */
    private static int convertPlayModeToHuaweiMusic(String playMode) {
        // ListLoop maps to 2, SingleLoop to 3 and Shuffle to 1. Any other word, in practice
        // Normal, stays 0, which setPlayMode reports as 2017.
        int mode = 0;
        if ("ListLoop".equals(playMode)) {
            mode = 2;
        } else if ("SingleLoop".equals(playMode)) {
            mode = 3;
        } else if ("Shuffle".equals(playMode)) {
            mode = 1;
        }

        return mode;
    }

    private static Optional<Bundle> createMediaBundle(List<NlpBean.Slot> slotsBeanList) {
        // Empty is returned only for a null or empty slot list. Otherwise a Bundle is always
        // returned, possibly with no keys, so callers cannot tell a valueless bean from a useful
        // one.
        if (slotsBeanList == null || slotsBeanList.size() == 0) {
            return Optional.empty();
        }
        int slotsSize = slotsBeanList.size();
        Bundle mediaDataBundle = new Bundle();
        // Each slot becomes a string-array entry keyed by its slot name, except appName, which
        // only feeds sAppName. Example: slots artist=[A] and appName=[X] give a Bundle holding
        // artist→[A], and set sAppName to X if it was empty.
        for (int i = 0; i < slotsSize; i++) {
            NlpBean.Slot slotsBean = slotsBeanList.get(i);
            String slotName = slotsBean.getName();
            List<NlpBean.Value> slotsBeanValueList = slotsBean.getValue();
            if (slotsBeanValueList == null || slotsBeanValueList.size() == 0) {
                continue;
            }
            int slotsBeanValueListSize = slotsBeanValueList.size();
            String[] slotsBeanValueStrList = new String[slotsBeanValueListSize];
            for (int j = 0; j < slotsBeanValueListSize; j++) {
                NlpBean.Value slotsBeanValue = slotsBeanValueList.get(j);
                // A null value is skipped but its array position stays null, so the array length
                // always equals the value list length.
                if (slotsBeanValue == null) {
                    continue;
                }
                slotsBeanValueStrList[j] = slotsBeanValue.getNormalValue();
                if (TextUtils.isEmpty(sAppName) && "appName".equals(slotName)) {
                    sAppName = slotsBeanValueStrList[j];
                }
            }
            if (!"appName".equals(slotName)) {
                mediaDataBundle.putStringArray(slotName, slotsBeanValueStrList);
            }
        }
        return Optional.ofNullable(mediaDataBundle);
    }

    /**
     * Sends a down event and then an up event for the same key code, forming one full press. It
     * always returns 0.
     */
    private static int dispatchButtonEvent(MediaControllerEx controllerEx, int keyEvent) {
        controllerEx.getMediaController().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEvent));
        controllerEx.getMediaController().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEvent));
        return 0;
    }

    /**
     * Apps that isExtraMobileMedia flags get raw key presses, and all others get transport skip
     * calls. Only the previous and next key codes act here. get() is called without a check, so
     * the caller must pass a present Optional.
     */
    private static void dispatchPlayMusicEvent(Optional<MediaControllerEx> controllerEx, int keyEvent) {
        if (ExternalFeatureProxy.getInstance().isExtraMobileMedia(controllerEx.get().getPackageName())) {
            dispatchButtonEvent(controllerEx.get(), keyEvent);
            return;
        }
        MediaController.TransportControls mediaControls = controllerEx.get().getMediaController().getTransportControls();
        switch (keyEvent) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                mediaControls.skipToPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mediaControls.skipToNext();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the default controller's package, or the getHwMusicPkgName package when there is no
     * controller. The result is used only to look up play state.
     */
    private static String getDefaultMediaName() {
        Optional<MediaControllerEx> defMc = ExternalFeatureProxy.getInstance().getDefaultMusicController();
        if (defMc.isPresent()) {
            return defMc.get().getPackageName();
        }
        return ExternalFeatureProxy.getInstance().getHwMusicPkgName();
    }

    /**
     * Builds the three-field JSON text posted with match results. A JSONException is logged, and
     * the partly filled object is still returned.
     */
    private static String getJsonString(String songName, String artist, String appName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", appName);
            jsonObject.put("songName", songName);
            jsonObject.put("artist", artist);
        } catch (JSONException ignore) {
            DraleRiaLog.error(TAG, "json exception");
        }
        return jsonObject.toString();
    }

    private static int handMusicControlCommand(String commandStr) {
        String controllerPkgName = getDefaultMediaName();
        int playState = ExternalFeatureProxy.getInstance().getPlayStateData(controllerPkgName);
        // Pause while the play state is 1 or 2 returns 2001 at once, before any controller is
        // used.
        if ((playState == 2 || playState == 1)
                && TextUtils.equals("Pause", commandStr)) {
            return 2001;
        }

        DraleRiaLog.info(TAG, "playState:" + playState + "  pkgName:" + controllerPkgName);

        // The controller is fetched again here, separately from the lookup inside
        // getDefaultMediaName.
        Optional<MediaControllerEx> defMc = ExternalFeatureProxy.getInstance().getDefaultMusicController();
        if (!defMc.isPresent()) {
            DraleRiaLog.info(TAG, "controller is null");
            // Only words from MUSIC_CONTROL_COMMANDS reach this method, so this call yields 2001.
            return handleControllerNull(commandStr);
        }
        DraleRiaLog.info(TAG, "music app name:" + defMc.get().getPackageName());
        // Pause and Resume return 0 after a key press. Previous, Next and Switch fall through to
        // return 0 after a skip. Loop, shuffle and collect words take their code from
        // handleMusicCustomAction.
        switch (commandStr) {
            case "Pause":
                return dispatchButtonEvent(defMc.get(), KeyEvent.KEYCODE_MEDIA_PAUSE);
            case "Resume":
                return dispatchButtonEvent(defMc.get(), KeyEvent.KEYCODE_MEDIA_PLAY);
            case "Previous":
                dispatchPlayMusicEvent(defMc, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case "Next":
            // Switch is handled the same way as Next.
            case "Switch":
                dispatchPlayMusicEvent(defMc, KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case "Collect":
            case "Normal":
            case "SingleLoop":
            case "ListLoop":
            case "Shuffle":
            case "CancelCollect":
                return handleMusicCustomAction(defMc.get(), commandStr);
            default:
                return 2;
        }
        return 0;
    }

    /**
     * 根据语义执行对应的功能
     *
     * @param commandStr 用户语音内容
     */
    static int handleControlCommand(String commandStr) {
        // Empty input and words outside MUSIC_CONTROL_COMMANDS both return 2. Only listed words
        // reach handMusicControlCommand.
        if (TextUtils.isEmpty(commandStr)) {
            DraleRiaLog.info(TAG, "invalid command");
            return 2;
        }
        DraleRiaLog.info(TAG, "command is " + commandStr);
        if (MUSIC_CONTROL_COMMANDS.contains(commandStr)) {
            return handMusicControlCommand(commandStr);
        } else {
            // never happen
            DraleRiaLog.info(TAG, "wield happens:" + commandStr);
        }
        return 2;
    }

    private static int handleMusicCustomAction(MediaControllerEx mediaControllerEx, String command) {
        // Custom actions go only to the getHwMusicPkgName package, and only when
        // isHwMusicSupportVoice is true. Otherwise the method returns 2007.
        if (!ExternalFeatureProxy.getInstance().getHwMusicPkgName().equals(mediaControllerEx.getPackageName())
                || !ExternalFeatureProxy.getInstance().isHwMusicSupportVoice()) {
            return 2007;
        }
        // Collect and CancelCollect send the like and dislike actions. Every other word reaching
        // this method is treated as a play mode.
        if ("Collect".equals(command)) {
            return sendCustomAction(mediaControllerEx.getMediaController().getTransportControls(),
                    "com.huawei.music.action.LIKE");
        } else if ("CancelCollect".equals(command)) {
            return sendCustomAction(mediaControllerEx.getMediaController().getTransportControls(),
                    "com.huawei.music.action.DISLIKE");
        } else {
            return setPlayMode(mediaControllerEx.getMediaController().getTransportControls(),
                    convertPlayModeToHuaweiMusic(command));
        }
    }

    private static int handleNoSpecifiedAppEvent(NlpBean nlpBean, Bundle mediaDataBundle) {
        String mediaIntent = nlpBean.getIntentName();
        DraleRiaLog.info(TAG, "handleNoSpecifiedAppEvent media intent is " + mediaIntent);
        // Intents listed by getVoicePlayIntents take the backup voice app path. All other intents
        // take the backup music app path.
        if (!ExternalFeatureProxy.getInstance().getVoicePlayIntents().contains(mediaIntent)) {
            return useBackupMusicPlayIfNeeded(nlpBean, mediaDataBundle);
        } else {
            return useBackupVoicePlayIfNeeded(mediaDataBundle);
        }
    }

    /**
     * 根据语义执行对应的功能
     *
     * @param payload 用户语音内容
     */
    static int handleSearchCommand(String payload) {
        // Reset before parsing so that an app name from an earlier search does not carry over,
        // because createMediaBundle writes the name only when it is empty.
        sAppName = "";
        if (TextUtils.isEmpty(payload)) {
            DraleRiaLog.error(TAG, "handleSearchCommand command null");
            return 2007;
        }
        NlpBean nlpBean = GsonUtils.toBean(payload, NlpBean.class);
        if (nlpBean == null) {
            DraleRiaLog.warn(TAG, "handleSearchCommand nlpBean null");
            return 2007;
        }
        Optional<Bundle> optMediaDataBundle = createMediaBundle(nlpBean.getSlots());

        DraleRiaLog.info(TAG, "handleSearchCommand sAppName: " + sAppName);
        // Empty only when the bean has no slots. A bean whose slots all lack values still passes
        // with an empty Bundle.
        if (!optMediaDataBundle.isPresent()) {
            DraleRiaLog.info(TAG, "handleSearchCommand invalid command");
            return 2007;
        }
        // A spoken app name sends the request to that app. Without one, a backup app is chosen
        // from the intent name.
        if (TextUtils.isEmpty(sAppName)) {
            return handleNoSpecifiedAppEvent(nlpBean, optMediaDataBundle.get());
        } else {
            return handleSpecifiedAppEvent(nlpBean, optMediaDataBundle.get());
        }
    }

    private static int handleSpecifiedAppEvent(NlpBean nlpBean, Bundle mediaDataBundle) {
        DraleRiaLog.info(TAG, "handleSpecifiedAppEvent");
        // When sAppName equals the hw_music string, the raw text command goes to
        // handleTextRecognize and 0 is returned, so no app lookup happens.
        if (AppContext.getAppContext().getResources().getString(R.string.hw_music).equals(sAppName)) {
            ExternalFeatureProxy.getInstance().handleTextRecognize(nlpBean.getTextCommand());
            return 0;
        }
        Optional<BaseAppInfo> optDraleRiaAppInfo = ExternalFeatureProxy.getInstance().getAppInfoByAppName(sAppName);
        // An unknown app name or an app without voice search posts 2020 or 2005 with the spoken
        // name and returns 4.
        if (!optDraleRiaAppInfo.isPresent()) {
            DraleRiaLog.warn(TAG, sAppName + " not found in draleRia");
            DeviceAiEngine.getInstance().handlePostExecuteResult(2020, sAppName);
            return 4;
        }

        if (!ExternalFeatureProxy.getInstance().isSupportVoiceSearch(optDraleRiaAppInfo.get().getPackageName())) {
            DraleRiaLog.warn(TAG, sAppName + " not support voice search");
            DeviceAiEngine.getInstance().handlePostExecuteResult(2005, sAppName);
            return 4;
        }
        DraleRiaLog.info(TAG, "handleSpecifiedAppEvent sAppName: " + optDraleRiaAppInfo.get().getAppName()
            + ", package: " + optDraleRiaAppInfo.get().getPackageName());
        return handleVoiceSearchAction(mediaDataBundle, optDraleRiaAppInfo.get().getPackageName());
    }

    private static int handleVoiceSearchAction(Bundle mediaDataBundle, String packageName) {
        // String represents unique ID name
        String requestId = UUID.randomUUID().toString();
        IPlayFromSearchListener playFromSearchProxyListener = getPlayFromSearchProxyListener(mediaDataBundle,
                packageName);
        // The search runs asynchronously, so 4 is returned at once and the real outcome is posted
        // later by the listener.
        ExternalFeatureProxy.getInstance().handlePlayFromSearch(requestId, mediaDataBundle, packageName, playFromSearchProxyListener);
        return 4;
    }

    private static IPlayFromSearchListener getPlayFromSearchProxyListener(Bundle mediaDataBundle,
            String packageName) {
        // Every path posts exactly one result to DeviceAiEngine. Precise and fuzzy matches with a
        // voice listener post 2022 or 2023 with the JSON text, and all other cases post the mapped
        // code with empty text.
        return (resultCode, songName, artist, voiceCommandListener) -> {
            DraleRiaLog.info(TAG, "getPlayFromSearchProxyListener resultCode:" + resultCode);
            int result = 0;
            // The app name is resolved when the callback runs, so it uses the value sAppName holds
            // at that moment rather than at request time.
            String jsonStringResult = getJsonString(songName, artist,
                    ExternalFeatureProxy.getInstance().getRealMusicAppName(packageName, sAppName));
            switch (resultCode) {
                case PRECISE_MATCHING:
                    if (voiceCommandListener != null) {
                        // TTS completion is signalled only when isExactUserSay accepts the matched
                        // song, but the match result is posted either way.
                        if (isExactUserSay(mediaDataBundle, artist, songName)) {
                            voiceCommandListener.onTTSComplete();
                        }
                        DeviceAiEngine.getInstance().handlePostExecuteResult(2022, jsonStringResult);
                        return;
                    }
                    result = 2;
                    DraleRiaLog.info(TAG, "PRECISE_MATCHING, voiceCommand is null");
                    break;
                case NO_MATCHING:
                    result = 2019;
                    break;
                case FUZZY_MATCHING:
                    if (voiceCommandListener != null) {
                        if (isExactUserSay(mediaDataBundle, artist, songName)) {
                            voiceCommandListener.onTTSComplete();
                        }
                        DeviceAiEngine.getInstance().handlePostExecuteResult(2023, jsonStringResult);
                        return;
                    }
                    result = 2;
                    DraleRiaLog.info(TAG, "FUZZY_MATCHING, voiceCommand is null");
                    break;
                case NET_WORK_ERROR:
                    result = 2024;
                    break;
                case MEDIA_CLIENT_PRIVACY_ERROR_CODE:
                    // For the privacy code, a present listener gets a TTS completion and 2009 is
                    // posted. Without a listener, 2 is posted.
                    if (voiceCommandListener != null) {
                        result = 2009;
                        voiceCommandListener.onTTSComplete();
                    } else {
                        result = 2;
                        DraleRiaLog.info(TAG, "MEDIA_CLIENT_PRIVACY_ERROR_CODE, voiceCommand is null");
                    }
                    break;
                default:
                    result = 2003;
                    break;
            }
            DeviceAiEngine.getInstance().handlePostExecuteResult(result, "");
        };
    }

    private static int handleControllerNull(String commandStr) {
        if (MUSIC_CONTROL_COMMANDS.contains(commandStr)) {
            return 2001;
        }
        return 2007;
    }

    private static boolean isExactUserSay(Bundle mediaDataBundle, String artist, String songName) {
        // Without a changeVersion slot, any match counts as exact.
        String[] commandList = BundleUtils2.getStringArray(mediaDataBundle, "changeVersion");
        if (commandList == null || commandList.length == 0) {
            return true;
        }

        String[] artistList = BundleUtils2.getStringArray(mediaDataBundle, "artist");
        String[] songNameList = BundleUtils2.getStringArray(mediaDataBundle, "songName");
        // With a changeVersion slot, both the artist and song slots must exist and both result
        // names must be non-empty, otherwise the match is not exact.
        if (artistList == null || songNameList == null || TextUtils.isEmpty(artist) || TextUtils.isEmpty(songName)) {
            return false;
        }

        // Each result name must overlap some spoken value by substring in either direction.
        // Example: spoken song [Rain Day] and result Rain pass, because Rain Day contains Rain.
        return Arrays.stream(artistList).anyMatch(artistItem -> artistItem.contains(artist) || artist.contains(artistItem))
                && Arrays.stream(songNameList).anyMatch(songNameItem -> songNameItem.contains(songName) || songName.contains(songNameItem));
    }

    /**
     * Checks the package against the car media list, or against all mobile media apps when the
     * mode is PHONE_ALONE. An empty name returns false, and null entries in the list are skipped.
     */
    protected static boolean isMediaAppInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        List<BaseAppInfo> mediaApps = new ArrayList<>(0);
        if (ExternalFeatureProxy.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            mediaApps.addAll(ExternalFeatureProxy.getInstance().getCarMediaAppList());
        } else {
            mediaApps.addAll(ExternalFeatureProxy.getInstance().getAllMobileMediaAppInfo());
        }
        for (BaseAppInfo baseAppInfo: mediaApps) {
            if (baseAppInfo != null && pkgName.equals(baseAppInfo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the action with an empty Bundle. LIKE returns 2012, DISLIKE returns 2013, and any
     * other action returns 0.
     */
    private static int sendCustomAction(MediaController.TransportControls mediaControls, String action) {
        mediaControls.sendCustomAction(action, new Bundle());

        int result = 0;
        switch (action) {
            case "com.huawei.music.action.LIKE":
                result = 2012;
                break;
            case "com.huawei.music.action.DISLIKE":
                result = 2013;
                break;
            default:
                break;
        }
        return result;
    }

    private static int setPlayMode(MediaController.TransportControls mediaControls, int mode) {
        DraleRiaLog.info(TAG, "play mode is" + mode);
        Bundle bundle = new Bundle();
        // The mode travels under repeat_mode_key. The result then maps 2→2015, 3→2014, 1→2016 and
        // 0→2017, with any other mode giving 0.
        bundle.putInt("repeat_mode_key", mode);
        mediaControls.sendCustomAction("com.android.mediacenter.action.REPEAT_MODE", bundle);

        int result = 0;
        switch (mode) {
            case 2:
                result = 2015;
                break;
            case 3:
                result = 2014;
                break;
            case 1:
                result = 2016;
                break;
            case 0:
                result = 2017;
                break;
            default:
                break;
        }
        return result;
    }

    private static int useBackupMusicPlayIfNeeded(NlpBean nlpBean, Bundle mediaDataBundle) {
        // Backup audio app logic
        Optional<BaseAppInfo> optBackUpMusicApp = ExternalFeatureProxy.getInstance().getMediaAppInfoByType(1);
        if (!optBackUpMusicApp.isPresent()) {
            DraleRiaLog.warn(TAG, "backUp music app null");
            ExternalFeatureProxy.getInstance().handleTextRecognize(nlpBean.getTextCommand());
        } else {
            DraleRiaLog.info(TAG, "useBackupMusicPlayIfNeeded music appInfo name: "
                    + optBackUpMusicApp.get().getAppName());
            // If the backup app's name equals the hw_music string, the text command is recognized
            // directly, the same as when there is no backup app.
            if (TextUtils.equals(optBackUpMusicApp.get().getAppName(),
                    AppContext.getAppContext().getResources().getString(R.string.hw_music))) {
                ExternalFeatureProxy.getInstance().handleTextRecognize(nlpBean.getTextCommand());
                return 0;
            }
            // A voice-search-capable app outside the two excluded package constants gets a direct
            // search. Any other app falls back by setting sAppName to the hw_music string, so
            // handleSpecifiedAppEvent takes its text-recognize branch and returns 0.
            if (ExternalFeatureProxy.getInstance().isSupportVoiceSearch(optBackUpMusicApp.get().getPackageName())
                    && !TextUtils.equals(XIMALAYA_PACKAGE_NAME, optBackUpMusicApp.get().getPackageName())
                    && !TextUtils.equals(MIGU_PACKAGE_NAME, optBackUpMusicApp.get().getPackageName())) {
                DraleRiaLog.info(TAG, "useBackupMusicPlayIfNeeded " + optBackUpMusicApp.get().getAppName() +
                        " is support voice search");
                return handleVoiceSearchAction(mediaDataBundle, optBackUpMusicApp.get().getPackageName());
            } else {
                DraleRiaLog.info(TAG, "useBackupMusicPlayIfNeeded sAppName: " + sAppName);
                sAppName = AppContext.getAppContext().getResources().getString(R.string.hw_music);
                return handleSpecifiedAppEvent(nlpBean, mediaDataBundle);
            }
        }
        return 0;
    }

    private static int useBackupVoicePlayIfNeeded(Bundle mediaDataBundle) {
        // Backup audio app logic
        Optional<BaseAppInfo> optVoiceApp = ExternalFeatureProxy.getInstance().getMediaAppInfoByType(2);
        String voiceDefaultPkg = ExternalFeatureProxy.getInstance().getDefaultVoiceAppPkg();
        // The install check runs before the branch and is used whenever the default voice package
        // is needed as a fallback.
        boolean isInstallDefaultApp = isMediaAppInstalled(voiceDefaultPkg);
        DraleRiaLog.info(TAG, "useBackupVoicePlayIfNeeded default voice app installed ? " + isInstallDefaultApp);
        String findVoiceAppPkg;
        // With no backup app, or one without voice search or equal to the excluded package
        // constant, the default voice package is used if it is installed. Otherwise 2021 is posted
        // and 4 is returned.
        if (!optVoiceApp.isPresent()) {
            if (!isInstallDefaultApp) {
                DeviceAiEngine.getInstance().handlePostExecuteResult(2021);
                return 4;
            }
            DraleRiaLog.info(TAG, "useBackupVoicePlayIfNeeded backUp Voice app null, but voice app install");
            findVoiceAppPkg = voiceDefaultPkg;
        } else {
            findVoiceAppPkg = optVoiceApp.get().getPackageName();
            DraleRiaLog.info(TAG, "useBackupVoicePlayIfNeeded findVoiceAppPkg is " + findVoiceAppPkg);
            if (!ExternalFeatureProxy.getInstance().isSupportVoiceSearch(findVoiceAppPkg) ||
                    TextUtils.equals(XIMALAYA_PACKAGE_NAME, findVoiceAppPkg)) {
                DraleRiaLog.info(TAG, "useBackupVoicePlayIfNeeded not support voice search");
                if (!isInstallDefaultApp) {
                    DeviceAiEngine.getInstance().handlePostExecuteResult(2021);
                    return 4;
                }
                findVoiceAppPkg = voiceDefaultPkg;
            }
        }
        return handleVoiceSearchAction(mediaDataBundle, findVoiceAppPkg);
    }
}
