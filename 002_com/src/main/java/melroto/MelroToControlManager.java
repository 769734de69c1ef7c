/*
 * Lets the user control what is on screen by voice. `register` connects to the voice control
 * service, records the display and loads move-action hotwords. Visible screen info is fetched on a
 * background handler and turned by `buildHotwordsPayload` into a hotword list for the recognizer.
 * When a partial result carries the finish flag, `handlePartialResult` filters the recognized text
 * and matches it to a visible intent. It then plays a short prompt and runs the intent when the
 * prompt completes. `isAvailable` gates the public entry points, and nothing is executed until
 * `register` has created the media player.
 */
package melroto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Display;

import app.assistant.AssistantManager;
import app.thread.TaskExecutor;
import app.util3.BroadcastWrapperUtil;
import app.util3.CarDisplayWrapperUtils;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.VoiceCommonUtil;
import app.voicelist.FloatWindowManager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.voice.cs.VoiceControlManager;
import com.huawei.voice.cs.bean.VisibleInfoBean;
import com.huawei.voice.cs.bean.VisibleInfoResultBean;
import com.huawei.voice.cs.bean.VisibleOperateResultBean;

import app.feature.FeatureManager;

import draleria.voice.bridge.VoiceReportHelper;

import voice.assistant.VoiceThreadPoolManager;
import voice.dealstatus.VoiceDealStatusManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class MelroToControlManager {
    // The feature is only offered on devices with the CN locale region
    private static final boolean isChinaRegion = "CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));
    /**
     * Created lazily by `getInstance` under the class lock and never reset, so the permission
     * check in the constructor runs once per process.
     */
    private static MelroToControlManager instance;
    /**
     * Read once at construction; when set, the fetched visible info and each match result are also
     * written to the log.
     */
    private boolean debugEnabled = SystemPropertiesEx.getBoolean("draleria.config.app.melroto_debug", false);
    /**
     * Cleared on speech start and record start, then overwritten by every partial result;
     * `shouldMatchMelroTo` reads it when the finish flag arrives.
     */
    private String recognizedText;
    /**
     * JSON text from the latest fetch, or "" when the fetch failed; it is written on the
     * background handler and parsed by `buildHotwordsPayload`.
     */
    private String visibleInfo;
    /**
     * Fixed at construction, so permissions granted later are not seen by `isAvailable`.
     */
    private boolean hasPermission;
    /**
     * Filled from a string-array resource in `register` and cleared in `release`; these words
     * always come first in the uploaded hotword list.
     */
    private List<String> moveActionHotwords = new ArrayList(10);
    private MediaPlayer mediaPlayer;
    /**
     * Names kept by callers through `addVisibleNames` and `removeVisibleNames`; after a prompt,
     * recognition is not resumed when the executed intent's name is in this set.
     */
    private HashSet<String> visibleNames = new HashSet(0);
    /**
     * Checked only by `fetchVisibleInfoIfIdle`; while true, speech start does not trigger a new
     * fetch.
     */
    private AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * Registered in `register` and unregistered in `release`; only speech start and partial
     * results do any work.
     */
    private VoiceRecognizeListener recognizeListener = new VoiceRecognizeListener() {
        public void onSpeechStart() {
            DraleRiaLog.info("MelroToControlManager ", "onSpeechStart");
            MelroToControlManager.this.recognizedText = "";
            FloatWindowManager.getInstance().clearChipsSafely();
            if (FeatureManager.getInstance().isContinueSpeech()) {
                // Under continuous speech the screen may have changed since the last turn, so
                // visible info is fetched again off the recognizer's thread.
                TaskExecutor.getInstance().getBackgroundHandler().post(() -> MelroToControlManager.this.fetchVisibleInfoIfIdle());
            }
        }

        public void startRecord() {
            DraleRiaLog.info("MelroToControlManager ", "onRecordStart.");
            MelroToControlManager.this.recognizedText = "";
        }

        public void stopRecord() {
            DraleRiaLog.info("MelroToControlManager ", "stopRecord.");
        }

        public void onVolumeGet(int volume) {
        }

        private void handlePartial(VoiceKitMessage voiceKitMessage) {
            MelroToControlManager.this.handlePartialResult(voiceKitMessage);
        }

        public void onResult(VoiceKitMessage voiceResponse) {
            DraleRiaLog.info("MelroToControlManager ", "onResult");
        }

        public void onError(int error, String errorMsg) {
            DraleRiaLog.warn("MelroToControlManager ", "onError: error = " + error + ", errorMsg = " + errorMsg);
        }

        public void onPartialResult(VoiceKitMessage voiceResponse) {
            // Hops to the callback handler, the same handler that `initMediaPlayer` is posted to,
            // so matching and player creation run in order on one thread.
            VoiceThreadPoolManager.getInstance().getCallbackHandler().post(() -> handlePartial(voiceResponse));
        }
    };

    private MelroToControlManager() {
        this.hasPermission = this.checkPermissions();
    }

    /**
     * Stops a prompt that is playing, e.g. when the voice assistant starts; the player stays prepared for the
     * next prompt.
     */
    public void stop() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            // Rewinds so the next `start` in `startPlayback` plays the prompt from the beginning.
            this.mediaPlayer.seekTo(0);
            // Clears the flag that `startPlayback` set before starting the prompt.
            AudioFocusManager.getInstance().setPlayingSound(false);
        }
    }

    /**
     * Does nothing when unavailable. Otherwise the player is nulled, which makes `startPlayback` a
     * no-op until `register` runs again. `visibleNames` and `visibleInfo` are kept.
     */
    public void release() {
        if (this.isAvailable()) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            this.moveActionHotwords.clear();
            VoiceControlManager.unregister();
            VoiceControlManager.releaseSession();
            VoiceClientProxy.getInstance().unregisterRecognizeListener(this.recognizeListener);
        }
    }

    /**
     * A null or empty list is ignored, as are names not in the set.
     */
    public void removeVisibleNames(ArrayList<String> removeNames) {
        if (!CommonWrapperUtil.isListEmpty(removeNames)) {
            for (String name : removeNames) {
                this.visibleNames.remove(name);
            }
        }
    }

    /**
     * A null or empty list is ignored; because this is a set, duplicates collapse.
     */
    public void addVisibleNames(ArrayList<String> addNames) {
        if (!CommonWrapperUtil.isListEmpty(addNames)) {
            this.visibleNames.addAll(addNames);
        }
    }

    /**
     * Skipped in phone-alone mode. Because the fetch is posted, `visibleInfo` can still hold the
     * previous screen when `buildHotwordsPayload` runs right after this call.
     */
    public void fetchVisibleInfoAsync() {
        if (this.isAvailable() && ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> fetchVisibleInfo());
        }
    }

    /**
     * Returns empty when unavailable, in phone-alone mode, with no visible info, or on a parse
     * failure, a non-zero error code, or an empty hotword string or list. Otherwise the header is
     * SceneInfo/System and the payload is {"hotwords": [...]}. Example: move words ["a"] plus
     * hotwords [{names:[{name:"Music"},{name:""}]}] give ["a","Music"].
     */
    public Optional<HeaderPayload> buildHotwordsPayload() {
        if (this.isAvailable() && ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            // Takes a local copy so a concurrent fetch cannot replace the string between the empty
            // check and the parse.
            String visibleInfList = this.visibleInfo;
            if (TextUtils.isEmpty(visibleInfList)) {
                DraleRiaLog.warn("MelroToControlManager ", "uploadHotwords visible info is empty!");
                return Optional.empty();
            } else {
                VisibleInfoResultBean visibleInfResultBean = GsonUtils.toBean(visibleInfList, VisibleInfoResultBean.class);
                // An error code of 0 is the only success value accepted here.
                if (visibleInfResultBean != null && visibleInfResultBean.getErrorCode() == 0 && visibleInfResultBean.getVisibleInfo() != null) {
                    VisibleInfoBean visibleInfoBean = visibleInfResultBean.getVisibleInfo();
                    if (visibleInfoBean != null && !TextUtils.isEmpty(visibleInfoBean.getHotWordsStr())) {
                        String hotWordsJson = visibleInfoBean.getHotWordsStr();
                        // The hotwords arrive as a nested JSON string; the TypeToken subclass
                        // keeps the generic element type so Gson builds `HotWord` objects.
                        List<VisibleInfoBean.HotWord> hotWords = (List) GsonUtils.toBean(hotWordsJson, new HotWordTypeToken().getType());
                        if (CommonWrapperUtil.isListEmpty(hotWords)) {
                            DraleRiaLog.warn("MelroToControlManager ", "uploadHotwords, hotwords list is empty!");
                            return Optional.empty();
                        } else {
                            List<String> totalHotwordStrList = new ArrayList(10);
                            totalHotwordStrList.addAll(this.moveActionHotwords);
                            this.collectHotWordNames(totalHotwordStrList, hotWords);
                            HeaderPayload headerPayload = new HeaderPayload();
                            headerPayload.setHeader(new Header("SceneInfo", "System"));
                            JsonObject hotwordsJsonObject = new JsonObject();
                            hotwordsJsonObject.add("hotwords", GsonUtils.toJsonElement(totalHotwordStrList));
                            headerPayload.getPayload().setJsonObject(hotwordsJsonObject);
                            return Optional.of(headerPayload);
                        }
                    } else {
                        DraleRiaLog.warn("MelroToControlManager ", "uploadHotwords,hotwords is empty!");
                        return Optional.empty();
                    }
                } else {
                    return Optional.empty();
                }
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Appends names in input order. Hotwords with a null or empty name list are skipped, as are
     * null or empty name entries. Duplicates are kept.
     */
    private void collectHotWordNames(List<String> totalHotwordStrList, List<VisibleInfoBean.HotWord> hotWords) {
        for (VisibleInfoBean.HotWord hotWord : hotWords) {
            List<VisibleInfoBean.Name> names = hotWord.getNames();
            if (CommonWrapperUtil.isListEmpty(names)) {
                continue;
            }

            for (VisibleInfoBean.Name name : names) {
                if (name != null && !TextUtils.isEmpty(name.getName())) {
                    totalHotwordStrList.add(name.getName());
                }
            }
        }
    }

    /**
     * The first call builds the instance and so runs `checkPermissions`.
     */
    public static synchronized MelroToControlManager getInstance() {
        if (instance == null) {
            instance = new MelroToControlManager();
        }

        return instance;
    }

    @SuppressLint("WrongConstant")
    public void register(Context carContext) {
        if (this.isAvailable()) {
            if (carContext == null) {
                DraleRiaLog.warn("MelroToControlManager ", "register, context is null!");
            } else {
                VoiceControlManager.register(carContext);
                Optional<Display> displayOpt = CarDisplayWrapperUtils.getDisplay();
                int displayId = displayOpt.isPresent() ? displayOpt.get().getDisplayId() : 0;
                VoiceControlManager.setDisplayId(displayId);
                int height = CarDisplayWrapperUtils.getDisplayHeight();
                int width = CarDisplayWrapperUtils.getDisplayWidth();
                VoiceControlManager.setDeviceHeightAndWidth(height, width);
                DraleRiaLog.info("MelroToControlManager ", "init voice cs version:" + VoiceControlManager.getVersion());
                this.loadMoveActionHotwords(carContext);
                VoiceClientProxy.getInstance().registerRecognizeListener(this.recognizeListener);
                // The player is created later on the callback handler; a match made before this
                // runs finds `mediaPlayer` null, and its intent is not executed.
                VoiceThreadPoolManager.getInstance().getCallbackHandler().post(() -> this.initMediaPlayer(carContext));
            }
        }
    }

    /**
     * The region is checked first and silently; a missing permission is logged on every call.
     */
    public boolean isAvailable() {
        if (!isChinaRegion) {
            return false;
        }
        if (!this.hasPermission) {
            DraleRiaLog.warn("MelroToControlManager ", "no permission!");
            return false;
        }
        return true;
    }

    private static void refreshVoiceMask() {
        VoiceMaskManager.getInstance().showVoiceMask();
    }

    /**
     * Runs on the background handler; `MelroToUtils` turns failures into "", which
     * `buildHotwordsPayload` treats as no info.
     */
    private void fetchVisibleInfo() {
        this.visibleInfo = MelroToUtils.fetchVisibleInfo();
        if (this.debugEnabled) {
            DraleRiaLog.info("MelroToControlManager ", "fetchVisibleInfo:" + this.visibleInfo);
        }

    }

    /**
     * `MediaPlayer.create` returns null when it fails, and the caught exceptions only log. In
     * either case `mediaPlayer` stays null, so no prompt plays and no matched intent runs.
     */
    private void initMediaPlayer(Context context) {
        try {
            this.mediaPlayer = MediaPlayer.create(context, R.raw.stop);
            if (this.mediaPlayer != null) {
                // The audio usage of the prompt sound depends on the platform version
                int streamUsage;
                if (CommonWrapperUtil.isAndroidROrLater()) {
                    streamUsage = 18;
                } else {
                    streamUsage = 17;
                }

                DraleRiaLog.info("MelroToControlManager ", "setUsage: " + streamUsage);
                this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(streamUsage).build());
            }
        } catch (IllegalStateException | Resources.NotFoundException e) {
            DraleRiaLog.error("MelroToControlManager ", "MediaPlayer create error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("MelroToControlManager ", "IllegalArgumentException");
        }

    }

    /**
     * Maps four actions to dock click broadcasts. True means the action is fully handled, and
     * `executeVisibleTask` does not call the voice control service for it.
     */
    private boolean matchDockAction(VisibleOperateResultBean operateResultBean) {
        VisibleOperateResultBean.OperateParams operateParams = operateResultBean.getParams();
        if (operateParams == null) {
            return false;
        } else {
            String action = operateParams.getAction();
            if (TextUtils.isEmpty(action)) {
                return false;
            } else {
                DraleRiaLog.info("MelroToControlManager ", "matchDock,action:" + action);
                switch (action) {
                    case "draleRiaMusic":
                        BroadcastWrapperUtil.sendDockClickBroadcast("MEDIA");
                        return true;
                    case "draleRiaNavigation":
                        BroadcastWrapperUtil.sendDockClickBroadcast("NAVIGATION");
                        return true;
                    case "draleRiaHomePage":
                        BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
                        return true;
                    case "draleRiaPhone":
                        BroadcastWrapperUtil.sendDockClickBroadcast("TEL");
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * For scroll and back actions, recycles the voice mask and resumes recognition now. It returns
     * true so the caller runs the intent after a delay instead of at once.
     */
    private boolean matchScrollAction(VisibleOperateResultBean operateResultBean) {
        VisibleOperateResultBean.OperateParams operateParams = operateResultBean.getParams();
        if (operateParams == null) {
            return false;
        } else {
            String action = operateParams.getAction();
            if (TextUtils.isEmpty(action)) {
                return false;
            } else {
                DraleRiaLog.info("MelroToControlManager ", "matchDock,action:" + action);
                switch (action) {
                    case "scrollUp":
                    case "scrollDown":
                    case "scrollLeft":
                    case "backPress":
                    case "scrollRight":
                        VoiceMaskManager.getInstance().recycleVoiceMask();
                        this.resumeRecognition();
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Runs on the callback handler. Every partial updates the text, but matching happens only when
     * the finish flag is set and no deal is busy. The deal status is updated whether or not the
     * match succeeds.
     */
    private void handlePartialResult(VoiceKitMessage voiceResponse) {
        if (voiceResponse == null) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, voiceResponse is null");
            return;
        }
        this.recognizedText = VoiceClientProxy.getInstance().getDisplayAsrText(voiceResponse.getDirectives());
        boolean isFinish = VoiceClientProxy.getInstance().hasFinishFlag(voiceResponse.getDirectives());
        // `shouldMatchMelroTo` sets this busy flag before matching, which blocks this branch for
        // later finish results until the flag is cleared.
        boolean isDealPartialResult = VoiceDealStatusManager.getInstance().isVoiceDealBusy();
        DraleRiaLog.info("MelroToControlManager ", "onPartialResult, isFinish:" + isFinish + " isDealPartialResult:" + isDealPartialResult);
        if (isFinish && !isDealPartialResult) {
            boolean isMatchSuccess = this.shouldMatchMelroTo();
            DraleRiaLog.info("MelroToControlManager ", "onPartialResult, end match see as talk result: " + isMatchSuccess);
            VoiceDealStatusManager.getInstance().setVoiceDealStarted(true);
            VoiceDealStatusManager.getInstance().setMelroToPassed(isMatchSuccess);
            // Counted down on every finish result that reaches this point, so whoever waits on the
            // latch always proceeds, with the pass flag telling it whether a match was scheduled.
            VoiceDealStatusManager.getInstance().countDownMelroToLatch();
            if (isMatchSuccess && FeatureManager.getInstance().isContinueSpeech()) {
                // After a successful match in continuous speech, the session is interrupted when
                // voice cannot start while locating; otherwise a new recognition starts for the
                // next utterance.
                if (!VoiceCommonUtil.canStartVoice() && VoiceCommonUtil.isLocating()) {
                    AssistantManager.getInstance().interruptContinueSpeech();
                } else {
                    VoiceClientProxy.getInstance().startRecognize(new Intent());
                }
            }
        }
    }

    /**
     * Filters run in a fixed order, and any hit returns false without touching the busy flag. Only
     * text that passes every filter marks the deal busy and goes on to `matchAndPlay` on this same
     * instance.
     */
    private boolean shouldMatchMelroTo() {
        if (this.isPlayMediaIntent(this.recognizedText)) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, filterPlayIntent");
            return false;
        } else if (this.isBackStringInCar(this.recognizedText)) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, isFilterExitStr");
            return false;
        } else if (this.isReturnText(this.recognizedText)) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, isFilterReturnStr");
            return false;
        } else if (VoiceEngine.getInstance().isVoiceBusy()) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, noNeedExecMelroTo!");
            return false;
        } else if (this.isCruiseModeText(this.recognizedText)) {
            DraleRiaLog.warn("MelroToControlManager ", "onPartialResult, noNeedMatchCruiseIntent!");
            return false;
        } else {
            VoiceDealStatusManager.getInstance().setVoiceDealBusy(true);
            return getInstance().matchAndPlay(this.recognizedText);
        }
    }

    /**
     * Called from speech start on the background handler; `fetchVisibleInfoAsync` still applies
     * its own availability and mode checks.
     */
    private void fetchVisibleInfoIfIdle() {
        if (!this.isProcessing.get()) {
            this.fetchVisibleInfoAsync();
        }
    }

    /**
     * Appends the resource array in order to the existing list.
     */
    private void loadMoveActionHotwords(Context carContext) {
        String[] moveActionArray = carContext.getResources().getStringArray(R.array.move_action_hotwords);
        if (moveActionArray != null) {
            for (String item : moveActionArray) {
                this.moveActionHotwords.add(item);
            }
        }
    }

    /**
     * True only for text starting with the return or back string while the named package is the
     * top app.
     */
    private boolean isReturnText(String asrText) {
        return !TextUtils.isEmpty(asrText) && (asrText.startsWith(VoiceStringUtil.getString2(R.string.return_string)) || asrText.startsWith(VoiceStringUtil.getString2(R.string.back_string))) && TextUtils.equals("com.autonavi.minimap", ExternalFeatureProxy2.getInstance().getTopAppPackageName());
    }

    /**
     * Uses `contains`, not a prefix test, so the cruise-mode phrase anywhere in the text filters
     * it out.
     */
    private boolean isCruiseModeText(String text) {
        return TextUtils.isEmpty(text) ? false : text.contains(VoiceStringUtil.getString2(R.string.navigation_cruise_mode));
    }

    /**
     * Returns true once the prompt-then-execute task is posted. True does not mean the intent ran:
     * that happens later, when the prompt completes. An empty or unmatched text, a detected
     * status, a back press on the car home, or a failed parse all return false.
     */
    public boolean matchAndPlay(String recognizeText) {
        DraleRiaLog.info("MelroToControlManager ", "start match see as talk");
        if (!this.isAvailable()) {
            return false;
        } else if (TextUtils.isEmpty(recognizeText)) {
            return false;
        } else {
            String visibleIntent = MelroToUtils.matchVisibleIntent(recognizeText);
            if (this.debugEnabled) {
                DraleRiaLog.info("MelroToControlManager ", "matchVisible, asr:" + recognizeText + " visibleIntent:" + visibleIntent);
            }

            if (TextUtils.isEmpty(visibleIntent)) {
                DraleRiaLog.warn("MelroToControlManager ", "matchAndExecuteVisibleIntent, no match visibleIntent！");
                return false;
            } else {
                // While this status is set, nothing is scheduled, whatever the match result.
                boolean isVoiceDealing = VoiceDealStatusManager.getInstance().isMelroToDetected();
                DraleRiaLog.info("MelroToControlManager ", "VoiceDealStatusManager.getInstance().isDealVoice():" + isVoiceDealing);
                VisibleOperateResultBean operateResultBean = GsonUtils.toBean(visibleIntent, VisibleOperateResultBean.class);
                // Runs before the success check; `isBackPressOnCarHome` handles a null bean
                // itself.
                if (!isVoiceDealing && this.isBackPressOnCarHome(operateResultBean, recognizeText)) {
                    DraleRiaLog.info("MelroToControlManager ", "do not match back in home page");
                    return false;
                } else if (operateResultBean != null && operateResultBean.getErrorCode() == 0 && !isVoiceDealing) {
                    // The raw intent string is kept as well, because execution passes it back to
                    // the voice control service rather than the parsed bean.
                    TaskExecutor.getInstance().getBackgroundHandler().post(() -> playThenExecute(operateResultBean, visibleIntent));
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * All of these must hold: the text contains the back string, the result succeeded, the dock is
     * on the car home, and the action is backPress.
     */
    private boolean isBackPressOnCarHome(VisibleOperateResultBean operateResultBean, String recognizedText) {
        if (this.containsBackString(recognizedText) && this.isSuccessResult(operateResultBean) && ExternalFeatureProxy2.getInstance().getDockState() == DockState.CAR_HOME) {
            VisibleOperateResultBean.OperateParams operateParams = operateResultBean.getParams();
            if (operateParams == null) {
                return false;
            } else {
                String action = operateParams.getAction();
                return TextUtils.equals(action, "backPress");
            }
        } else {
            return false;
        }
    }

    private boolean containsBackString(String recognizedText) {
        return !TextUtils.isEmpty(recognizedText) && recognizedText.contains(VoiceStringUtil.getString2(R.string.back_string));
    }

    private boolean isSuccessResult(VisibleOperateResultBean operateResultBean) {
        return operateResultBean != null && operateResultBean.getErrorCode() == 0;
    }

    /**
     * True only for text starting with the back string while the cruise exit button is shown.
     */
    private boolean isBackStringInCar(String recognizeText) {
        return TextUtils.isEmpty(recognizeText) ? false : recognizeText.startsWith(VoiceStringUtil.getString2(R.string.back_string)) && ExternalFeatureProxy2.getInstance().isShowCruiseExitButton();
    }

    /**
     * True only for text starting with the media-play phrase on the car home while an ongoing
     * media card is shown.
     */
    private boolean isPlayMediaIntent(String recognizeText) {
        return !TextUtils.isEmpty(recognizeText) && recognizeText.startsWith(VoiceStringUtil.getString2(R.string.media_play_descript)) && ExternalFeatureProxy2.getInstance().getDockState() == DockState.CAR_HOME && !TextUtils.isEmpty(ExternalFeatureProxy2.getInstance().getSpecificShowDrasaFen(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA));
    }

    /**
     * The listeners are replaced on each call, so only the latest match's callbacks stay attached
     * to the shared player.
     */
    private void playThenExecute(final VisibleOperateResultBean operateResultBean, final String visibleIntent) {
        this.startPlayback(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MelroToControlManager.this.executeVisibleTask(operateResultBean, visibleIntent);
                // Intents whose name callers registered in `visibleNames` leave the assistant
                // state as it is.
                if (!MelroToControlManager.this.isNameInVisibleSet(operateResultBean)) {
                    MelroToControlManager.this.resumeRecognition();
                }
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DraleRiaLog.info("MelroToControlManager ", "playNotificationSound onError!");
                MelroToControlManager.this.resumeRecognition();
                // Returning false makes `MediaPlayer` call the completion listener after this, so
                // the intent is still executed after a playback error.
                return false;
            }
        });
    }

    /**
     * The action is reported first. Dock actions end with their broadcast, and scroll and back
     * actions run 500 ms later. Any other action is executed at once, and its boolean result is
     * ignored.
     */
    private void executeVisibleTask(VisibleOperateResultBean operateResultBean, String visibleIntent) {
        DraleRiaLog.info("MelroToControlManager ", "execute, voiceTask:");
        this.reportAction(operateResultBean);
        if (this.matchDockAction(operateResultBean)) {
            return;
        }
        if (this.matchScrollAction(operateResultBean)) {
            // Scroll and back actions run after the voice mask has been recycled
            VoiceThreadPoolManager.getInstance().getCallbackHandler().postDelayed(() -> executeVisibleIntentDelayed(visibleIntent), 500L);
            return;
        }
        this.executeVisibleIntent(visibleIntent);
    }

    private void reportAction(VisibleOperateResultBean operateResultBean) {
        VisibleOperateResultBean.OperateParams operateParams = operateResultBean.getParams();
        // An empty action string is reported when the result has no params.
        VoiceReportHelper.reportMelroTo(operateParams != null ? operateParams.getAction() : "");
    }

    /**
     * False for a null bean or null params; a null name is looked up like any other value.
     */
    private boolean isNameInVisibleSet(VisibleOperateResultBean operateResultBean) {
        if (operateResultBean != null && operateResultBean.getParams() != null) {
            String visibleName = operateResultBean.getParams().getName();
            return this.visibleNames.contains(visibleName);
        } else {
            return false;
        }
    }

    private void startPlayback(MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        // With no player, neither listener is set or called, so the matched intent never executes.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.setOnErrorListener(errorListener);
                this.mediaPlayer.setOnCompletionListener(completionListener);
                // Marks a sound as playing and lifts any mute before start, so the prompt is
                // audible.
                AudioFocusManager.getInstance().setPlayingSound(true);
                AudioFocusManager.getInstance().cancelMuteForSound();
                this.mediaPlayer.start();
            } catch (IllegalStateException e) {
                DraleRiaLog.error("MelroToControlManager ", "MediaPlayer start error");
            }

        }
    }

    /**
     * Parses the service reply. {"errorCode":0} closes the app list window and returns true;
     * {"errorCode":3}, a missing key or bad JSON returns false, as does an empty reply.
     */
    private boolean executeVisibleIntent(String visibleIntent) {
        String excuteResult = MelroToUtils.executeVisibleIntent(visibleIntent);
        if (TextUtils.isEmpty(excuteResult)) {
            return false;
        } else {
            DraleRiaLog.info("MelroToControlManager ", "matchAndExecuteVisibleIntent, excuteResult:" + excuteResult);

            try {
                JSONObject resultJson = new JSONObject(excuteResult);
                int errorCode = resultJson.getInt("errorCode");
                if (errorCode == 0) {
                    ExternalFeatureProxy2.getInstance().closeAppListWindow();
                    return true;
                }
            } catch (JSONException e) {
                DraleRiaLog.error("MelroToControlManager ", "matchAndExecuteVisibleIntent,get execute errorCode failed");
            }

            return false;
        }
    }

    private void resumeRecognition() {
        // Under continuous speech `handlePartialResult` already restarts recognition after a
        // match, so only the state change is skipped here.
        if (FeatureManager.getInstance().isContinueSpeech()) {
            DraleRiaLog.warn("MelroToControlManager ", "isContinueSpeech");
        } else {
            AssistantManager.getInstance().setStateWithoutIntent(0);
        }
    }

    /**
     * The service reply is ignored. The mask is shown again on the main thread when it is hidden
     * and the assistant state is 1.
     */
    private static void executeVisibleIntentDelayed(String visibleIntent) {
        MelroToUtils.executeVisibleIntent(visibleIntent);
        if (!VoiceMaskManager.getInstance().isShowing() && AssistantManager.getInstance().getAssistantState() == 1) {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                refreshVoiceMask();
            });
        }

    }

    /**
     * All three permissions must be granted to the fixed package; the first one not returning 0
     * (`PERMISSION_GRANTED`) makes the result false. A null `PackageManager` also gives false.
     */
    private boolean checkPermissions() {
        DraleRiaLog.info("MelroToControlManager ", "checkPermission start");
        List<String> melroToPermissionList = new ArrayList(10);
        melroToPermissionList.add("com.huawei.permission.CONTENT_SENSOR_PERMISSION");
        melroToPermissionList.add("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION");
        melroToPermissionList.add("com.huawei.permission.ACTIVITY_NOTIFIER_PERMISSION");
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn("MelroToControlManager ", "checkPermission, PackageManager is null!");
            return false;
        } else {
            for (String permission : melroToPermissionList) {
                int permissionStatus = pm.checkPermission(permission, "com.huawei.hicar");
                if (permissionStatus != 0) {
                    DraleRiaLog.warn("MelroToControlManager ", "checkPermission not granted permission:" + permission);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * A named subclass so Gson can read the generic list type at runtime.
     */
    private static class HotWordTypeToken extends TypeToken<List<VisibleInfoBean.HotWord>> {
        private HotWordTypeToken() {
        }
    }
}
