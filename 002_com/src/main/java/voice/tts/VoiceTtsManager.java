/*
 * A process-wide singleton in front of the voice client proxy's text-to-speech. It forwards text
 * to be spoken and runs completion and init callbacks on a callback handler that it gets in
 * initialize. Listener events from the proxy drive mainCompleteCallbacks. SDK directives passed to
 * handleSdkCallback drive queuedCompleteCallbacks and also release audio focus when the utterance
 * id matches. It also keeps a tone color read from a content provider, refreshes it through a
 * content observer and a package broadcast receiver, and puts it in a result Intent. Every add,
 * clear and schedule method silently does nothing while handler is null, so initialize must run
 * first, and after release they do nothing again.
 */
package voice.tts;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import draleria.voice.bridge.VoiceReportHelper;

import app.assistant.AssistantManager;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.TtsCompleteCallback;
import com.huawei.draleria.base.listener.TtsInitCallback;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import voice.assistant.VoiceThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.voice2.VoiceCommonUtil;

public class VoiceTtsManager implements VoiceTtsListener {
    /**
     * The same Uri serves the availability probe, the tone provider call and the observer
     * registration.
     */
    private static final Uri ZONE_URI = Uri.parse("content://com.huawei.hivoice.zone");
    private static VoiceTtsManager mInstance;
    /**
     * Filled by addCompleteCallback, then run and emptied on each listener onTtsComplete or
     * onTtsError. Every add, clear and invoke is posted to handler, so changes happen on one
     * thread in posting order.
     */
    private final List<TtsCompleteCallback> mainCompleteCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Run and emptied only when handleSdkCallback receives an onTtsComplete or onTtsError
     * directive, not on listener events.
     */
    private final List<TtsCompleteCallback> queuedCompleteCallbacks = new CopyOnWriteArrayList<>();
    private Handler handler;
    private List<TtsInitCallback> initCallbacks = new CopyOnWriteArrayList<>();
    private boolean observerRegistered = false;
    private boolean receiverRegistered = false;
    private ContentObserver toneObserver = null;
    private BroadcastReceiver packageReceiver = null;
    private boolean ttsInitialized = false;
    /**
     * volatile because it is written by handleSdkCallback on the caller's thread and read from
     * both that thread and the handler thread.
     */
    private volatile String utteranceId = null;
    /**
     * 0 whenever the provider is unavailable, otherwise the last "currentTone" value read.
     */
    private int toneColor = 0;
    /**
     * An empty value means buildResultIntent leaves the textType extra out.
     */
    private String textType = "";

    private VoiceTtsManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized VoiceTtsManager getInstance() {
        if (mInstance == null) {
            mInstance = new VoiceTtsManager();
        }
        return mInstance;
    }

    public boolean isTtsInitialized() {
        return this.ttsInitialized;
    }

    /**
     * The listener is registered before handler is set. Until both are in place, callbacks passed
     * to the add methods are dropped.
     */
    public void initialize() {
        VoiceClientProxy.getInstance().registerTtsListener(this);
        this.handler = VoiceThreadPoolManager.getInstance().getCallbackHandler();
    }

    /**
     * Clearing initCallbacks and removing the handler's queued messages throws away pending
     * registrations and scheduled invocations. After handler is nulled, every posting method
     * returns early.
     */
    public void release() {
        this.ttsInitialized = false;
        VoiceClientProxy.getInstance().unregisterTtsListener(this);
        if (this.handler != null) {
            this.initCallbacks.clear();
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        VoiceThreadPoolManager.getInstance().releaseVoiceThread();
    }

    @Override // com.huawei.hicar.voicesdk.client.VoiceTtsListener
    public void onTtsInit() {
        DraleRiaLog.info("VoiceTtsManager ", " onTtsInit");
        this.ttsInitialized = true;
        if (this.handler != null) {
            // Posted so that init callbacks run on the handler thread after any registrations
            // posted earlier. This lets a listener added just before init still be notified.
            this.handler.post(() -> notifyInitCallbacks());
        }
        VoiceCommonUtil.startLocation();
    }

    @Override // com.huawei.hicar.voicesdk.client.VoiceTtsListener
    public void onTtsStart() {
    }

    @Override // com.huawei.hicar.voicesdk.client.VoiceTtsListener
    public void onTtsComplete() {
        DraleRiaLog.info("VoiceTtsManager ", " onTtsComplete");
        // Only the main list runs here; the queued list waits for the SDK directive.
        scheduleCompleteCallbacks();
    }

    @Override // com.huawei.hicar.voicesdk.client.VoiceTtsListener
    public void onTtsError(int ttsErrorCode, String errorMessage) {
        DraleRiaLog.warn("VoiceTtsManager ", " onTtsError: " + ttsErrorCode + ", " + errorMessage);
        // An error releases waiting callbacks just as a completion does. The assistant state is
        // then forced back to 0 if it is not already 0.
        scheduleCompleteCallbacks();
        if (AssistantManager.getInstance().getAssistantState() != 0) {
            AssistantManager.getInstance().setStateWithoutIntent(0);
        }
    }

    public boolean isSpeaking2() {
        return VoiceClientProxy.getInstance().isSpeaking();
    }

    public void speak(String text) {
        if (!TextUtils.isEmpty(text)) {
            VoiceClientProxy.getInstance().textToSpeak(text);
        }
    }

    public void speakWithCallback(String text, TtsCompleteCallback callback) {
        if (!TextUtils.isEmpty(text)) {
            VoiceClientProxy.getInstance().textToSpeak(text);
        }
        // The callback is registered even when the text is empty or null. speakInOrder relies on
        // this to wait for the current speech without starting new speech.
        addCompleteCallback(callback);
    }

    public void speakWithCallbackMode(String text, TtsCompleteCallback callback, boolean isTts) {
        if (!TextUtils.isEmpty(text)) {
            VoiceClientProxy.getInstance().speakOnDevice(text, isTts);
        }
        addCompleteCallback(callback);
    }

    public void speakAndReset(String text, boolean callState, boolean isFromForeground) {
        // State 3 is set before speaking. When the speech completes, the callback either
        // interrupts continued speech when the call came from the foreground, or resets the state
        // to 0.
        AssistantManager.getInstance().setStateWithoutIntent(3);
        if (callState) {
            dismissVoiceMask();
        }
        // getInstance() returns this same singleton, so this is equivalent to calling
        // this.speakWithCallback.
        getInstance().speakWithCallback(text, () -> finishSpeakAndReset(isFromForeground));
    }

    private static void finishSpeakAndReset(boolean isFromForeground) {
        if (isFromForeground) {
            AssistantManager.getInstance().interruptContinueSpeech();
        } else {
            resetToneState();
        }
    }

    /**
     * Same as speakAndReset with isFromForeground false, so on completion the state always goes
     * back to 0.
     */
    public void speakWithToneFlag(String tts, boolean callState) {
        speakAndReset(tts, callState, false);
    }

    private static void resetToneState() {
        AssistantManager.getInstance().setStateWithoutIntent(0);
    }

    public void speakInOrder(String ttsText, TtsCompleteCallback done) {
        // done is rejected up front because it would be invoked only later, on a handler thread.
        if (TextUtils.isEmpty(ttsText) || done == null) {
            DraleRiaLog.warn("VoiceTtsManager ", "textToSpeakByOrder, params is invalid");
            return;
        }
        // Example: while "A" is playing, speakInOrder("B", done) registers a callback with no
        // text. When A completes, that callback speaks B and registers done, which then runs when
        // B completes. If nothing is playing, B is spoken at once with done as its callback.
        if (VoiceClientProxy.getInstance().isSpeaking()) {
            // Wait for the current speech to finish before speaking the new text
            speakWithCallback(null, () -> speakAfterCurrent(ttsText, done));
        } else {
            speakWithCallback(ttsText, () -> done.onTtsComplete());
        }
    }

    private void speakAfterCurrent(String ttsText, TtsCompleteCallback done) {
        speakWithCallback(ttsText, done::onTtsComplete);
    }

    public void stopSpeaking() {
        DraleRiaLog.info("VoiceTtsManager ", "stop speak");
        // The clears are posted before stopSpeak. If stopping produces a completion event, its
        // posted invocation runs after the clears, so the dropped callbacks never fire.
        clearPendingCallbacks();
        VoiceClientProxy.getInstance().stopSpeak();
    }

    private void notifyInitCallbacks() {
        for (TtsInitCallback callback : this.initCallbacks) {
            callback.onTtsInit();
        }
    }

    public void addCompleteCallback(TtsCompleteCallback callback) {
        if (this.handler == null) {
            return;
        }
        // Posting instead of adding directly keeps each list change on the handler thread and in
        // order with the invocations.
        this.handler.post(() -> registerCompleteListener(callback));
    }

    public void clearPendingCallbacks() {
        if (this.handler == null) {
            return;
        }
        this.handler.post(this.mainCompleteCallbacks::clear);
        this.handler.post(this.queuedCompleteCallbacks::clear);
    }

    public void addQueuedCompleteCallback(TtsCompleteCallback callback) {
        if (this.handler == null) {
            return;
        }
        this.handler.post(() -> registerQueuedCompleteListener(callback));
    }

    private void registerQueuedCompleteListener(TtsCompleteCallback listener) {
        if (listener == null) {
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", " Register tts listener. " + listener);
        this.queuedCompleteCallbacks.add(listener);
    }

    private void registerCompleteListener(TtsCompleteCallback listener) {
        if (listener == null) {
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", " Register tts listener. " + listener);
        this.mainCompleteCallbacks.add(listener);
    }

    public void addInitCallback(final TtsInitCallback callback) {
        if (this.handler == null) {
            DraleRiaLog.warn("VoiceTtsManager ", "addTtsInitListener fail: " + callback);
            return;
        }
        this.handler.post(() -> registerInitListener(callback));
    }

    private void registerInitListener(TtsInitCallback listener) {
        // Init callbacks are kept once each; complete callbacks have no such check and may be
        // added twice.
        if (listener == null || this.initCallbacks.contains(listener)) {
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", "Register tts init listener. " + listener);
        this.initCallbacks.add(listener);
    }

    public void unregisterInitCallback(final TtsInitCallback callback) {
        if (this.handler == null) {
            return;
        }
        this.handler.post(() -> removeInitCallback(callback));
    }

    private void removeInitCallback(TtsInitCallback listener) {
        if (listener == null || !this.initCallbacks.contains(listener)) {
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", " Unregister tts listener. " + listener);
        this.initCallbacks.remove(listener);
    }

    private void invokeCompleteCallbacks() {
        // Focus is released here only when the stored utterance id equals the fixed id "0".
        abandonAudioFocusForUtterance("0");
        // Only the callbacks run in this pass are removed, so any callback that reaches the list
        // after the iteration snapshot stays for the next completion.
        List<TtsCompleteCallback> removeCallBacks = new ArrayList<>(this.mainCompleteCallbacks.size());
        for (TtsCompleteCallback callback : this.mainCompleteCallbacks) {
            callback.onTtsComplete();
            removeCallBacks.add(callback);
        }
        this.mainCompleteCallbacks.removeAll(removeCallBacks);
    }

    private void invokeQueuedCallbacks() {
        List<TtsCompleteCallback> removeCallBacks = new ArrayList<>(this.queuedCompleteCallbacks.size());
        // Null entries are skipped, although the register methods already refuse null.
        this.queuedCompleteCallbacks.stream().filter(Objects::nonNull)
                .forEach(callback -> completeAndCollect(removeCallBacks, callback));
        this.queuedCompleteCallbacks.removeAll(removeCallBacks);
    }

    private static void completeAndCollect(List<TtsCompleteCallback> removeCallBacks, TtsCompleteCallback callback) {
        callback.onTtsComplete();
        removeCallBacks.add(callback);
    }

    private void scheduleCompleteCallbacks() {
        if (this.handler == null) {
            return;
        }
        this.handler.post(() -> invokeCompleteCallbacks());
    }

    private void scheduleQueuedCallbacks() {
        if (this.handler == null) {
            return;
        }
        this.handler.post(() -> invokeQueuedCallbacks());
    }

    private void abandonAudioFocusForUtterance(String receivedUtteranceId) {
        DraleRiaLog.info("VoiceTtsManager ", "abandonAudioFocusForTts utteranceId: " + receivedUtteranceId);
        // On a mismatch audio focus is kept and the event is only logged.
        if (TextUtils.equals(this.utteranceId, receivedUtteranceId)) {
            AudioFocusManager.getInstance().abandonAudioFocus();
        } else {
            DraleRiaLog.warn("VoiceTtsManager ", "abandonAudioFocus failed, mUtteranceId:" + this.utteranceId + ", utteranceId:" + receivedUtteranceId);
        }
    }

    /**
     * Passes only if a PackageManager exists, the permission check for the given package returns 0
     * (granted), and a client for the provider's authority can be acquired. That client is closed
     * at once because it serves only as a probe.
     */
    private boolean isToneProviderAvailable() {
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("VoiceTtsManager ", "PackageManager is null");
            return false;
        }
        int checkPermission = packageManager.checkPermission("huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", "com.huawei.hicar");
        if (checkPermission != 0) {
            DraleRiaLog.warn("VoiceTtsManager ", "no access permission");
            return false;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = AppContext.getAppContext().getContentResolver().acquireUnstableContentProviderClient(ZONE_URI.getAuthority());
        } catch (Exception e) {
            DraleRiaLog.error("VoiceTtsManager ", "Exception error");
        }
        if (contentProviderClient != null) {
            contentProviderClient.close();
            return true;
        }
        DraleRiaLog.warn("VoiceTtsManager ", "get ToneColorProvider failed");
        return false;
    }

    public void updateToneColor() {
        if (!isToneProviderAvailable()) {
            this.toneColor = 0;
            return;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            // Acquired by Uri here, while the probe acquires by authority string. The client is
            // closed in finally on every path.
            contentProviderClient = AppContext.getAppContext().getContentResolver().acquireUnstableContentProviderClient(ZONE_URI);
            if (contentProviderClient == null) {
                DraleRiaLog.warn("VoiceTtsManager ", "readCurrentTone fail !");
                // Returns without changing toneColor, so the previous value stays.
                return;
            }
            Bundle bundleReply = contentProviderClient.call("readCurrentTone", null, null);
            // The tone is read through a provider call. 0 is passed as the default for when the
            // key is absent.
            this.toneColor = BundleUtils2.getInt(bundleReply, "currentTone", 0);
            VoiceReportHelper.reportTone(this.toneColor);
            DraleRiaLog.info("VoiceTtsManager ", "ToneColor:" + this.toneColor);
        } catch (IllegalArgumentException | SecurityException | RemoteException e) {
            DraleRiaLog.error("VoiceTtsManager ", "Get AlmeDex dynamicToneProvider error");
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
    }

    public void registerToneObserver() {
        // The flag makes repeat calls no-ops. If the provider is unavailable, no observer is made
        // and the flag stays false, so a later call can try again.
        if (this.observerRegistered) {
            return;
        }
        if (!isToneProviderAvailable()) {
            return;
        }
        // No Handler is given, so onChange runs on whatever thread delivers the notification, and
        // each change re-reads the tone through the full availability check.
        this.toneObserver = new ContentObserver(null) {
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                VoiceTtsManager.this.updateToneColor();
            }
        };
        // notifyForDescendants is true, so a change to any Uri under ZONE_URI triggers a refresh.
        AppContext.getAppContext().getContentResolver().registerContentObserver(ZONE_URI, true, this.toneObserver);
        this.observerRegistered = true;
    }

    public void unregisterToneObserver() {
        if (this.toneObserver == null || !this.observerRegistered) {
            return;
        }
        AppContext.getAppContext().getContentResolver().unregisterContentObserver(this.toneObserver);
        this.toneObserver = null;
        this.observerRegistered = false;
    }

    public void registerPackageReceiver() {
        if (this.receiverRegistered) {
            return;
        }
        this.packageReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String dataString = intent.getDataString();
                // Only install or removal of this one package refreshes the tone; broadcasts for
                // any other package are ignored.
                if (dataString.equals("package:com.huawei.vassistant")) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED")) {
                        DraleRiaLog.info("VoiceTtsManager ", action + "package:com.huawei.vassistant");
                        VoiceTtsManager.this.updateToneColor();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a "package:" data Uri, and the filter matches them only once
        // that scheme is added.
        intentFilter.addDataScheme("package");
        AppContext.getAppContext().registerReceiver(this.packageReceiver, intentFilter);
        this.receiverRegistered = true;
    }

    public void unregisterPackageReceiver() {
        if (this.packageReceiver == null || !this.receiverRegistered) {
            return;
        }
        AppContext.getAppContext().unregisterReceiver(this.packageReceiver);
        this.packageReceiver = null;
        this.receiverRegistered = false;
    }

    public void handleSdkCallback(String reason, HeaderPayload headerPayload) {
        if (headerPayload == null || headerPayload.getPayload() == null || TextUtils.isEmpty(reason)) {
            DraleRiaLog.warn("VoiceTtsManager ", "directive is null or name is null");
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", "SdkTtsCallback name:" + reason);
        // The utterance id comes from the payload JSON. It is matched against the stored id on
        // completion or error, and stored on start.
        String id = CommonWrapperUtil.getJsonString("utteranceId", headerPayload.getPayload().getJsonObject());
        switch (reason) {
            case "onTtsComplete":
                abandonAudioFocusForUtterance(id);
                VoiceReportHelper.reportVoiceEvent(0, VoiceClientProxy.getInstance().getRecognizeStartTime());
                scheduleQueuedCallbacks();
                break;
            case "onTtsError":
                abandonAudioFocusForUtterance(id);
                AssistantManager.getInstance().setStateWithoutIntent(0);
                scheduleQueuedCallbacks();
                break;
            // Storing the id on start is what lets a later complete or error directive with the
            // same id release audio focus.
            case "onTtsStart":
                VoiceReportHelper.reportVoiceEvent(1, VoiceClientProxy.getInstance().getRecognizeStartTime());
                setUtteranceId(id);
                break;
            default:
                break;
        }
    }

    public void setUtteranceId(String received) {
        DraleRiaLog.info("VoiceTtsManager ", "setUtteranceId utteranceId: " + received);
        this.utteranceId = received;
    }

    public Intent buildResultIntent() {
        Intent result = new Intent();
        // toneColor is always included, even when it is 0.
        result.putExtra("toneColor", this.toneColor);
        if (!TextUtils.isEmpty(this.textType)) {
            result.putExtra("textType", this.textType);
        }
        return result;
    }

    public void setTextType(@NonNull String textType) {
        this.textType = textType;
    }

    public void speakWithToneFlag(String speakText) {
        if (TextUtils.isEmpty(speakText)) {
            DraleRiaLog.warn("VoiceTtsManager ", "handleErrorSpeak speakText null");
            return;
        }
        DraleRiaLog.info("VoiceTtsManager ", "handleErrorSpeak");
        // Pending callbacks are cleared first, so only this speech's completion resets the state
        // to 0.
        getInstance().clearPendingCallbacks();
        getInstance().speakWithCallback(speakText, () -> resetToneState());
    }

    public void dismissVoiceMask() {
        // recycleVoiceMask always runs on the main thread, inline if already there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            VoiceMaskManager.getInstance().recycleVoiceMask();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> VoiceMaskManager.getInstance().recycleVoiceMask());
        }
    }
}
