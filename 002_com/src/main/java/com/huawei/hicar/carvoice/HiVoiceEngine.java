/*
 * Runs the voice assistant as a single shared engine that brings the voice subsystem up and down,
 * turns assistant state changes into recognition actions, and plays the wake tone while muting
 * music. startVoiceEngine posts initVoiceEngine to the work thread, which initialises the
 * collaborators and registers almeDexStateListener. From then on, state callbacks drive
 * startRecognizeWithFocus, startRecognizeAndMute, cancelSolleDor or stopVoiceEngine. Before a
 * focused recognition starts, buildRecognizeContext gathers an ordered list of header payloads and
 * serialises it into the intent as "client_context". The muting helpers share resumeMusicTask on
 * the main handler, and manualWake is shared by the wake path, setManualWake and isVoiceActive.
 * releaseVoiceEngine undoes the start-up.
 */
package com.huawei.hicar.carvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.capability.CarVoiceCapability;
import com.huawei.hicar.carvoice.client.VoicePrefs;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.client.tts.TtsPlayer;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.focus.AudioFocusManager;
import com.huawei.hicar.carvoice.hotword.HotWordManager;
import com.huawei.hicar.carvoice.intent.EventParser;
import com.huawei.hicar.carvoice.intent.common.ClientContextHelper;
import com.huawei.draleria.voicemodule.intent.common.payload.NavigationAppInfoPayload;
import com.huawei.hicar.almedex.intent.navigation.NavigationApplicationHelper;
import com.huawei.hicar.carvoice.intent.task.VoiceTaskManager;
import com.huawei.hicar.carvoice.ui.floatwindow.FloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.carvoice.ui.floatwindow.MusicFloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.NavigationFloatWindowManager;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.hicar.common.CollectionUtils;
import com.huawei.hicar.common.IntentExtras;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.PackageUtils;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.HandlerHolder;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.CardManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.voice.PhoneVoiceManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;
import com.huawei.hicar.mobile.modemanage.inf.IModeSwitchCallbacks;
import com.huawei.hicar.mobile.modemanage.inf.IModeSwitchListener;
import com.huawei.voiceball.core.VoiceBallManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class HiVoiceEngine implements IModeSwitchListener {
    /**
     * Delay in milliseconds before resumeMusicTask runs. Each new mute removes any pending task
     * and posts it again, so three wakes 400 ms apart lead to a single check, one second after the
     * last wake.
     */
    private static final int DEBOUNCE_TIME = 1000;

    private static final String TAG = "HiVoiceEngine ";

    /**
     * Set true on the work thread by initVoiceEngine and false by releaseVoiceEngine. Being
     * volatile, the write is visible to readers on other threads.
     */
    volatile boolean voiceEngineStarted = false;

    /**
     * Created lazily in getInstance under the class lock. The private constructor keeps this as
     * the only instance.
     */
    private static HiVoiceEngine instance;

    /**
     * Plays the wake tone in the branch of playWakeSound that is neither phone-alone mode nor a
     * connected device of type "3". It stays null if MediaPlayer.create fails, and playMedia then
     * skips it.
     */
    private MediaPlayer toneMediaPlayer;

    /**
     * Plays the same raw resource in phone-alone mode. It is built and prepared on the work thread
     * with the legacy stream type set below.
     */
    private MediaPlayer soundMediaPlayer;

    /**
     * Runs DEBOUNCE_TIME after a mute on the main handler. If the assistant state is still
     * non-zero but the music stream has become unmuted in the meantime, it forces the mute on
     * again. It does nothing once the state is back to 0.
     */
    private Runnable resumeMusicTask = () -> {
        int state = AssistantManger.getInstance().getVoiceState();
        boolean isMute = AudioFocusManager.getInstance().isMusicStreamMute();
        DraleRiaLog.info(TAG, "voice state is " + state + " is music stream mute ? " + isMute);
        if (state != 0 && !isMute) {
            AudioFocusManager.getInstance().forceMuteMusicStream();
        }
    };

    /**
     * Maps assistant states to actions: 1 starts recognition after requesting audio focus, 2
     * starts recognition and mutes music, 3 cancels recognition, and 0 stops the engine and clears
     * the mask. Any other value is ignored. It is registered in initVoiceEngine and removed in
     * releaseMediaPlayers.
     */
    private AssistantManger.AlmeDexStateListener almeDexStateListener = (state, wakeType, intent) -> {
        DraleRiaLog.debug(() -> "HiVoiceEngine  onNewAnimationArrived ,state = " + state);
        switch (state) {
            case 1:
                startRecognizeWithFocus(wakeType, intent);
                break;
            case 2:
                startRecognizeAndMute(wakeType, intent);
                break;
            case 3:
                cancelSolleDor();
                break;
            case 0:
                stopVoiceEngine(true);
                break;
            default:
                break;
        }
    };

    /**
     * Created once and bound to this engine. getModeSwitchCallbacks returns this same object on
     * every call.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new VoiceModeSwitchCallbacks(this);

    /**
     * Written by startRecognizeWithWakeType and setManualWake, and cleared in releaseMediaPlayers.
     * isVoiceActive reports true while it is set.
     */
    private volatile boolean manualWake = false;

    private HiVoiceEngine() {
    }

    /**
     * Wake types passed through startRecognizeWithWakeType. Only TEXT_INPUT changes behaviour
     * there: it skips the wake sound.
     */
    public @interface WakeType {
        /**
         * 语音数字助理唤醒
         */
        String VOICE = "voice";

        /**
         * 焦点是语音，点击fab唤醒
         */
        String SURFACE_CLICK = "surfaceClick";

        /**
         * 按键焦点时，键盘输入唤醒
         */
        String TEXT_INPUT = "textInput";

        /**
         * 物理按键唤醒
         */
        String BUTTON_PRESS = "buttonPress";
    }

    /**
     * Always returns the application context, whatever the mode. getCurrentContext instead prefers
     * the car display context outside phone-alone mode.
     */
    public Context getContext() {
        return CarApplication.getInstance();
    }

    /**
     * Builds two players from the same raw resource on different threads. The tone player is
     * created on the main handler by MediaPlayer.create, which also prepares it. Its completion
     * and error listeners both clear the tone-playing flag and mute music, so a failed tone ends
     * in the same state as a finished one. The error listener returns true to mark the error
     * handled, so the completion listener is not also called.
     */
    @SuppressLint("WrongConstant")
    private void initMediaPlayers() {
        HandlerHolder.getInstance().getHandler().post(() -> {
            try {
                toneMediaPlayer = MediaPlayer.create(getContext(), R.raw.ding);
                if (toneMediaPlayer == null) {
                    return;
                }
                AudioAttributes mediaAttributes = new AudioAttributes.Builder()
                        .setUsage(17)
                        .build();
                toneMediaPlayer.setAudioAttributes(mediaAttributes);
                toneMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                    AudioFocusManager.getInstance().setTonePlaying(false);
                    AudioFocusManager.getInstance().muteMusicStream();
                });
                toneMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    DraleRiaLog.error(TAG, "MediaPlayer play error");
                    AudioFocusManager.getInstance().setTonePlaying(false);
                    AudioFocusManager.getInstance().muteMusicStream();
                    return true;
                });
            } catch (IllegalStateException | Resources.NotFoundException e) {
                DraleRiaLog.warn(TAG, "MediaPlayer create error");
            }
        });

        // Posted to the work thread so that the synchronous prepare below does not block the main
        // thread.
        HandlerHolder.getInstance().runOnWorkThread(() -> {
            soundMediaPlayer = new MediaPlayer();
            // The descriptor may be closed once setDataSource returns, so try-with-resources
            // closes it after prepare. Offset and length are needed because the raw resource sits
            // inside the package file rather than in its own file.
            try (AssetFileDescriptor resourceId =
                    CarApplication.getInstance().getResources().openRawResourceFd(R.raw.ding)) {
                soundMediaPlayer.reset();
                soundMediaPlayer.setDataSource(resourceId.getFileDescriptor(), resourceId.getStartOffset(),
                        resourceId.getLength());
                // legacy stream type 9 is the hidden TTS stream
                AudioAttributes mediaAttributes =
                        new AudioAttributes.Builder()
                                .setLegacyStreamType(9).build();
                soundMediaPlayer.setAudioAttributes(mediaAttributes);
                soundMediaPlayer.prepare();
            } catch (IOException e) {
                DraleRiaLog.error(TAG, "play sound io exception");
            }
        });
    }

    /**
     * Runs on the work thread and sets the started flag before anything else. The state listener
     * is registered here, so state callbacks reach this engine only after start-up. The media
     * players are created asynchronously, so a wake that arrives right after start-up may find
     * them null; playMedia then plays nothing.
     */
    private void initVoiceEngine() {
        DraleRiaLog.debug(() -> "HiVoiceEngine  initVoiceEngine");
        voiceEngineStarted = true;
        VoiceBallManager.init(CarApplication.getInstance());
        VoiceClient.getInstance().initClient();
        VoiceTaskManager.getInstance().init();
        EventParser.getInstance().init();
        VoiceTtsManager.getInstance().init();
        AssistantManger.getInstance().addAlmeDexStateListener(almeDexStateListener);
        AudioFocusManager.getInstance().init();
        AudioFocusManager.getInstance().registerReceiver();
        VoicePrefs.getInstance().init();
        FloatWindowManager.getInstance().init();
        PhoneVoiceManager.getInstance().init();
        initMediaPlayers();
        com.huawei.hicar.carvoice.intent.VoiceIntentManager.getInstance().init();
    }


    /**
     * Returns true when there is no connected device info, or when its DEVICE_TYPE value is
     * anything other than "3". A missing device is therefore treated the same as a device of
     * another type.
     */
    private boolean isNotCarDevice() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getConnectedDeviceInfo();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null.");
            return true;
        }
        return !"3".equals(deviceInfo.getValue("DEVICE_TYPE"));
    }

    /**
     * Picks one of three wake feedbacks. Phone-alone mode plays soundMediaPlayer. A connected
     * device of type "3" plays no local sound; music is muted and a re-check is scheduled instead.
     * Any other case marks the tone as playing, updates the stream volume and plays
     * toneMediaPlayer, whose listeners later clear the flag and mute music.
     */
    private void playWakeSound() {
        if (ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            playMedia(soundMediaPlayer);
        } else if (!isNotCarDevice()) {
            AudioFocusManager.getInstance().muteMusicStream();
            HandlerHolder.getInstance().getHandler().removeCallbacks(resumeMusicTask);
            HandlerHolder.getInstance().getHandler().postDelayed(resumeMusicTask, DEBOUNCE_TIME);
        } else {
            AudioFocusManager.getInstance().setTonePlaying(true);
            AudioFocusManager.getInstance().updateStreamVolume();
            playMedia(toneMediaPlayer);
        }
    }

    /**
     * Cancels the ongoing recognition, then mutes music through the debounced path.
     */
    private void cancelSolleDor() {
        VoiceClient.getInstance().cancelRecognize();
        muteMusicAndResume();
    }

    /**
     * getInstance
     *
     * @return VoiceEngine
     */
    public static synchronized HiVoiceEngine getInstance() {
        // Synchronised on the class, so two threads calling this at the same time for the first
        // time still create a single instance.
        if (instance == null) {
            instance = new HiVoiceEngine();
        }
        return instance;
    }

    /**
     * Phone-alone mode checks the packages listed in a resource array; other modes ask
     * CarDefaultAppManager.
     */
    private List<NavigationAppInfoPayload> getNavigationApps() {
        ModeName realMode = ModeManager.getInstance().getCurrentModeName();
        boolean isPhoneMode = realMode == ModeName.PHONE_ALONE;
        if (!isPhoneMode) {
            return getDefaultNavigationApps();
        } else {
            return getNavigationAppsFromPhone();
        }
    }

    /**
     * Releases the players but keeps the field references until initMediaPlayers assigns new ones
     * on the next start. It also clears manualWake and unregisters the state listener, so no state
     * callbacks arrive after a release.
     */
    private void releaseMediaPlayers() {
        if (toneMediaPlayer != null) {
            toneMediaPlayer.release();
        }
        if (soundMediaPlayer != null) {
            soundMediaPlayer.release();
        }
        manualWake = false;
        AssistantManger.getInstance().removeAlmeDexStateListener(almeDexStateListener);
    }

    /**
     * Returns early when music is already muted, so no re-check is posted in that case. The
     * delayed re-check is scheduled only for a connected device of type "3"; in other cases the
     * mute is applied once.
     */
    private void muteMusicAndResume() {
        boolean isMute = AudioFocusManager.getInstance().isMusicStreamMute();
        if (isMute) {
            DraleRiaLog.info(TAG, "Music stream already mute");
            return;
        }
        AudioFocusManager.getInstance().muteMusicStream();
        if (!isNotCarDevice()) {
            HandlerHolder.getInstance().getHandler().removeCallbacks(resumeMusicTask);
            HandlerHolder.getInstance().getHandler().postDelayed(resumeMusicTask, DEBOUNCE_TIME);
        }
    }

    /**
     * The result is always present. With no navigation apps the payload still carries "items" as
     * an empty array, so the key is never missing from the context.
     */
    private Optional<HeaderPayload> buildAppContextPayload() {
        List<NavigationAppInfoPayload> payloads = getNavigationApps();
        JsonObject jsonObject = new JsonObject();
        if (!payloads.isEmpty()) {
            jsonObject.add("items", GsonUtils.toJsonElement(payloads));
        } else {
            jsonObject.add("items", new JsonArray());
        }
        HeaderPayload payload = new HeaderPayload();
        payload.getPayload().setJsonObject(jsonObject);
        payload.setHeader(new Header("Application", "Navigation"));
        return Optional.ofNullable(payload);
    }

    /**
     * Added by buildRecognizeContext only when the phone is both in a call and the call is
     * incoming.
     */
    private HeaderPayload buildCallStatusPayload() {
        HeaderPayload payload = new HeaderPayload();
        payload.setHeader(new Header("ClientContext", "System"));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("callStatus", "callIn");
        payload.getPayload().setJsonObject(jsonObject);
        return payload;
    }

    /**
     * Builds one payload per car navigation app that has a non-empty package name. If no default
     * app is set, defaultApp stays null and every isDefault is false. Lock start is always false
     * in this path, and whether an app is running comes from CardManager.
     */
    private List<NavigationAppInfoPayload> getDefaultNavigationApps() {
        List<NavigationAppInfoPayload> payloads = new ArrayList<>(3);
        List<AppInfo> navigationAppInfos = CarDefaultAppManager.getInstance().getNavigationApps();
        if (navigationAppInfos.isEmpty()) {
            return payloads;
        }
        Optional<String> currentDefaultNavigationApp = getDefaultPackageName();
        String defaultApp = null;
        if (currentDefaultNavigationApp.isPresent()) {
            defaultApp = currentDefaultNavigationApp.get();
        }
        for (AppInfo appinfo : navigationAppInfos) {
            if (TextUtils.isEmpty(appinfo.getPackageName())) {
                continue;
            }
            NavigationAppInfoPayload navigationAppInfoPayload = new NavigationAppInfoPayload();
            navigationAppInfoPayload.setPackageName(appinfo.getPackageName());
            navigationAppInfoPayload.setIsDefault(appinfo.getPackageName().equals(defaultApp));
            navigationAppInfoPayload.setIsRunning(CardManager.getInstance().isAppRunning(appinfo.getPackageName()));

            try {
                // Removes the dots from the version name and parses the rest as a number: "10.2.3"
                // becomes 1023. A name such as "10.2.3-beta" does not parse, so the fixed fallback
                // is used instead.
                navigationAppInfoPayload.setVersion(Long.parseLong(appinfo.getVersionName().replaceAll("\\.", "")));
            } catch (NumberFormatException e) {
                navigationAppInfoPayload.setVersion(10000100L);
            }
            navigationAppInfoPayload.setSupportLockStart(false);
            payloads.add(navigationAppInfoPayload);
        }

        return payloads;
    }

    /**
     * Used only when addPrilaviaToContext finds no payload under ("ClientContext", "System"). It
     * carries just the isPrilaviaEnable flag.
     */
    private HeaderPayload buildPrilaviaPayload() {
        HeaderPayload payload = new HeaderPayload();
        payload.setHeader(new Header("System", "ClientContext"));
        payload.getPayload().getJsonObject().
                add("isPrilaviaEnable", new JsonPrimitive(CarVoiceCapability.isPrilaviaEnable()));
        return payload;
    }

    /**
     * Reads candidate package names from a resource array and keeps only those installed on the
     * phone. Every kept entry is marked as running, because in this mode no running state is
     * looked up.
     */
    private List<NavigationAppInfoPayload> getNavigationAppsFromPhone() {
        Context context = CarApplication.getInstance();
        String[] navigationAppsArray = context.getResources().getStringArray(R.array.navigation_apps);
        List<String> navigationAppNames = Arrays.asList(navigationAppsArray);
        List<NavigationAppInfoPayload> navigationAppInfos = new ArrayList<>(10);
        for (String navigationAppInfo : navigationAppNames) {
            Optional<NavigationAppInfoPayload> optInfo = buildNavigationAppInfo(context, navigationAppInfo);
            optInfo.ifPresent(info -> {
                info.setIsRunning(true);
                navigationAppInfos.add(info);
            });
        }
        return navigationAppInfos;
    }

    public Context getCurrentContext() {
        ModeName realMode = ModeManager.getInstance().getCurrentModeName();
        DraleRiaLog.info(TAG, "current mode name is " + realMode);
        if (realMode == ModeName.PHONE_ALONE) {
            return CarApplication.getInstance();
        }
        // Outside phone-alone mode, it falls back to the application context when no car display
        // context is available.
        return (Context) CarDisplayUtil.getCarDisplayContext().orElseGet(CarApplication::getInstance);
    }

    public RecognizeContext buildRecognizeContext() {
        RecognizeContext context = new RecognizeContext();
        // Payload order: navigation apps, then default and playing apps, then client context, then
        // call status, then Prilavia and hot words. addPrilaviaToContext relies on the
        // ClientContext/System payload added by addDefaultAppsContext before it.
        buildAppContextPayload().ifPresent(payload -> context.getContexts().add(payload));
        addDefaultAppsContext(context);
        ClientContextHelper.getClientContextPayload().ifPresent(payload -> context.getContexts().add(payload));
        // Both conditions must hold. Being in a call that is not incoming adds no call-status
        // payload.
        if (CarVoiceCapability.isInCall() && CarVoiceCapability.isCallIncoming()) {
            context.getContexts().add(buildCallStatusPayload());
        }
        if (CarVoiceCapability.isPrilaviaSupported()) {
            addPrilaviaToContext(context);
        }
        // Hot words are appended last, and only when HotWordManager has a payload to give.
        final Optional<HeaderPayload> hotWords = HotWordManager.getInstance().getHotWordsPayload();
        if (hotWords.isPresent()) {
            DraleRiaLog.info(TAG, "update hotwords");
            context.getContexts().add(hotWords.get());
        }
        return context;
    }

    void refreshFloatWindow() {
        FloatWindowManager.getInstance().refresh();
    }

    /**
     * 在工作线程中初始化语音引擎，设置监听
     */
    public void startVoiceEngine() {
        // Returns at once; voiceEngineStarted turns true only when the work thread runs
        // initVoiceEngine.
        HandlerHolder.getInstance().runOnWorkThread(this::initVoiceEngine);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        // Each call first runs prepareModeSwitch on the phone voice manager, then returns the
        // shared callbacks object.
        PhoneVoiceManager.getInstance().prepareModeSwitch();
        return modeSwitchCallbacks;
    }

    /**
     * Query whether the voice service is active.
     *
     * @return true if the service is active; false the service is inactive.
     */
    public boolean isVoiceActive() {
        // True if any one of these holds: the manual-wake flag is set, the music or navigation
        // float window is showing, or a call is in progress.
        return manualWake || MusicFloatWindowManager.getInstance().isShowing()
                || NavigationFloatWindowManager.getInstance().isShowing()
                || CarVoiceCapability.isInCall();
    }

    /**
     * 释放所有view
     */
    void releaseAlmeDexViews() {
        DraleRiaLog.debug(() -> "HiVoiceEngine  releaseAlmeDexViews");
        // Sets the assistant state to 0 before the views are removed. After that, resumeMusicTask
        // no longer forces a mute.
        AssistantManger.getInstance().setVoiceState(0);
        FloatWindowManager.getInstance().removeAllViews();
        NavigationFloatWindowManager.getInstance().removeViews();
        NavigationFloatWindowManager.destroyInstance();
        MusicFloatWindowManager.getInstance().removeViews();
        MusicFloatWindowManager.destroyInstance();
        VoiceMaskManager.destroyInstance();
        com.huawei.hicar.mdmp.ui.view.ViewReleaseHelper.releaseViews();
    }

    /**
     * 释放引擎
     */
    public void releaseVoiceEngine() {
        DraleRiaLog.debug(() -> "HiVoiceEngine  releaseVoiceEngine");
        // Removes the pending re-check first, so it cannot mute music again after audio focus has
        // been released.
        HandlerHolder.getInstance().getHandler().removeCallbacks(resumeMusicTask);
        AudioFocusManager.getInstance().release();
        voiceEngineStarted = false;
        VoicePrefs.getInstance().release();
        EventParser.getInstance().release();
        VoiceTtsManager.getInstance().release();
        VoiceClient.getInstance().releaseClient();
        TtsPlayer.getInstance().release();
        FloatWindowManager.getInstance().release();
        PhoneVoiceManager.getInstance().release();
        releaseMediaPlayers();
        com.huawei.hicar.carvoice.intent.VoiceIntentManager.getInstance().release();
        // Finishes by clearing the tone-playing flag and updating the stream volume, the reverse
        // of the tone branch in playWakeSound.
        AudioFocusManager.getInstance().setTonePlaying(false);
        AudioFocusManager.getInstance().updateStreamVolume();
    }

    /**
     * Fills a single ("ClientContext", "System") payload with the "playerApp" and
     * "defaultMusicApp" entries. The payload is added even when both are absent.
     * addPrilaviaToContext later looks this payload up and adds its flag to it.
     */
    private void addDefaultAppsContext(RecognizeContext context) {
        HeaderPayload payload = new HeaderPayload();
        payload.setHeader(new Header("ClientContext", "System"));
        com.huawei.hicar.externalapps.media.controller.MediaControllerHelper.getPlayingController()
                .ifPresent(controller -> addPlayingAppContext(controller.getPackageName(), payload));

        Optional<AppInfo> musicOptional;
        if (ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            musicOptional = PackageUtils.getAppInfo(CollectionUtils.getDefaultMusicPackageName());
        } else {
            musicOptional = CarDefaultAppManager.getInstance().getAppInfo(CollectionUtils.getDefaultMusicPackageName());
        }
        if (musicOptional.isPresent() && !TextUtils.isEmpty(musicOptional.get().getPackageName())) {
            addAppInfo("defaultMusicApp", musicOptional.get().getPackageName(), payload, musicOptional.get());
        }
        context.getContexts().add(payload);
    }

    /**
     * Plays the wake sound for every wake type except TEXT_INPUT. manualWake becomes true when
     * "isNew" is false or absent, or when "IS_FROM_CHIP_CLICK" is true. For example, isNew=true
     * with no chip flag gives false, and isNew=true with the chip flag gives true.
     */
    private void startRecognizeWithWakeType(@WakeType String wakeType, Intent intent) {
        boolean isFromChipClick;
        switch (wakeType) {
            case WakeType.TEXT_INPUT:
                break;
            default:
                playWakeSound();
                break;
        }
        isFromChipClick = !IntentExtras.getBooleanExtra(intent, "isNew", false)
                || IntentExtras.getBooleanExtra(intent, "IS_FROM_CHIP_CLICK", false);
        manualWake = isFromChipClick;
        VoiceClient.getInstance().startRecognize(intent);
    }

    /**
     * Audio focus is abandoned 300 ms later on the main handler, after the rest of this teardown
     * has run. clearMask has an effect only outside phone-alone mode. In phone-alone mode the
     * phone voice view is hidden and its state is reset instead.
     */
    private void deactivateVoice(boolean clearMask) {
        DraleRiaLog.debug(() -> "HiVoiceEngine  deactivate Voice");
        HandlerHolder.getInstance().getHandler().postDelayed(
                () -> AudioFocusManager.getInstance().abandonAudioFocus(), 300);
        EventParser.getInstance().reset();
        VoiceClient.getInstance().cancelRecognize();
        if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            NavigationFloatWindowManager.getInstance().hide();
            MusicFloatWindowManager.getInstance().hide();
            if (clearMask) {
                VoiceMaskManager.getInstance().hideMask();
            }
        } else {
            PhoneVoiceManager.getInstance().hideVoiceView();
            PhoneVoiceManager.getInstance().resetVoiceState();
        }
        if (TtsPlayer.getInstance().isPlaying()) {
            TtsPlayer.getInstance().stop();
        }
        VoiceTtsManager.getInstance().stopSpeak();
        NavigationApplicationHelper.reset();
    }

    /**
     * Unlike startRecognizeWithFocus, this path requests no audio focus and adds no client context
     * to the intent.
     */
    private void startRecognizeAndMute(@WakeType String wakeType, Intent intent) {
        startRecognizeWithWakeType(wakeType, intent);
        muteMusicAndResume();
    }

    /**
     * Adds the flag to the existing ("ClientContext", "System") payload when there is one.
     * Otherwise it appends a separate payload built by buildPrilaviaPayload.
     */
    private void addPrilaviaToContext(RecognizeContext context) {
        HeaderPayload payload = context.getContextsPayload("ClientContext", "System");
        if (payload != null) {
            payload.getPayload().getJsonObject().
                    add("isPrilaviaEnable", new JsonPrimitive(CarVoiceCapability.isPrilaviaEnable()));
        } else {
            context.getContexts().add(this.buildPrilaviaPayload());
        }
    }

    /**
     * Clears the tone flag and unmutes music before deactivating. Voice tasks and the intent
     * manager state are then reset. The state listener calls this with true when the state becomes
     * 0.
     */
    public void stopVoiceEngine(boolean clearMask) {
        AudioFocusManager.getInstance().setTonePlaying(false);
        AudioFocusManager.getInstance().unmuteMusicStream();
        deactivateVoice(clearMask);
        VoiceTaskManager.getInstance().clearTasks();
        com.huawei.hicar.carvoice.intent.VoiceIntentManager.getInstance().reset();
    }

    /**
     * An empty package name adds nothing. In phone-alone mode, only launchable apps are looked up.
     * In other modes, the car app list is tried first and the installed-package lookup is the
     * fallback. The entry is stored under "playerApp".
     */
    private void addPlayingAppContext(String musicPackage, HeaderPayload payload) {
        DraleRiaLog.debug(() -> "HiVoiceEngine playing app is" + musicPackage);
        if (TextUtils.isEmpty(musicPackage)) {
            return;
        }
        Optional<AppInfo> musicOptional;
        if (ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            musicOptional = PackageUtils.getLaunchableAppInfo(musicPackage);
        } else {
            musicOptional = CarDefaultAppManager.getInstance().getAppInfo(musicPackage);
            if (!musicOptional.isPresent()) {
                musicOptional = PackageUtils.getAppInfo(musicPackage);
            }
        }

        musicOptional.ifPresent(
                appInfo -> addAppInfo("playerApp", musicPackage, payload, appInfo));
    }

    /**
     * When the player is already playing, seeking to 0 restarts the sound instead of calling start
     * again. An IllegalStateException, such as from a released or unprepared player, is logged and
     * swallowed.
     */
    private void playMedia(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                DraleRiaLog.info(TAG, "media player is playing");
                player.seekTo(0);
            } else {
                player.start();
            }
        } catch (IllegalStateException exception) {
            DraleRiaLog.error(TAG, "MediaPlayer start error");
        }
    }

    /**
     * 获取默认导航app包名
     */
    public Optional<String> getDefaultPackageName() {
        // Returns empty when there is no default navigation app or its package name is empty.
        AppInfo defaultAppInfo = CarDefaultAppManager.getInstance().getDefaultNavigationApp();
        if (defaultAppInfo == null || TextUtils.isEmpty(defaultAppInfo.getPackageName())) {
            return Optional.empty();
        }
        return Optional.ofNullable(defaultAppInfo.getPackageName());
    }

    /**
     * A missing name or version is written as an empty string, so both fields are always strings.
     * Adding under an existing key replaces the earlier object.
     */
    private void addAppInfo(String key, String packageName,
        HeaderPayload payload, AppInfo appInfo) {
        JsonObject appObject = new JsonObject();
        appObject.addProperty("name", !TextUtils.isEmpty(appInfo.getmName()) ? appInfo.getmName() : "");
        appObject.addProperty("packageName", packageName);
        appObject.addProperty("version", !TextUtils.isEmpty(appInfo.getVersionName()) ? appInfo.getVersionName() : "");
        payload.getPayload().getJsonObject().add(key, appObject);
    }

    /**
     * If audio focus is refused, the assistant state goes back to 0 and recognition does not
     * start. The serialised context is attached only when an intent is supplied, but recognition
     * still starts without one.
     */
    private void startRecognizeWithFocus(final String wakeType, final Intent intent) {
        if (VoiceClient.getInstance().requestAudioFocus()) {
            if (intent != null) {
                intent.putExtra("client_context", GsonUtils.toJson(buildRecognizeContext()));
            }
            startRecognizeWithWakeType(wakeType, intent);
        } else {
            DraleRiaLog.warn(TAG, "Request audio focus failed.");
            AssistantManger.getInstance().setVoiceState(0);
        }
    }

    /**
     * A package that is not installed yields empty, and the caller skips it. Version parsing
     * follows the same dot-removal rule and fallback as getDefaultNavigationApps. isRunning is
     * left for the caller to set.
     */
    private Optional<NavigationAppInfoPayload> buildNavigationAppInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        if (packageInfo != null) {
            NavigationAppInfoPayload navigationAppInfoPayload = new NavigationAppInfoPayload();
            navigationAppInfoPayload.setPackageName(packageName);
            navigationAppInfoPayload.setIsDefault(false);
            try {
                navigationAppInfoPayload.setVersion(Long.parseLong(packageInfo.versionName.replaceAll("\\.", "")));
            } catch (NumberFormatException e) {
                navigationAppInfoPayload.setVersion(10000100L);
            }
            navigationAppInfoPayload.setSupportLockStart(CollectionUtils.isSupportLockStart(packageName));
            return Optional.of(navigationAppInfoPayload);
        }
        return Optional.empty();
    }

    /**
     * Whether the app supports voice search.
     *
     * @param packageName package name of the app
     * @return true if the app supports voice search
     */
    public boolean isVoiceSearchSupported(String packageName) {
        // The lookup source depends on the mode. An app that is not found counts as not supporting
        // voice search.
        Optional<AppInfo> musicOptional;
        if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            musicOptional = CarDefaultAppManager.getInstance().getAppInfo(packageName);
        } else {
            musicOptional = PackageUtils.getAppInfo(packageName);
        }
        return musicOptional.map(AppInfo::isSupportVoiceSearch).orElse(false);
    }

    /**
     * 设置是否手动唤醒
     */
    public void setManualWake(boolean isManualWake) {
        // Overrides the value that startRecognizeWithWakeType derived from the intent extras.
        // isVoiceActive reads this flag.
        this.manualWake = isManualWake;
    }
}
