/*
 * Binds to a plugin-host service in another app, asks it for a TTS binder selected by a plugin id,
 * and forwards speech, engine and settings calls over IPC. Results flow back through one
 * LocalTtsCallback stub, which relays them to the caller's TtsCallback. Local status events from
 * sendCallback take the same route. The constructor must choose the plugin id and auto-invoke mode
 * before bindTtsService is called. Binding completes asynchronously in TtsMulConnection, and
 * nearly every public call checks isBind, which is true only once mOptTtsService has been filled.
 * The remote calls, plus the language, utterance id and speak-ability state they share, work
 * together so that in auto-invoke mode long text can be split and spoken through an older service
 * interface.
 */
package com.huawei.hiai.tts.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.pdk.interfaces.tts.ITtsListener;
import com.huawei.hiai.pdk.interfaces.tts.ITtsService;
import com.huawei.hiai.pdk.interfaces.tts.InitParams;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.tts.utils.ReflectUtil;
import com.huawei.hiai.tts.utils.SystemPropertyUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hiai.tts.utils.TtsSharedProperty;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class TTSAPIMulService implements ITts {
    private static final String CONVERT_LANGUAGE_CN = "0";
    private static final String CONVERT_LANGUAGE_EN = "1";
    private static final String DEFAULT_SESSION_STR = "{}";
    private static final String EMPTY_STRING = "";
    private static final String HIAI_FRAME_NAME = "com.huawei.hiai.plugin.PluginService";
    private static final String HIAI_TTS_ENGINE_PROVIDER_URI = "content://com.huawei.hiai.tts.feature";
    private static final int INVALID_INT_VALUE = -1;
    private static final String LANGUAGE_CN = "cn";
    private static final String LANGUAGE_EN_US = "en_US";
    /**
     * Static, so one monitor is shared by every instance. Binding, init, release and destroy on
     * any two instances never run at the same time.
     */
    private static final Object LOCK = new Object();
    private static final int NO_NEED_SPLIT_LEN = 1;
    private static final String SPACE = " ";
    private static final String TAG = "TTSAPIMulService";
    private static final Uri URI_HIAI_TTS_ENGINE_PROVIDER = Uri.parse(HIAI_TTS_ENGINE_PROVIDER_URI);
    private Context mContext;
    private final TtsCallback mInvokerCallback;
    /**
     * The single listener stub handed to every remote call, so all service callbacks arrive here.
     * sendCallback also pushes local status events through its onEvent.
     */
    private final LocalTtsCallback mLocalTtsCallback = new LocalTtsCallback();
    /**
     * Plugin id passed to getSplitBinder when the host connects. setPluginFlag overwrites it in
     * the constructor, and the value 524288 together with isAutoInvoke selects the old-interface
     * speak and init paths.
     */
    private int mPlugin = 524288;
    /**
     * Created by bindTtsService only in auto-invoke mode and nulled on disconnect. It splits long
     * text and reports the split count that onSpeechFinish uses.
     */
    private TtsSpeakAbility mTtsSpeakAbility;
    /**
     * True only when the constructor gets engineType -1; every explicit engine choice sets it
     * false.
     */
    private boolean isAutoInvoke = false;
    /**
     * Default language taken from doInit(Intent) and cleared by any release. doSpeak(text, intent)
     * refuses with -108 while it is empty, and the language helpers fall back to it when a speak
     * request names no language.
     */
    private String mOriginLanguage = "";
    /**
     * Utterance id of the last old-interface speak. onSpeechFinish compares finished part ids
     * against it to detect the last part of a split text.
     */
    private String mOriginUtteranceId = "";
    /**
     * Present from the moment a bind is requested until unbind or bind failure, so stale
     * connections can be released before rebinding.
     */
    private Optional<TtsMulConnection> mOptConnection = Optional.empty();
    /**
     * Presence of this value is the binding state that isBind reports. It is filled only after the
     * host hands back a usable TTS binder.
     */
    private Optional<ITtsService> mOptTtsService = Optional.empty();

    /**
     * Receives the host connection and turns it into the TTS service. It reports connect results
     * as local events with method id 1000: 10 on success, 11 on failure and 12 on disconnect.
     */
    private class TtsMulConnection implements ServiceConnection {
        /**
         * Wraps the host binder and asks it for the TTS split. A RemoteException during that
         * request is reported with the same event code 11 as a missing binder.
         */
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            TLog.i(TTSAPIMulService.TAG, "onServiceConnected");
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            try {
                bindRomTtsPlugin(pluginService);
            } catch (RemoteException remoteException) {
                TTSAPIMulService.this.sendCallback(11, 1000);
                TLog.w(TTSAPIMulService.TAG, "onServiceConnected error");
            }
        }

        /**
         * Reports the loss first, then clears the service so isBind turns false at once. It then
         * releases the connection and drops the speak ability, leaving state ready for a fresh
         * bindTtsService.
         */
        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            TTSAPIMulService.this.sendCallback(12, 1000);
            TTSAPIMulService.this.mOptTtsService = Optional.empty();
            TTSAPIMulService.this.mOptConnection.ifPresent(
                    conn -> TTSAPIMulService.this.unbindConnection(TTSAPIMulService.this.mContext, conn));
            TTSAPIMulService.this.mTtsSpeakAbility = null;
            TLog.d(TTSAPIMulService.TAG, "onServiceDisconnected - Success");
        }

        /**
         * getSplitBinder uses mPlugin, so the engine chosen in the constructor decides which TTS
         * implementation is bound. A null binder, or one that does not convert to ITtsService,
         * leaves mOptTtsService empty and sends event 11.
         */
        private void bindRomTtsPlugin(IPluginService pluginService) throws RemoteException {
            TLog.i(TTSAPIMulService.TAG, "bindRomTtsPlugin");
            IBinder iBinder = pluginService.getSplitBinder(TTSAPIMulService.this.mPlugin);
            if (iBinder == null) {
                TLog.e(TTSAPIMulService.TAG, "iBinder = null");
                TTSAPIMulService.this.sendCallback(11, 1000);
                return;
            }
            // Optional.ofNullable lets the presence check below catch a null conversion result
            // without a separate null test.
            TTSAPIMulService.this.mOptTtsService = Optional.ofNullable(ITtsService.Stub.asInterface(iBinder));
            if (!TTSAPIMulService.this.mOptTtsService.isPresent()) {
                TLog.e(TTSAPIMulService.TAG, "mTtsService = null");
                TTSAPIMulService.this.sendCallback(11, 1000);
                return;
            }
            TTSAPIMulService.this.sendCallback(10, 1000);
            TLog.i(TTSAPIMulService.TAG, "onServiceConnected getBinder = " + TTSAPIMulService.this.mOptTtsService.orElse(null));
        }
    }

    /**
     * Only records the context and callback and picks the plugin id. No binding happens until
     * bindTtsService is called.
     */
    public TTSAPIMulService(Context context, TtsCallback ttsCallback, int engineType) {
        TtsSharedProperty.getInstance().doInit(context);
        TLog.i(TAG, "TTSAPIMulService create tts sdk version: 14.0.6.210, flag: " + engineType);
        this.mContext = context;
        this.mInvokerCallback = ttsCallback;
        setPluginFlag(engineType);
    }

    /**
     * When unbound, any stale connection is released before a new one is requested. A non-zero
     * result from connectToService (1) is sent as the event code with method id 1000. A zero
     * result means only that the bind request was accepted, and isBind stays false until
     * onServiceConnected runs.
     */
    public void bindTtsService() {
        synchronized (LOCK) {
            TLog.i(TAG, "bindTtsService");
            if (!isBind()) {
                this.mOptConnection.ifPresent(conn -> unbindConnection(this.mContext, conn));
                int connectRet = connectToService(this.mContext);
                if (connectRet != 0) {
                    sendCallback(connectRet, 1000);
                    return;
                }
            }
            // Reached both when already bound and after a bind request is accepted. Each such call
            // replaces mTtsSpeakAbility with a new instance.
            if (this.isAutoInvoke) {
                this.mTtsSpeakAbility = new TtsSpeakAbility(this);
            }
        }
    }

    /**
     * Returns false when unbound or on IPC failure, so false cannot tell a too-old server from a
     * missing one.
     */
    @Override
    public boolean checkServerVersion(int versionNo) {
        TLog.i(TAG, "checkServerVersion");
        if (!isBind()) {
            TLog.e(TAG, "checkServerVersion service unbind");
            return false;
        }
        // The field is read again here after isBind. If it was emptied in between, orElse yields
        // the same false as the unbound branch.
        return this.mOptTtsService.map(ttsService -> checkServerVersionOnService(versionNo, ttsService))
                .orElse(false).booleanValue();
    }

    /**
     * The *OnService helpers all follow this shape: they make one remote call with the shared
     * listener and turn a RemoteException into the caller's failure value.
     */
    private static Boolean checkServerVersionOnService(int versionNo, ITtsService ttsService) {
        try {
            return ttsService.checkServerVersion(versionNo);
        } catch (RemoteException e) {
            TLog.e(TAG, "checkServerVersion RemoteException");
            return false;
        }
    }

    /**
     * Returns 101 when unbound, 102 when the IPC fails, and otherwise whatever code the service
     * returns.
     */
    @Override
    public int deleteTargetEngine(Intent params) {
        TLog.i(TAG, "deleteTargetEngine");
        if (!isBind()) {
            TLog.e(TAG, "deleteTargetEngine service unbind");
            return 101;
        }
        return this.mOptTtsService.map(ttsService -> deleteTargetEngineOnService(params, ttsService))
                .orElse(101).intValue();
    }

    private Integer deleteTargetEngineOnService(Intent params, ITtsService ttsService) {
        try {
            return ttsService.deleteTargetEngine(params, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "deleteTargetEngine RemoteException");
            return 102;
        }
    }

    /**
     * Holds LOCK so it cannot interleave with bindTtsService. It only unbinds, leaving
     * mOriginLanguage and mTtsSpeakAbility as they are, and a later bindTtsService can connect
     * again.
     */
    public void destroy() {
        synchronized (LOCK) {
            TLog.i(TAG, "destroy");
            Context context = this.mContext;
            if (context == null) {
                TLog.i(TAG, "destroy context is null");
                return;
            }
            this.mOptConnection.ifPresent(conn -> unbindConnection(context, conn));
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not registered. The
     * optionals are cleared whether or not the unbind succeeds, so the object always ends up
     * unbound.
     */
    private void unbindConnection(Context context, TtsMulConnection conn) {
        try {
            context.unbindService(conn);
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "destroy unbindService exception: " + e.getMessage());
        }
        this.mOptTtsService = Optional.empty();
        this.mOptConnection = Optional.empty();
    }

    /**
     * Status events carry method id 1002. 101 is sent when unbound, 100 after the call is
     * delivered and 102 when it fails. Speech progress and completion arrive later through the
     * listener.
     */
    @Override
    public void doBatchSpeak(List<String> texts, String utteranceId) {
        TLog.i(TAG, "doBatchSpeak");
        if (!isBind()) {
            TLog.e(TAG, "doBatchSpeak service unbind");
            sendCallback(101, 1002);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doBatchSpeakOnService(texts, utteranceId, ttsService));
    }

    /**
     * Event 100 is sent only after doBatchSpeak returns without a RemoteException, so it confirms
     * delivery of the request, not playback.
     */
    private void doBatchSpeakOnService(List texts, String utteranceId, ITtsService ttsService) {
        try {
            ttsService.doBatchSpeak(texts, utteranceId, this.mLocalTtsCallback);
            sendCallback(100, 1002);
        } catch (RemoteException e) {
            sendCallback(102, 1002);
        }
    }

    /**
     * Runs under LOCK, like the other init and release entry points. Unlike doInit(Intent), it
     * does not set mOriginLanguage.
     */
    @Override
    public boolean doInit(InitParams params) {
        synchronized (LOCK) {
            TLog.i(TAG, "doInit(InitParams) tts sdk version: 14.0.6.210");
            if (!isBind()) {
                TLog.e(TAG, "doInit service unbind");
                return false;
            }
            return this.mOptTtsService.map(ttsService -> doInitOnService(params, ttsService))
                    .orElse(false).booleanValue();
        }
    }

    private Boolean doInitOnService(InitParams params, ITtsService ttsService) {
        try {
            return ttsService.doInit(params, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "doInit RemoteException");
            return false;
        }
    }

    /**
     * Same event pattern as the other void calls, with method id 1007.
     */
    @Override
    public void doOnlySynthesis(String text, String utteranceId) {
        TLog.i(TAG, "doOnlySynthesis");
        if (!isBind()) {
            TLog.e(TAG, "doSpeakOnlyPreDecode service unbind");
            sendCallback(101, 1007);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doOnlySynthesisOnService(text, utteranceId, ttsService));
    }

    private void doOnlySynthesisOnService(String text, String utteranceId, ITtsService ttsService) {
        try {
            ttsService.doOnlySynthesis(text, utteranceId, this.mLocalTtsCallback);
            sendCallback(100, 1007);
        } catch (RemoteException e) {
            sendCallback(102, 1007);
        }
    }

    /**
     * V1 release. It passes a null intent, which the V1 branch of doReleaseOnService never reads.
     */
    @Override
    public void doRelease() {
        synchronized (LOCK) {
            TLog.i(TAG, "doRelease");
            doReleaseInner(null, false);
        }
    }

    /**
     * Same event pattern with method id 1001. Unlike doSpeak(text, intent), it needs no prior
     * doInit(Intent) language.
     */
    @Override
    public void doSpeak(String text, String utteranceId) {
        TLog.i(TAG, "doSpeak(text, text)");
        if (!isBind()) {
            TLog.e(TAG, "doSpeak service unbind");
            sendCallback(101, 1001);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doSpeakOnService(text, utteranceId, ttsService));
    }

    private void doSpeakOnService(String text, String utteranceId, ITtsService ttsService) {
        try {
            ttsService.doSpeak(text, utteranceId, this.mLocalTtsCallback);
            sendCallback(100, 1001);
        } catch (RemoteException e) {
            sendCallback(102, 1001);
        }
    }

    /**
     * Same event pattern with method id 1010. The whole text goes to the service, with no local
     * splitting.
     */
    @Override
    public void doSpeakLongText(String longText, String utteranceId) {
        TLog.i(TAG, "doSpeakLongText");
        if (!isBind()) {
            TLog.e(TAG, "doSpeakLongText service unbind");
            sendCallback(101, 1010);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doSpeakLongTextOnService(longText, utteranceId, ttsService));
    }

    private void doSpeakLongTextOnService(String longText, String utteranceId, ITtsService ttsService) {
        try {
            ttsService.doSpeakLongText(longText, utteranceId, this.mLocalTtsCallback);
            sendCallback(100, 1010);
        } catch (RemoteException e) {
            sendCallback(102, 1010);
        }
    }

    /**
     * When unbound, event 101 is sent with method id 1003. The ifPresent below then finds no
     * service and does nothing more.
     */
    @Override
    public void doSpeakOnlyPreDecode(String text, String utteranceId, int speakId) {
        TLog.i(TAG, "doSpeakOnlyPreDecode");
        if (!isBind()) {
            TLog.e(TAG, "doSpeakOnlyPreDecode service unbind");
            sendCallback(101, 1003);
        }
        this.mOptTtsService.ifPresent(
                ttsService -> doSpeakOnlyPreDecodeOnService(text, utteranceId, speakId, ttsService));
    }

    private void doSpeakOnlyPreDecodeOnService(String text, String utteranceId, int speakId, ITtsService ttsService) {
        try {
            ttsService.doSpeakOnlyPreDecode(text, utteranceId, speakId, this.mLocalTtsCallback);
            sendCallback(100, 1003);
        } catch (RemoteException e) {
            sendCallback(102, 1003);
        }
    }

    /**
     * V1 stop. The intent stays null because the V1 branch does not use it.
     */
    @Override
    public void doSpeakStop() {
        TLog.i(TAG, "doSpeakStop");
        doSpeakStopInner(null, false);
    }

    /**
     * Same event pattern with method id 1008.
     */
    @Override
    public void downloadTargetEngine(String engineNameId) {
        TLog.i(TAG, "downloadTargetEngine");
        if (!isBind()) {
            TLog.e(TAG, "downloadTargetEngine service unbind");
            sendCallback(101, 1008);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> downloadTargetEngineOnService(engineNameId, ttsService));
    }

    private void downloadTargetEngineOnService(String engineNameId, ITtsService ttsService) {
        try {
            ttsService.downloadTargetEngine(engineNameId, this.mLocalTtsCallback);
            sendCallback(100, 1008);
        } catch (RemoteException e) {
            sendCallback(102, 1008);
        }
    }

    /**
     * Shares method id 1008 with downloadTargetEngine, so the caller's events cannot tell the
     * single and list forms apart.
     */
    public void downloadTargetEngines(List<String> engineNames) {
        TLog.i(TAG, "downloadTargetEngine");
        if (!isBind()) {
            TLog.e(TAG, "downloadTargetEngine service unbind");
            sendCallback(101, 1008);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> downloadTargetEnginesOnService(engineNames, ttsService));
    }

    private void downloadTargetEnginesOnService(List engineNames, ITtsService ttsService) {
        try {
            ttsService.downloadTargetEngines(engineNames, this.mLocalTtsCallback);
            sendCallback(100, 1008);
        } catch (RemoteException e) {
            sendCallback(102, 1008);
        }
    }

    /**
     * Queries a content provider through ContentResolver.call with method "checkFeatures", so it
     * works without the service binding. An empty result comes back for null params, when the
     * provider is unknown (IllegalArgumentException), without permission (SecurityException), or
     * when the provider returns null.
     */
    public Optional<Bundle> getPluginSupportFeatures(Bundle params) {
        TLog.i(TAG, "enter getPluginSupportFeatures");
        if (params == null) {
            TLog.d(TAG, "getPluginSupportFeatures params bundle is null");
            return Optional.empty();
        }
        Bundle result = null;
        try {
            result = this.mContext.getContentResolver().call(URI_HIAI_TTS_ENGINE_PROVIDER, "checkFeatures", "", params);
        } catch (IllegalArgumentException | SecurityException e) {
            TLog.e(TAG, "getPluginSupportFeatures method not supported or insufficient permission " + e.getMessage());
        }
        return Optional.ofNullable(result);
    }

    /**
     * Returns -1 both when unbound and when the IPC fails.
     */
    @Override
    public long getSupportMaxLength() {
        TLog.i(TAG, "getSupportMaxLength");
        if (!isBind()) {
            TLog.e(TAG, "getSupportMaxLength service unbind");
            return -1;
        }
        return this.mOptTtsService.map(ttsService -> getSupportMaxLengthOnService(ttsService))
                .orElse(-1L).longValue();
    }

    private Long getSupportMaxLengthOnService(ITtsService ttsService) {
        try {
            return ttsService.getSupportMaxLength(this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "getSupportMaxLength RemoteException");
            return -1L;
        }
    }

    /**
     * Returns an empty string when unbound or on IPC failure. doSpeakOldIntf compares this value
     * against a minimum version.
     */
    @Override
    public String getVersion() {
        if (!isBind()) {
            TLog.e(TAG, "service unbind, get version from framework");
            return "";
        }
        return this.mOptTtsService.map(ttsService -> getVersionOnService(ttsService)).orElse("");
    }

    private String getVersionOnService(ITtsService ttsService) {
        try {
            return ttsService.getVersion(this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "getVersion RemoteException");
            return "";
        }
    }

    /**
     * Reads the installed package metadata, so it needs no binding and works before
     * bindTtsService.
     */
    @Override
    public int getVersionCode() {
        return parseVersionCode();
    }

    /**
     * Asks the service to prepare its engine files. doInitInner also calls the remote method
     * directly in the old-interface init path.
     */
    @Override
    public boolean initOnAppStart() {
        TLog.i(TAG, "initOnAppStart");
        if (!isBind()) {
            TLog.e(TAG, "initOnAppStart service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> initOnAppStartOnService(ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean initOnAppStartOnService(ITtsService ttsService) {
        try {
            return ttsService.initOnAppStart(this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "initOnAppStart RemoteException");
            return false;
        }
    }

    /**
     * True only after onServiceConnected has stored a usable TTS binder. A bind request that was
     * accepted but has not connected yet still reads false.
     */
    public boolean isBind() {
        if (this.mOptTtsService.isPresent()) {
            return true;
        }
        TLog.i(TAG, "mTtsService is unbind.");
        return false;
    }

    @Override
    public boolean isEngineExist(String engineNameId) {
        TLog.i(TAG, "isEngineExist");
        if (!isBind()) {
            TLog.e(TAG, "isEngineExist service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> isEngineExistOnService(engineNameId, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean isEngineExistOnService(String engineNameId, ITtsService ttsService) {
        try {
            return ttsService.isEngineExist(engineNameId, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "isEngineExist RemoteException");
            return false;
        }
    }

    /**
     * Each of these feature checks makes its own provider call through isPluginSupportFeature, and
     * none of them caches the answer.
     */
    public boolean isHuanYuEngine() {
        TLog.i(TAG, "enter isHuanyuEngine");
        return isPluginSupportFeature("supportHuanyuEngine");
    }

    @Override
    public boolean isSpeaking() {
        TLog.i(TAG, "isSpeaking");
        return isSpeakingInner(null, false);
    }

    public boolean isSupportCompressRate() {
        TLog.i(TAG, "enter isSupportCompressRate");
        return isPluginSupportFeature("supportCompressRate");
    }

    public boolean isSupportMultiInstance() {
        TLog.i(TAG, "enter isSupportMultiInstance");
        return isPluginSupportFeature("supportMultiInstance");
    }

    public boolean isSupportMultiSpeaker() {
        TLog.i(TAG, "enter isSupportMultiSpeaker");
        return isPluginSupportFeature("supportMultiSpeaker");
    }

    public boolean isSupportSampleRate() {
        TLog.i(TAG, "enter isSupportSampleRate");
        return isPluginSupportFeature("supportSampleRate");
    }

    /**
     * Returns 101 when unbound, 102 on IPC failure, and otherwise the service's code.
     */
    @Override
    public int prepare(Intent intent) {
        TLog.i(TAG, "prepare");
        if (!isBind()) {
            TLog.e(TAG, "prepare service unbind");
            return 101;
        }
        return this.mOptTtsService.map(ttsService -> prepareOnService(intent, ttsService)).orElse(101).intValue();
    }

    private Integer prepareOnService(Intent intent, ITtsService ttsService) {
        try {
            return ttsService.prepare(intent, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "prepare RemoteException");
            return 102;
        }
    }

    /**
     * Same event pattern with method id 1004.
     */
    @Override
    public void setIsSaveTtsData(boolean isSaveFile) {
        TLog.i(TAG, "setIsSaveTtsData");
        if (!isBind()) {
            TLog.e(TAG, "setIsSaveTtsData service unbind");
            sendCallback(101, 1004);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> setIsSaveTtsDataOnService(isSaveFile, ttsService));
    }

    private void setIsSaveTtsDataOnService(boolean isSaveFile, ITtsService ttsService) {
        try {
            ttsService.setIsSaveTtsData(isSaveFile, this.mLocalTtsCallback);
            sendCallback(100, 1004);
        } catch (RemoteException e) {
            sendCallback(102, 1004);
        }
    }

    /**
     * Passes the id unchanged. The zh-to-cn and numeric conversions apply only on the
     * doSpeak(text, intent) and old-interface paths.
     */
    @Override
    public boolean setLanguageType(String languageId) {
        TLog.i(TAG, "setLanguageType");
        if (!isBind()) {
            TLog.e(TAG, "setLanguageType service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> setLanguageTypeOnService(languageId, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean setLanguageTypeOnService(String languageId, ITtsService ttsService) {
        try {
            return ttsService.setLanguageType(languageId, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "setLanguageType RemoteException");
            return false;
        }
    }

    /**
     * Returns false when unbound, on IPC failure, or when the service itself returns false.
     */
    @Override
    public boolean setLogLevel(int logLevel, boolean logToConsole) {
        TLog.i(TAG, "setLogLevel");
        if (!isBind()) {
            TLog.e(TAG, "setLogLevel service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> setLogLevelOnService(logLevel, logToConsole, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean setLogLevelOnService(int logLevel, boolean logToConsole, ITtsService ttsService) {
        try {
            return ttsService.setLogLevel(logLevel, logToConsole, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "setLogLevel RemoteException");
            return false;
        }
    }

    /**
     * Returns false when unbound, on IPC failure, or when the service rejects the params.
     */
    @Override
    public boolean setParams(InitParams params) {
        TLog.i(TAG, "setParams");
        if (!isBind()) {
            TLog.e(TAG, "setParams service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> setParamsOnService(params, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean setParamsOnService(InitParams params, ITtsService ttsService) {
        try {
            return ttsService.setParams(params, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "setParams RemoteException");
            return false;
        }
    }

    /**
     * The old-interface speak path calls the remote setStreamType directly when the extras carry
     * "streamType".
     */
    @Override
    public boolean setStreamType(int streamType) {
        TLog.i(TAG, "setStreamType");
        if (!isBind()) {
            TLog.e(TAG, "setStreamType service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> setStreamTypeOnService(streamType, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean setStreamTypeOnService(int streamType, ITtsService ttsService) {
        try {
            return ttsService.setStreamType(streamType, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "setStreamType RemoteException");
            return false;
        }
    }

    /**
     * V2 stop scoped by an intent. A null intent is rejected locally with event -100.
     */
    @Override
    public void doSpeakStop(Intent intent) {
        TLog.i(TAG, "doSpeakStopV2");
        doSpeakStopInner(intent, true);
    }

    /**
     * V2 query. A null intent returns false without contacting the service.
     */
    @Override
    public boolean isSpeaking(Intent intent) {
        TLog.i(TAG, "isSpeakingV2");
        return isSpeakingInner(intent, true);
    }

    /**
     * Shared by both stop variants. All events use method id 1005.
     */
    private void doSpeakStopInner(Intent intent, boolean isV2) {
        if (!isBind()) {
            TLog.e(TAG, "doSpeakStop service unbind");
            sendCallback(101, 1005);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doSpeakStopOnService(isV2, intent, ttsService));
    }

    /**
     * V1 calls doSpeakStop. V2 checks the intent first and sends -100 for null without any IPC.
     * Otherwise it calls doSpeakStopV2 and sends 100 after delivery or 102 on RemoteException.
     */
    private void doSpeakStopOnService(boolean isV2, Intent intent, ITtsService ttsService) {
        try {
            if (!isV2) {
                ttsService.doSpeakStop(this.mLocalTtsCallback);
                sendCallback(100, 1005);
            } else if (intent == null) {
                TLog.e(TAG, "doSpeakStopV2 intent is null");
                sendCallback(-100, 1005);
            } else {
                ttsService.doSpeakStopV2(intent, this.mLocalTtsCallback);
                sendCallback(100, 1005);
            }
        } catch (RemoteException e) {
            TLog.e(TAG, "doSpeakStop remoteException: " + e.getMessage());
            sendCallback(102, 1005);
        }
    }

    /**
     * Gives false when unbound, for a null V2 intent, or on IPC failure, so false does not prove
     * that nothing is speaking.
     */
    private boolean isSpeakingInner(Intent intent, boolean isV2) {
        if (!isBind()) {
            TLog.e(TAG, "isSpeaking service unbind");
            return false;
        }
        return this.mOptTtsService.map(ttsService -> isSpeakingOnService(isV2, intent, ttsService))
                .orElse(false).booleanValue();
    }

    private Boolean isSpeakingOnService(boolean isV2, Intent intent, ITtsService ttsService) {
        try {
            if (!isV2) {
                return ttsService.isSpeaking(this.mLocalTtsCallback);
            }
            if (intent == null) {
                TLog.e(TAG, "isSpeakingV2 intent is null");
                return false;
            }
            return ttsService.isSpeakingV2(intent, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "isSpeaking remoteException: " + e.getMessage());
            return false;
        }
    }

    /**
     * Under LOCK like the V1 form. A null intent ends with event -100 and method id 1006.
     */
    @Override
    public void doRelease(Intent intent) {
        synchronized (LOCK) {
            TLog.i(TAG, "doReleaseV2");
            doReleaseInner(intent, true);
        }
    }

    /**
     * Clearing mOriginLanguage comes before the bind check, so even an unbound release forces a
     * new doInit(Intent) before doSpeak(text, intent) will run.
     */
    private void doReleaseInner(Intent intent, boolean isV2) {
        this.mOriginLanguage = "";
        if (!isBind()) {
            TLog.e(TAG, "doRelease service unbind");
            sendCallback(101, 1006);
            return;
        }
        this.mOptTtsService.ifPresent(ttsService -> doReleaseOnService(isV2, intent, ttsService));
    }

    /**
     * All events use method id 1006. V1 releases everything, while V2 needs a non-null intent and
     * otherwise sends -100 without calling the service.
     */
    private void doReleaseOnService(boolean isV2, Intent intent, ITtsService ttsService) {
        try {
            if (!isV2) {
                ttsService.doRelease(this.mLocalTtsCallback);
                sendCallback(100, 1006);
                return;
            }
            if (intent == null) {
                TLog.e(TAG, "doReleaseV2 intent is null");
                sendCallback(-100, 1006);
            } else {
                ttsService.doReleaseV2(intent, this.mLocalTtsCallback);
                sendCallback(100, 1006);
            }
        } catch (RemoteException e) {
            TLog.e(TAG, "doRelease remoteException: " + e.getMessage());
            sendCallback(102, 1006);
        }
    }

    /**
     * Returns 101 when unbound and -108 when doInit(Intent) has not stored a language. Otherwise
     * it returns the code from the chosen speak path.
     */
    @Override
    public int doSpeak(String text, Intent intent) {
        TLog.i(TAG, "doSpeak(text, intent)");
        if (!isBind()) {
            TLog.e(TAG, "doSpeak service unbind");
            return 101;
        } else if (TextUtils.isEmpty(this.mOriginLanguage)) {
            TLog.i(TAG, "doSpeak failed default language empty");
            return -108;
        } else {
            return this.mOptTtsService.map(ttsService -> doSpeakWithIntentOnService(text, intent, ttsService))
                    .orElse(101).intValue();
        }
    }

    /**
     * Auto-invoke with plugin 524288 uses the older setParams/doSpeak interface. Every other
     * combination rewrites the intent extras in place (session, then language, then sample rate)
     * before doSpeakAS. The sample-rate step makes a provider call on each speak.
     */
    private Integer doSpeakWithIntentOnService(String text, Intent intent, ITtsService ttsService) {
        try {
            if (this.isAutoInvoke && this.mPlugin == 524288) {
                return doSpeakOldIntf(ttsService, text, intent);
            }
            modifySession(intent);
            modifyLanguage(intent);
            setSampleRateIfNeed(intent);
            return ttsService.doSpeakAS(text, intent, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "doSpeak RemoteException");
            return 102;
        }
    }

    /**
     * The language is taken from the intent and stored before any IPC. A missing or empty language
     * returns -108 and leaves mOriginLanguage empty, so later doSpeak(text, intent) calls also
     * fail with -108.
     */
    @Override
    public int doInit(Intent intent) {
        synchronized (LOCK) {
            TLog.i(TAG, "doInit(Intent) tts sdk version: 14.0.6.210");
            if (!isBind()) {
                TLog.e(TAG, "doInit service unbind");
                return 101;
            }
            this.mOriginLanguage = getLanFromInitIntent(intent);
            if (TextUtils.isEmpty(this.mOriginLanguage)) {
                TLog.w(TAG, "invoker set mOriginLanguage empty error");
                return -108;
            }
            TLog.i(TAG, "invoker set mOriginLanguage " + this.mOriginLanguage);
            return this.mOptTtsService.map(ttsService -> doInitWithIntentOnService(intent, ttsService))
                    .orElse(101).intValue();
        }
    }

    private Integer doInitWithIntentOnService(Intent intent, ITtsService ttsService) {
        return doInitInner(intent, ttsService);
    }

    /**
     * Auto-invoke outside the oversea setting first asks the speak ability to refresh its version
     * settings. With plugin 524288 it runs initOnAppStart, then the old doInit with params built
     * from the intent, mapping true to 100 and false to -112. All other cases add the sample rate
     * and use doInitAS.
     */
    private int doInitInner(Intent intent, ITtsService ttsService) {
        try {
            if (this.isAutoInvoke) {
                if (!SystemPropertyUtil.isOversea()) {
                    TtsSpeakAbility ttsSpeakAbility = this.mTtsSpeakAbility;
                    if (ttsSpeakAbility != null) {
                        Optional.ofNullable(ttsSpeakAbility).ifPresent(ability -> ability.getVersionSetting());
                    }
                }
                if (this.mPlugin == 524288) {
                    TLog.i(TAG, "copyEngineResult = " + ttsService.initOnAppStart(this.mLocalTtsCallback));
                    return ttsService.doInit(convertFromIntent(intent), this.mLocalTtsCallback) ? 100 : -112;
                }
            }
            setSampleRateIfNeed(intent);
            return ttsService.doInitAS(intent, this.mLocalTtsCallback);
        } catch (RemoteException e) {
            TLog.e(TAG, "doInit RemoteException");
            return 102;
        } catch (Exception e) {
            TLog.e(TAG, "doInit " + e.getClass().getCanonicalName());
            String errMsg = e.getLocalizedMessage();
            TLog.d(TAG, "doInit exception msg: " + errMsg);
            return 103;
        }
    }

    /**
     * Forwards every service callback to the caller's TtsCallback when one was given. Only
     * onSpeechFinish filters its calls, and callbacks with no caller callback are dropped.
     */
    private class LocalTtsCallback extends ITtsListener.Stub {
        private LocalTtsCallback() {
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onStart(String utteranceId) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onStart(utteranceId);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onSpeechStart(String utteranceId) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onSpeechStart(utteranceId);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onSpeechProgressChanged(String utteranceId, int progress) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onSpeechProgressChanged(utteranceId, progress);
            }
        }

        /**
         * -1 when no speak ability exists. isSpeakEnd treats that as the end and lets the finish
         * through.
         */
        private int getQueueSize() {
            if (TTSAPIMulService.this.mTtsSpeakAbility != null) {
                return TTSAPIMulService.this.mTtsSpeakAbility.getQueueSize();
            }
            TLog.e(TTSAPIMulService.TAG, "getQSize mTtsSpeakAbility is null");
            return -1;
        }

        /**
         * Forwards every finish unless auto-invoke is on, the oversea setting is off and plugin
         * 524288 is in use. Only that combination can split text in invokeOldIntfLogic.
         */
        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onSpeechFinish(String utteranceId) throws RemoteException {
            TLog.i(TTSAPIMulService.TAG, "enter onSpeechFinish");
            if (!TTSAPIMulService.this.isAutoInvoke || SystemPropertyUtil.isOversea() || TTSAPIMulService.this.mPlugin != 524288) {
                if (TTSAPIMulService.this.mInvokerCallback != null) {
                    TTSAPIMulService.this.mInvokerCallback.onSpeechFinish(utteranceId);
                }
            } else {
                // Split text: only report the finish of the last part
                boolean isSpeakEnd = TTSAPIMulService.this.isSpeakEnd(TTSAPIMulService.this.mOriginUtteranceId, utteranceId, getQueueSize());
                TLog.i(TTSAPIMulService.TAG, "onSpeechFinish isSpeakEnd: " + isSpeakEnd);
                if (!isSpeakEnd) {
                    return;
                }
                if (TTSAPIMulService.this.mInvokerCallback != null) {
                    TTSAPIMulService.this.mInvokerCallback.onSpeechFinish(utteranceId);
                }
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onError(String utteranceId, String errorMessage) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onError(utteranceId, errorMessage);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onFinish(String utteranceId) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onFinish(utteranceId);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onProgress(String utteranceId, byte[] ttsData, int progress) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onProgress(utteranceId, ttsData, progress);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onFormatChange(String utteranceId, Bundle audioFormat) throws RemoteException {
            TLog.i(TTSAPIMulService.TAG, "onFormatChange audioFormat: " + audioFormat.toString());
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onFormatChange(utteranceId, audioFormat);
            }
        }

        /**
         * Also receives the local status events built by sendCallback, so callers see both service
         * events and method_id status codes here.
         */
        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onEvent(int eventId, Bundle eventParams) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onEvent(eventId, eventParams);
            }
        }

        @Override // com.huawei.hiai.pdk.interfaces.tts.ITtsListener
        public void onResultCode(int resCode) throws RemoteException {
            if (TTSAPIMulService.this.mInvokerCallback != null) {
                TTSAPIMulService.this.mInvokerCallback.onResultCode(resCode);
            }
        }
    }

    /**
     * Checks run in order, and each failure returns at once: no extras give -100, a rejected
     * setParams gives -109, a rejected stream type gives -110. An "ssml" textType is only logged,
     * and the text is still spoken as plain input.
     */
    private int doSpeakOldIntf(ITtsService ttsService, String text, Intent intent) throws RemoteException {
        TLog.i(TAG, "doSpeakOldIntf");
        if (intent == null || intent.getExtras() == null) {
            TLog.i(TAG, "doSpeakOldIntf params intent is null");
            return -100;
        }
        Bundle ttsParams = intent.getExtras();
        if (!ttsService.setParams(buildInitParams(ttsParams), this.mLocalTtsCallback)) {
            TLog.i(TAG, "setParamsResult false");
            return -109;
        }
        boolean setStreamResult = true;
        if (ttsParams.containsKey("streamType")) {
            setStreamResult = ttsService.setStreamType(ttsParams.getInt("streamType"), this.mLocalTtsCallback);
        }
        if (!setStreamResult) {
            TLog.i(TAG, "setStreamResult false");
            return -110;
        }
        // getVersion reads mOptTtsService again rather than using the ttsService argument. The
        // language is set only when compareVersion accepts that version against 10.0.2.104.
        String pluginVersion = getVersion();
        TLog.i(TAG, "pluginVersion is " + pluginVersion);
        if (SystemPropertyUtil.compareVersion(pluginVersion, "10.0.2.104")) {
            ttsService.setLanguageType(convertLangugageType(ttsParams), this.mLocalTtsCallback);
        } else {
            TLog.i(TAG, "setLanguageType method not exits");
        }
        if (ttsParams.containsKey("textType") && "ssml".equals(ttsParams.getString("textType"))) {
            TLog.e(TAG, "old interface not support ssml type");
        }
        // A missing or empty utteranceId gets a random UUID. It is stored in mOriginUtteranceId
        // before speaking so that onSpeechFinish can match the part ids that come back.
        String utteranceId = null;
        if (ttsParams.containsKey("utteranceId")) {
            utteranceId = ttsParams.getString("utteranceId");
        }
        if (TextUtils.isEmpty(utteranceId)) {
            utteranceId = UUID.randomUUID().toString();
        }
        this.mOriginUtteranceId = utteranceId;
        return invokeOldIntfLogic(ttsService, text, utteranceId);
    }

    /**
     * Null text, text of at most 512 characters, or the oversea setting is spoken directly with
     * the queue size set to 1, so the first finish is reported. For example, 600 characters
     * outside the oversea setting go to the speak ability instead. The return value is 100 on both
     * paths.
     */
    private int invokeOldIntfLogic(ITtsService ttsService, String text, String utteranceId) throws RemoteException {
        TLog.i(TAG, "invokeOldIntfLogic");
        if (text == null || text.length() <= 512 || SystemPropertyUtil.isOversea()) {
            Optional.ofNullable(this.mTtsSpeakAbility).ifPresent(ability -> ability.setQueueSize(1));
            ttsService.doSpeak(text, utteranceId, this.mLocalTtsCallback);
        } else {
            // Long text is handed over to the speak ability
            Optional.ofNullable(this.mTtsSpeakAbility).ifPresent(ability -> {
                ability.resetQueueSize();
                ability.doTextSpeak(text, utteranceId);
            });
        }
        return 100;
    }

    /**
     * Copies only the keys that are present. Missing speed, volume or pitch keep whatever defaults
     * a new InitParams has.
     */
    private InitParams buildInitParams(Bundle ttsParams) {
        InitParams initParams = new InitParams();
        if (ttsParams.containsKey("speed")) {
            initParams.setSpeed(ttsParams.getInt("speed"));
        }
        if (ttsParams.containsKey("volume")) {
            initParams.setVolume(ttsParams.getInt("volume"));
        }
        if (ttsParams.containsKey("pitch")) {
            initParams.setPitch(ttsParams.getInt("pitch"));
        }
        return initParams;
    }

    /**
     * A null context returns 1, which bindTtsService sends as an event. A fresh TtsMulConnection
     * is stored before binding so that destroy or a rebind can find it.
     */
    private int connectToService(Context context) {
        TLog.i(TAG, "connectToService");
        if (context == null) {
            TLog.w(TAG, "connectToService context is null");
            return 1;
        }
        this.mContext = context;
        this.mOptConnection = Optional.of(new TtsMulConnection());
        return this.mOptConnection.map(conn -> bindPluginService(context, conn)).orElse(1).intValue();
    }

    /**
     * Uses an explicit component in the plugin framework package with BIND_AUTO_CREATE. A refused
     * bind clears both optionals and returns 1. Returning 0 means only that the request was
     * accepted.
     */
    private Integer bindPluginService(Context context, TtsMulConnection conn) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hiai", HIAI_FRAME_NAME));
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            return 0;
        }
        TLog.w(TAG, "bind to recognition service failed");
        this.mOptConnection = Optional.empty();
        this.mOptTtsService = Optional.empty();
        return 1;
    }

    /**
     * Runs on the calling thread and goes through the same onEvent path as service events.
     * messageId travels under "method_id" so the caller can tell which method the code belongs to.
     */
    private void sendCallback(int eventCode, int messageId) {
        Bundle eventParams = new Bundle();
        eventParams.putInt("method_id", messageId);
        try {
            this.mLocalTtsCallback.onEvent(eventCode, eventParams);
        } catch (RemoteException e) {
            TLog.e(TAG, "sendCallback onEvent remoteException: " + e.getMessage());
        }
    }

    /**
     * Only a "session" key that is present with an empty or null value is replaced with "{}", and
     * an absent key stays absent. getExtras returns a copy, so the change has to be written back
     * with putExtras.
     */
    private void modifySession(Intent intent) {
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null && params.containsKey("session") && TextUtils.isEmpty(params.getString("session"))) {
                params.putString("session", DEFAULT_SESSION_STR);
                intent.putExtras(params);
            }
        }
    }

    /**
     * An absent or empty language falls back to mOriginLanguage, and "zh" is rewritten to "cn".
     * For example, no language key with a default of "zh" stores "cn". A request for "en" is
     * stored unchanged, and nothing happens when the intent has no extras.
     */
    private void modifyLanguage(Intent intent) {
        String lanType;

        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null) {
                if (params.containsKey("language")) {
                    lanType = params.getString("language");
                    TLog.i(TAG, "invoker pass language " + lanType + " when doSpeak");
                } else {
                    lanType = "";
                }
                if (TextUtils.isEmpty(lanType)) {
                    TLog.i(TAG, "modifyLanguage to default language");
                    lanType = this.mOriginLanguage;
                }
                if ("zh".equals(lanType)) {
                    TLog.i(TAG, "modifyLanguage zh to cn");
                    params.putString("language", "cn");
                    intent.putExtras(params);
                    return;
                }
                params.putString("language", lanType);
                intent.putExtras(params);
            }
        }
    }

    /**
     * Each call asks the provider whether sample rates are supported. When they are, 24000 is
     * forced into the extras, replacing any value the caller set.
     */
    private void setSampleRateIfNeed(Intent intent) {
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null && isSupportSampleRate()) {
                params.putInt("sampleRate", 24000);
                intent.putExtras(params);
            }
        }
    }

    /**
     * Returns an empty string without intent, extras or key. getString can still yield null for a
     * present key, and doInit treats null and empty the same way through TextUtils.isEmpty.
     */
    private String getLanFromInitIntent(Intent intent) {
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params == null) {
                return "";
            }
            if (params.containsKey("language")) {
                return params.getString("language");
            }
        }
        return "";
    }

    /**
     * An empty value falls back to mOriginLanguage. Outside the oversea setting, "cn" or "zh"
     * become "0" and "en" or "en_US" become "1", ignoring case. Other values, and every value in
     * the oversea setting, pass through unchanged.
     */
    private String convertLangugageType(Bundle params) {
        String lanType;
        if (params != null && params.containsKey("language")) {
            lanType = params.getString("language");
        } else {
            lanType = "";
        }
        TLog.i(TAG, "before convert, lanType is " + lanType);
        if (TextUtils.isEmpty(lanType)) {
            TLog.i(TAG, "lanType is empty, use origin language");
            lanType = this.mOriginLanguage;
        }
        if (!SystemPropertyUtil.isOversea()) {
            if (lanType.equalsIgnoreCase(LANGUAGE_CN) || lanType.equalsIgnoreCase("zh")) {
                lanType = CONVERT_LANGUAGE_CN;
            }
            if (lanType.equalsIgnoreCase("en") || lanType.equalsIgnoreCase(LANGUAGE_EN_US)) {
                lanType = CONVERT_LANGUAGE_EN;
            }
            TLog.i(TAG, "after convert lanType is " + lanType);
        }
        return lanType;
    }

    /**
     * Mapping happens in two steps: category to an intermediate code, then collapsed. "mhd" and
     * "speaker" (1, 2) give 1, "pad" gives 3 and "hd" gives 4. "phone", both watches, "glasses",
     * unknown names and empty input all give 0. For example, "speaker" maps to 2, then to 1.
     */
    private int convertDeviceType(String deviceCategory) {
        TLog.i(TAG, "deviceCategory is " + deviceCategory);
        if (TextUtils.isEmpty(deviceCategory)) {
            return 0;
        }
        int itmpDeviceType = -1;
        switch (deviceCategory) {
            case "speaker":
                itmpDeviceType = 2;
                break;
            case "intelligentWatch":
                itmpDeviceType = 5;
                break;
            case "sportWatch":
                itmpDeviceType = 6;
                break;
            case "hd":
                itmpDeviceType = 4;
                break;
            case "mhd":
                itmpDeviceType = 1;
                break;
            case "pad":
                itmpDeviceType = 3;
                break;
            case "phone":
                itmpDeviceType = 0;
                break;
            case "glasses":
                itmpDeviceType = 7;
                break;
            default:
                break;
        }
        int deviceType = 0;
        if (itmpDeviceType == 1 || itmpDeviceType == 2) {
            deviceType = 1;
        } else if (itmpDeviceType == 3) {
            deviceType = 3;
        } else if (itmpDeviceType == 4) {
            deviceType = 4;
        }
        TLog.i(TAG, "convertDeviceType is " + deviceType);
        return deviceType;
    }

    /**
     * "deviceCategory" is applied after "deviceType", so when both are present the converted
     * category wins. For example, deviceType 3 with category "hd" ends as 4.
     */
    private InitParams convertFromIntent(Intent intent) {
        InitParams initParams = new InitParams();
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null) {
                if (params.containsKey("ak")) {
                    initParams.setAccessKey(params.getString("ak"));
                }
                if (params.containsKey("sk")) {
                    initParams.setSecretKey(params.getString("sk"));
                }
                if (params.containsKey("ttsMode")) {
                    initParams.setTtsMode(params.getInt("ttsMode"));
                }
                if (params.containsKey("deviceId")) {
                    initParams.setDeviceId(params.getString("deviceId"));
                }
                if (params.containsKey("deviceType")) {
                    initParams.setDeviceType(params.getInt("deviceType"));
                }
                if (params.containsKey("deviceCategory")) {
                    initParams.setDeviceType(convertDeviceType(params.getString("deviceCategory")));
                }
                if (params.containsKey("speaker")) {
                    initParams.setSpeaker(params.getInt("speaker"));
                }
                if (params.containsKey("deviceName")) {
                    initParams.setDeviceName(params.getString("deviceName"));
                }
                if (params.containsKey("osVersion")) {
                    initParams.setOsVersion(params.getString("osVersion"));
                }
                if (params.containsKey("romVersion")) {
                    initParams.setRomVersion(params.getString("romVersion"));
                }
            }
        }
        return initParams;
    }

    /**
     * Sends a one-element "featureNames" array and reads the boolean stored under the same name. A
     * missing provider, a missing key or an empty result all give false.
     */
    private boolean isPluginSupportFeature(String featureName) {
        if (TextUtils.isEmpty(featureName)) {
            TLog.i(TAG, "isPluginSupportFeature featureName is null or empty");
            return false;
        }
        Bundle param = new Bundle();
        param.putStringArray("featureNames", new String[]{featureName});
        Optional<Bundle> pluginSupportResult = getPluginSupportFeatures(param);
        boolean isSpportFeature = pluginSupportResult.isPresent() ? pluginSupportResult.get().getBoolean(featureName) : false;
        TLog.i(TAG, featureName + " = " + isSpportFeature);
        return isSpportFeature;
    }

    /**
     * Example: with origin "abc" and 3 parts, a finish for "abc2" gives suffix "2", which matches
     * 3 - 1 and ends the speech, while "abc1" does not. A negative count, a count of 1, an empty
     * id, an id equal to the origin, or one that does not start with it are all treated as the
     * end.
     */
    private boolean isSpeakEnd(String originUtteranceId, String utteranceId, int orginSplitNum) {
        TLog.i(TAG, "splitNum = " + orginSplitNum + ", utteranceId = " + utteranceId + ", originUtteranceId = " + originUtteranceId);
        if (orginSplitNum < 0) {
            TLog.e(TAG, "splitNum illegal");
            return true;
        } else if (orginSplitNum == 1) {
            TLog.i(TAG, "only one");
            return true;
        } else if (TextUtils.isEmpty(utteranceId)) {
            TLog.i(TAG, "isSpeakEnd utteranceId is empty");
            return true;
        } else if (utteranceId.equals(originUtteranceId) || !utteranceId.startsWith(originUtteranceId)) {
            return true;
        } else {
            // Part ids are the origin id followed by the part index
            String firstPart = String.valueOf(orginSplitNum - 1);
            String secondPart = utteranceId.substring(originUtteranceId.length());
            TLog.i(TAG, "first part is " + firstPart + ", second part is " + secondPart);
            return firstPart.equals(secondPart);
        }
    }

    // Reads the version code of the "tts" plugin split of the HiAI package via ApplicationInfoEx.
    private int parseVersionCode() {
        TLog.i(TAG, "getPackageVersion");
        Context context = this.mContext;
        if (context == null) {
            TLog.e(TAG, "context null");
            return -1;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            TLog.e(TAG, "getVersionCode get PackageManager failed");
            return -1;
        }
        try {
            // MATCH_UNINSTALLED_PACKAGES also returns info for a package kept with data but
            // uninstalled. A package that is missing entirely lands in the NameNotFoundException
            // branch with -1.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.huawei.hiai", PackageManager.MATCH_UNINSTALLED_PACKAGES);
            Class<?> aClass = ReflectUtil.forName("com.huawei.android.content.pm.ApplicationInfoEx").orElse(null);
            Object aInstance = ReflectUtil.newInstance(ReflectUtil.getDeclaredConstructor(aClass, ApplicationInfo.class).orElse(null), applicationInfo).orElse(null);
            // getSplitArray falls back to the empty arrays passed here, which make splitCount 0 so
            // the method returns -1.
            int[] splitVCode = getSplitArray(aClass, aInstance, "getSplitVersionCodes", applicationInfo, new int[0]);
            int[] splitFlag = getSplitArray(aClass, aInstance, "getHwSplitFlags", applicationInfo, new int[0]);
            // A constant that cannot be found is -1, with all bits set, so the matching flag test
            // in the loop then matches any non-zero flag value.
            int configFlag = getConstant(aClass, aInstance, "FLAG_HW_SPLIT_CONFIG");
            int featureFlag = getConstant(aClass, aInstance, "FLAG_HW_SPLIT_FEATURE");
            int pluginFlag = getConstant(aClass, aInstance, "FLAG_HW_SPLIT_PLUGIN");
            if (applicationInfo.splitNames == null) {
                return -1;
            }
            // The three arrays are indexed in parallel, so only indexes valid in all of them are
            // scanned.
            int splitCount = Math.min(applicationInfo.splitNames.length, Math.min(splitFlag.length, splitVCode.length));
            // A split counts only when it lacks the config flag and carries both the feature and
            // plugin flags. The first such split named "tts" gives the result, and every other
            // split is skipped.
            for (int index = 0; index < splitCount; index++) {
                String splitName = applicationInfo.splitNames[index];
                if ((splitFlag[index] & configFlag) != 0) {
                    TLog.w(TAG, "getVersionCode configuration：" + splitName);
                } else if ((splitFlag[index] & featureFlag) == 0) {
                    TLog.w(TAG, "getVersionCode unknown split：" + splitName);
                } else if ((splitFlag[index] & pluginFlag) == 0) {
                    TLog.w(TAG, "getVersionCode dynamic-feature：" + splitName);
                } else {
                    int versionCode = splitVCode[index];
                    if ("tts".equals(splitName)) {
                        TLog.i(TAG, "getVersionCode pluginName：" + splitName + " versionCode：" + versionCode);
                        return versionCode;
                    }
                }
            }
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "app is not installed:com.huawei.hiai");
            return -1;
        }
    }

    /**
     * Returns -1 when the field is not found. Otherwise the value is read through ReflectUtil on
     * the given instance.
     */
    private int getConstant(Class<?> clazz, Object instance, String name) {
        Optional<Field> fieldOptional = ReflectUtil.getField(clazz, name);
        if (!fieldOptional.isPresent()) {
            return -1;
        }
        Field field = fieldOptional.get();
        return ReflectUtil.getFieldInt(instance, field);
    }

    /**
     * Any result that is not an int array, including null, is replaced by defaultValue, so callers
     * always get a non-null array.
     */
    private int[] getSplitArray(Class<?> clazz, Object aInstance, String methodName, ApplicationInfo applicationInfo, int[] defaultValue) {
        Object splitArray = ReflectUtil.invoke(aInstance, ReflectUtil.getMethod(clazz, methodName, ApplicationInfo.class).orElse(null), applicationInfo).orElse(null);
        return splitArray instanceof int[] ? (int[]) splitArray : defaultValue;
    }

    /**
     * -1 selects automatic choice. 0, 1 and 2 select 524288, 525312 and 526336 and clear
     * auto-invoke. Any other value gives 524288 and leaves isAutoInvoke at its initial false.
     */
    private void setPluginFlag(int engineType) {
        TLog.i(TAG, "setPluginFlag = " + engineType);
        if (engineType != -1) {
            if (engineType == 0) {
                flagTtsPlugin();
            } else if (engineType == 1) {
                flagTtsAsPlugin();
            } else if (engineType != 2) {
                this.mPlugin = 524288;
            } else {
                flagTtsTalkbackPlugin();
            }
        } else {
            flagTtsPluginAuto();
        }
    }

    /**
     * The fixed engine choices clear auto-invoke, so the old-interface paths in
     * doSpeakWithIntentOnService, doInitInner and onSpeechFinish never run for them.
     */
    private void flagTtsPlugin() {
        this.isAutoInvoke = false;
        this.mPlugin = 524288;
    }

    /**
     * The checks run in order: the oversea setting gives 524288, a true TtsStringUtil.isHonorStr
     * gives 525312, and a system version code below 1100 gives 524288. Everything else gets
     * 525312, and auto-invoke stays on in every case.
     */
    private void flagTtsPluginAuto() {
        this.isAutoInvoke = true;
        if (SystemPropertyUtil.isOversea()) {
            TLog.i(TAG, "oversea");
            this.mPlugin = 524288;
        } else if (TtsStringUtil.isHonorStr()) {
            TLog.i(TAG, "honor device");
            this.mPlugin = 525312;
        } else if (SystemPropertyUtil.getEMUIVersionCode() < 1100) {
            TLog.i(TAG, "TTS_PLUGIN_ID");
            this.mPlugin = 524288;
        } else {
            TLog.i(TAG, "TTS_AS_PLUGIN_ID");
            this.mPlugin = 525312;
        }
    }

    private void flagTtsAsPlugin() {
        this.isAutoInvoke = false;
        this.mPlugin = 525312;
    }

    private void flagTtsTalkbackPlugin() {
        this.isAutoInvoke = false;
        this.mPlugin = 526336;
    }
}
