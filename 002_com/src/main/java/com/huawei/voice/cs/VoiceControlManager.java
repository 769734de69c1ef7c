/*
 * Collects what is on screen for a voice command, matches recognized speech against it, and
 * carries out the chosen operation, all through shared static state. register records the app
 * name, screen size and inject permission, installs one activity notifier and, for the
 * DRALERIA_PACKAGE_NAME host, a handler thread that follows tasks moved to front; these keep
 * sComponent current and send connect requests. fetchVisibleInfo then asks the system for the
 * content of sComponent with a binder callback and waits up to TIME_OUT ms for the JSON it stores
 * in viewJsonArray. matchVisibleIntent matches speech against that JSON and the local view lists,
 * and executeVisibleIntent clicks, goes back or home, or swipes. The expected order is register,
 * fetch, match, execute, then unregister, which resets the state.
 */
package com.huawei.voice.cs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.vgui.alog.LibraryInitializer;
import com.huawei.voice.cs.bean.StatisticsBean;
import com.huawei.voice.cs.bean.VisibleInfoResultBean;
import com.huawei.voice.cs.bean.VisibleOperateResultBean;
import com.huawei.voice.cs.model.MatchResultInfoMgr;
import com.huawei.voice.cs.util.AppUtil;
import com.huawei.voice.cs.util.DisplayUtil;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.cs.util.ThreadPoolUtil;
import com.huawei.voice.cs.viewclick.Action;
import com.huawei.voice.cs.viewclick.ViewHelper;
import com.huawei.voice.cs.viewclick.ViewInfo;
import com.huawei.voice.match.VoiceMatchUtil;
import com.huawei.voice.match.bean.MatchResultBean;
import com.huawei.voice.match.manager.VoiceTextMatchMgr;
import com.huawei.voice.match.util.StringUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整个voiceControlSensor使用该类
 *
 */
public class VoiceControlManager {

    private static final String TAG = "VoiceControlManager";

    /**
     * Sent under the key "Escape_trunk_classname" in every request bundle built by getBaseBundle.
     */
    private static final String REQUEST_CLASS = "com.huawei.voice.cs.ContentSensorCallback";

    /**
     * Method name for full content requests from fetchVisibleInfo, which also carry the callback
     * binder built in createBundle.
     */
    private static final String REQUEST_METHOD = "contentSensorCallback";

    /**
     * Method name for the connect requests sent by the activity notifier and handleAppToFront;
     * these bundles carry no callback binder.
     */
    private static final String REQUEST_CONNECT = "contentSensorConnect";

    /**
     * Reason string passed with the notifier to registerHwActivityNotifier.
     */
    private static final String REASON = "activityLifeState";

    /**
     * Activity whose content is requested and whose name goes into match results. It is set by the
     * activity notifier, componentNameSet and fetchVisibleInfo, and nulled by infoClear.
     */
    private static ComponentName sComponent;

    // 用于定时期等待aidl回调
    private static final int TIME_OUT = 500;

    /**
     * hiCar全屏onResume回调是否已触发
     */
    private static boolean isActivityNotifyCalled = false;

    /**
     * 当前应用包名，根据包名做相对应的逻辑处理
     */
    private static String sAppName;

    // 返回的json
    private static String viewJsonArray;

    // 当前等待中的请求所用的latch，仅接受其对应的回调结果
    private static volatile CountDownLatch sCurrentLatch;

    /**
     * Host package that also parses views locally, follows tasks moved to front and uses its own
     * gesture size.
     */
    public static final String DRALERIA_PACKAGE_NAME = "com.huawei.draleria";

    /**
     * Host package that skips icon handling and forwards most operations to the remote onSuccessTV
     * callback.
     */
    public static final String TV_PACKAGE_NAME = "com.huawei.vassistanthd";

    // 匹配模式
    private static int sMatchMode = 1;

    /**
     * Read by AppUtil.getTopApp in the activity notifier; only register sets it, and infoClear
     * sets it back to null.
     */
    private static ActivityManager sActivityManager;

    /**
     * Text views from the local parse in fetchVisibleInfo, filled only for the
     * DRALERIA_PACKAGE_NAME host. They are appended to fetch results, merged in doMatch and
     * searched by performClick.
     */
    private static CopyOnWriteArrayList<ViewInfo> textList = new CopyOnWriteArrayList<>();

    /**
     * Icon views from the local parse and from the remote getIconInfo in prepareIconSemantic;
     * performClick searches them after textList.
     */
    private static CopyOnWriteArrayList<ViewInfo> iconInfoList = new CopyOnWriteArrayList<>();

    /**
     * Icon images passed with iconInfoList to parseIconSemantic on a pool thread; the
     * copy-on-write lists let that thread iterate a snapshot while later calls clear or refill
     * them.
     */
    private static CopyOnWriteArrayList<ImageInfo> iconInfo = new CopyOnWriteArrayList<>();

    /**
     * Holds at most one entry, because register only adds when the list is empty; its monitor also
     * guards register and unregister.
     */
    private static final List<InnerActivityNotifier> ACTIVITY_NOTIFIERS = new ArrayList<>(5);

    /**
     * Held across the whole clear, parse, request and wait of fetchVisibleInfo, so two fetches
     * cannot interleave their list refills or their writes to viewJsonArray.
     */
    private static final Object METHOD_LOCK = new Object();

    /**
     * Created only on the first register of the DRALERIA_PACKAGE_NAME host; quit and nulled by
     * unregister.
     */
    private static HandlerThread handlerThread = null;

    /**
     * Top activity of the task most recently moved to front, written by handleAppToFront on the
     * handler thread and read by fetchVisibleInfo.
     */
    private static ComponentName sCurrentTopAppComponentName = null;

    /**
     * Screen height in pixels from register, passed with sDeviceWidth to the phone swipes in
     * actionForPhone.
     */
    private static int sDeviceHeight;

    private static int sDeviceWidth;

    /**
     * Public and mutable, so callers may change it directly as well as through
     * setDeviceHeightAndWidth.
     */
    public static int sDraleriaHeight = 480;

    public static int sDraleriaWidth = 800;

    /**
     * Display sent as "display_id" in content requests and used by the local parseRootView; it
     * stays 0 until setDisplayId is called.
     */
    private static int sDisplayId;

    /**
     * The one notifier handed to the system; created lazily by initActivityNotifier and nulled by
     * unregister.
     */
    private static InnerActivityNotifier sActivityNotifier;

    /**
     * Set in getContextInfo from a permission check on the host package; the non-click gestures in
     * execClick are skipped when it is false.
     */
    private static boolean isHaveInjectEventsPermission;

    private static InputManager sInputManager;

    /**
     * 向发起方返回匹配结果,移植aidl调用
     */
    private static ViewCallback viewCallback;

    private static final int INITIAL_CAPACITY = 5;

    /**
     * Returns a VisibleInfoResultBean as JSON. Code 1 means there is no component outside the
     * DRALERIA_PACKAGE_NAME host, 2 means nothing arrived before the wait ended, and 0 means success.
     * A successful result lists the remote views followed by the locally parsed text views.
     */
    public static String fetchVisibleInfo() {
        // Counter 0 counts every call, including those that return early with code 1.
        FuncRunStatistic.in(TAG, "fetchVisibleInfo_start");
        StatisticsBean.increase(0);
        FuncRunStatistic.in(TAG, "fetchVisibleInfo Version: " + getVersion());
        // Measured from here so the runtime logged by the result builders covers the local parse
        // and the remote wait.
        long startTime = System.currentTimeMillis();
        // When the host is the DRALERIA_PACKAGE_NAME app, the component comes from the last task
        // moved to front. A component set by the activity notifier is kept only while it is in the
        // same package as that task, because the notifier gives the exact fullscreen activity
        // class.
        if (DRALERIA_PACKAGE_NAME.equals(sAppName) && sCurrentTopAppComponentName != null) {
            // Example: the notifier set sComponent to com.a/.Player in fullscreen, then a task
            // with top activity com.a/.Main moves to front. The packages match, so Player is kept.
            // If the task's top is com.b/.Main, the component switches to it.
            if (isActivityNotifyCalled) {
                if (sComponent != null) {
                    // 不同app跳转，更新组件名
                    if (!sCurrentTopAppComponentName.getPackageName().equals(sComponent.getPackageName())) {
                        setComponent(sCurrentTopAppComponentName);
                    }
                } else {
                    setComponent(sCurrentTopAppComponentName);
                }
            } else {
                // While no fullscreen resume has been reported, the task's top activity always
                // replaces sComponent.
                setComponent(sCurrentTopAppComponentName);
            }
        }
        // The DRALERIA_PACKAGE_NAME host may go on with no component; it then relies only on the
        // views it parses itself on sDisplayId.
        if (sComponent == null) {
            if (!DRALERIA_PACKAGE_NAME.equals(sAppName)) {
                VoiceLogUtil.error(TAG, "fetchVisibleInfo: ComponentName can not be null, cs may occur error!");
                FuncRunStatistic.out(TAG, "fetchVisibleInfo_cs_error");
                return new Gson().toJson(new VisibleInfoResultBean(1));
            }
        } else {
            VoiceLogUtil.debug(TAG, "fetchVisibleInfo:ComponentName: "
                    + sComponent.getPackageName() + "/" + sComponent.getClassName());
        }

        // The lock is held through the remote wait, so a concurrent fetch can block for up to
        // TIME_OUT ms plus its own work.
        synchronized (METHOD_LOCK) {
            FuncRunStatistic.in(TAG, "fetchVisibleInfo_run");
            // The lists are emptied before refilling so this result never mixes with views from an
            // earlier fetch.
            textList.clear();
            iconInfoList.clear();
            iconInfo.clear();
            VoiceMatchUtil.iconList.clear();
            if (DRALERIA_PACKAGE_NAME.equals(sAppName)) {
                // The local parse uses the same display id and device type as the remote request;
                // for other hosts textList stays empty.
                ContentSensorCallback contentSensorCallback = new ContentSensorCallback();
                contentSensorCallback.parseRootView(sDisplayId, getDeviceType(), false);
                textList.addAll(contentSensorCallback.getTextList());
                iconInfoList.addAll(contentSensorCallback.getIconInfoList());
                iconInfo.addAll(contentSensorCallback.getIconInfo());
            }
            return asyncGetActivityContent(startTime);
        }
    }

    /**
     * Sends the content request, blocks on a fresh latch for at most TIME_OUT ms, then builds the
     * result. With no component, which only the DRALERIA_PACKAGE_NAME host reaches, it skips the
     * request and returns success with the local views alone.
     */
    private static String asyncGetActivityContent(long startTime) {
        FuncRunStatistic.in(TAG, "ActivityManagerEx.requestContentNode");
        long time = System.currentTimeMillis();
        // Reset first so JSON from an earlier fetch is never reported when no callback arrives
        // this time.
        viewJsonArray = "";
        CountDownLatch latch = new CountDownLatch(1);
        // Publishing the latch lets the binder callback check it is answering the current request;
        // a late answer to an older request carries another latch and is not stored.
        sCurrentLatch = latch;
        if (sComponent != null) {
            VoiceLogUtil.info(TAG, "asyncGetActivityContent: sComponent = " + sComponent);
            ActivityManagerEx.requestContentNode(sComponent, createBundle(latch), 0);
            VoiceLogUtil.debug(TAG, "fetchVisibleInfo await start!");
            try {
                // A false return means the wait timed out; processing goes on either way, and the
                // outcome depends only on whether viewJsonArray was filled. An interruption is
                // logged and handled the same way.
                if (latch.await(TIME_OUT, TimeUnit.MILLISECONDS)) {
                    VoiceLogUtil.debug(TAG, "fetchVisibleInfo await complete");
                }
            } catch (InterruptedException exception) {
                VoiceLogUtil.error(TAG, "fetchVisibleInfo: InterruptedException = " + exception.getMessage());
            }
            long getViewInfoCost = System.currentTimeMillis() - time;
            // The 200 ms mark is below TIME_OUT; for example, an answer after 350 ms is still used
            // but counter 6 records a slow fetch.
            if (getViewInfoCost > 200) {
                VoiceLogUtil.info(TAG, "fetchVisibleInfo out of time : 200ms");
                StatisticsBean.increase(6);
            }
            FuncRunStatistic.out(TAG, "ActivityManagerEx.requestContentNode");
            FuncRunStatistic.runtime(TAG, "ActivityManagerEx.requestContentNode", System.currentTimeMillis() - time);
            return processFetchResult(startTime);
        } else {
            FuncRunStatistic.out(TAG, "fetchVisibleInfo_componet_null");
            if (!TV_PACKAGE_NAME.equals(sAppName)) {
                prepareIconSemantic();
            }
            // No timeout check on this path: code 0 is returned even when the local parse found no
            // text.
            return getFetchSuccessResult(startTime);
        }
    }

    /**
     * Timeout is reported only when both sources are empty; for example, a DRALERIA_PACKAGE_NAME
     * host with local text but no remote answer still gets code 0.
     */
    private static String processFetchResult(long startTime) {
        if (TextUtils.isEmpty(viewJsonArray) && textList.size() == 0) {
            FuncRunStatistic.out(TAG, "fetchVisibleInfo_timeout");
            return getFetchTimeoutResult(startTime);
        }
        if (!TV_PACKAGE_NAME.equals(sAppName)) {
            prepareIconSemantic();
        }
        FuncRunStatistic.out(TAG, "fetchVisibleInfo_success");
        return getFetchSuccessResult(startTime);
    }

    /**
     * Pulls icon images and icon descriptors through the remote callback, appends them to the icon
     * lists and starts icon semantic parsing on the pool. If the second remote call fails, the
     * images from the first stay appended without matching icon views.
     */
    private static void prepareIconSemantic() {

        // viewCallback可能为空，需要判空
        if (viewCallback != null) {
            try {
                List<ImageInfo> imageList = viewCallback.getImageList();
                iconInfo.addAll(imageList);

                List<ViewInfo> icons = VoiceTextMatchMgr.viewInfoJsonParse(viewCallback.getIconInfo());
                iconInfoList.addAll(icons);
            } catch (RemoteException exception) {
                VoiceLogUtil.error(TAG, "prepareIconSemantic: icon analysis Exception: ");
            }
        }
        // Runs asynchronously; fetchVisibleInfo returns without waiting for the parsing to finish.
        ThreadPoolUtil.getInstance().execute(() -> {
            // 获取图标图片进行检测，图标话语义获取
            // 图标图片本地化
            VoiceMatchUtil.parseIconSemantic(iconInfo, iconInfoList);
        });
    }

    /**
     * Builds the code 0 result with the remote views first and the local textList entries after
     * them.
     */
    private static String getFetchSuccessResult(long startTime) {
        VoiceLogUtil.warn(TAG, "fetchVisibleInfo: fetch success!");
        VisibleInfoResultBean visibleInfoBean = new VisibleInfoResultBean(0);
        List<ViewInfo> viewInfoList = VoiceTextMatchMgr.viewInfoJsonParse(viewJsonArray);
        if (textList != null) {
            viewInfoList.addAll(textList);
        }
        visibleInfoBean.setVisibleInfo(viewInfoList);
        String visibleInfoJson = new Gson().toJson(visibleInfoBean);
        VoiceLogUtil.debug(TAG, "fetchVisibleInfo: visibleInfoJson：" + visibleInfoJson);
        FuncRunStatistic.out(TAG, "fetchVisibleInfo");
        FuncRunStatistic.runtime(TAG, "fetchVisibleInfo success", System.currentTimeMillis() - startTime);
        return visibleInfoJson;
    }

    /**
     * Tells the remote side about the timeout through isTimeout(true) before returning code 2; a
     * failed remote call is only logged.
     */
    private static String getFetchTimeoutResult(long startTime) {
        VoiceLogUtil.warn(TAG, "fetchVisibleInfo: fetch timeout");
        if (viewCallback != null) {
            try {
                viewCallback.isTimeout(true);
            } catch (RemoteException exception) {
                VoiceLogUtil.error(TAG, "fetchVisibleInfo RemoteException = ");
            }
        }
        FuncRunStatistic.out(TAG, "fetchVisibleInfo");
        FuncRunStatistic.runtime(TAG, "fetchVisibleInfo timeout", System.currentTimeMillis() - startTime);
        return new Gson().toJson(new VisibleInfoResultBean(2));
    }

    /**
     * Adds the display id, device type and a callback binder under "Escape_trunk_binder" to the
     * base keys. Its three methods are called remotely: onViewParsed2Json delivers the content
     * JSON and releases the latch, setCallback hands over the ViewCallback, and
     * getStatisticsString passes timing data to StatisticsBean.
     */
    private static Bundle createBundle(CountDownLatch latch) {
        VoiceLogUtil.debug(TAG, "createBundle enter");
        Bundle bundle = getBaseBundle(REQUEST_METHOD);
        VoiceLogUtil.info(TAG, "createBundle display_id = " + sDisplayId);
        bundle.putInt("display_id", sDisplayId);
        bundle.putInt("device_type", getDeviceType());
        bundle.putBinder("Escape_trunk_binder", new ViewController.Stub() {
            @Override
            public void onViewParsed2Json(String jsonArray) throws RemoteException {
                FuncRunStatistic.out(TAG, "aidl.onViewParsed2Json");
                VoiceLogUtil.debug(TAG, "AIDL onViewParsed2Json jsonArray = " + jsonArray);
                // Kept only for the current latch and only when something remains after removing
                // every "[]"; for example "[]" and "[][]" are rejected while "[{...}]" is stored.
                if (latch == sCurrentLatch && !TextUtils.isEmpty(jsonArray.replace("[]", ""))) {
                    viewJsonArray = jsonArray;
                }
                // aidl返回空可能存在问题，不能确认是否还有后续，不用判断，以此为准
                if (latch != null) {
                    // The latch is released even when the JSON was rejected, so an empty answer
                    // ends the wait early and the fetch reports code 2 unless local text exists.
                    latch.countDown();
                }
            }

            @Override
            public void setCallback(ViewCallback callback) throws RemoteException {
                // The stored callback is used later by prepareIconSemantic, matching and
                // execution; a later remote call replaces it and infoClear drops it.
                viewCallback = callback;
            }

            @Override
            public void getStatisticsString(String cost) throws RemoteException {
                StatisticsBean.parseViewInfo(cost);
            }
        }.asBinder());
        return bundle;
    }

    /**
     * 2 for the DRALERIA_PACKAGE_NAME host, 1 for TV_PACKAGE_NAME, 0 for any other app. The same
     * value goes to the remote side and to the local parseRootView.
     */
    private static int getDeviceType() {
        if (DRALERIA_PACKAGE_NAME.equals(sAppName)) {
            return 2;
        } else if (TV_PACKAGE_NAME.equals(sAppName)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Keys shared by every request: host package, callback class name and the requested method.
     */
    private static Bundle getBaseBundle(String requestMethod) {
        Bundle bundle = new Bundle();
        bundle.putString("Escape_trunk_appname", sAppName);
        bundle.putString("Escape_trunk_classname", REQUEST_CLASS);
        bundle.putString("Escape_trunk_method", requestMethod);
        return bundle;
    }

    /**
     * Ends the remote session with onFinish, rejects invalid speech with null, matches text
     * against the remote and local views, falls back to icons when text matching fails, forces a
     * failure for some special words, and serializes the result with sMatchMode and sComponent.
     */
    public static String matchVisibleIntent(String capitalAsrText) {
        FuncRunStatistic.in(TAG, "matchVisibleIntent");
        // onFinish is sent before validation, so even rejected input ends the remote session.
        if (viewCallback != null) {
            try {
                viewCallback.onFinish();
            } catch (RemoteException exception) {
                VoiceLogUtil.error(TAG, "matchVisibleIntent: RemoteException e.msg = ");
            }
        }
        long startTime = System.currentTimeMillis();
        // Only the null check matters here; the original text, not the normalized one, is passed
        // to the matchers.
        if (inputAsrCheck(capitalAsrText) == null) {
            VoiceLogUtil.error(TAG, "matchVisibleIntent: user input is null");
            FuncRunStatistic.out(TAG, "matchVisibleIntent_asr_null");
            return null;
        }
        // Counter 1 counts only input that passed validation.
        StatisticsBean.increase(1);
        // 匹配结果信息体
        MatchResultBean resultBean;
        // The TV_PACKAGE_NAME search result screen is always matched as if no view info were
        // present. Outside the DRALERIA_PACKAGE_NAME host this gives result type 1.
        if (!TextUtils.isEmpty(viewJsonArray) && !(sComponent != null
            && "com.huawei.vassistanthd.search.main.SearchResultActivity".equals(sComponent.getClassName()))) {
            resultBean = doMatch(capitalAsrText);
        } else {
            resultBean = doMatchWhenNoViewInfo(capitalAsrText);
        }

        // 如果视图元素文本未匹配，则进行图标匹配
        if (resultBean.getResultType() == 2) {
            VoiceLogUtil.info(TAG, "matchVisibleIntent: match asr with iconList");

            // TV不支持图标匹配
            if (!TV_PACKAGE_NAME.equals(sAppName)) {
                // A matcher error with this exact text stops the icon fallback, keeping the text
                // match failure.
                if (!"draleRia intent, voice control ignore".equals(resultBean.getErrorText())) {
                    resultBean = VoiceMatchUtil.iconMatch(capitalAsrText);
                }
            }
        }

        // Example: speech "播放" matched to successText "播放视频" is replaced by a type 2 failure,
        // while "加入收藏" matched to exactly "加入收藏" is kept. These words must match the whole
        // filtered speech.
        if (((StringUtil.filterSpecialCharacters(capitalAsrText).equals("播放")
                || StringUtil.filterSpecialCharacters(capitalAsrText).contains("收藏"))
                && !StringUtil.filterSpecialCharacters(capitalAsrText).equals(resultBean.getSuccessText()))) {
            resultBean = new MatchResultBean.Builder().setResultType(2)
                    .setErrorText("asr is special, special handler, must complete match").build();
        }

        // sComponent goes into the serialized result even when it is null.
        String result = MatchResultInfoMgr.getMatchResultBeanStr(resultBean, sMatchMode, sComponent);
        VoiceLogUtil.debug(TAG, "matchVisibleIntent: visibleIntentInfo = " + result);
        FuncRunStatistic.out(TAG, "matchVisibleIntent");
        FuncRunStatistic.runtime(TAG, "matchVisibleIntent", System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * Used when no remote view JSON is present. Only the DRALERIA_PACKAGE_NAME host can still match,
     * against its local text list. Everything else fails with type 1.
     */
    private static MatchResultBean doMatchWhenNoViewInfo(String capitalAsrText) {
        // 有一些无法获取到viewInfo的情况，也需要进行匹配
        MatchResultBean resultBean;
        // 如果是HiCar侧边栏
        if (DRALERIA_PACKAGE_NAME.equals(sAppName)) {
            VoiceLogUtil.info(TAG, "match draleRia dock area.");
            if (textList != null) {
                for (ViewInfo value : textList) {
                    VoiceLogUtil.info(TAG, "matchVisibleIntent weakReference view info text = " + value.getText());
                }
                resultBean = doMatchVoice(textList, capitalAsrText, sAppName);
                // The dump of view data runs only with debug logging, which register turns on for
                // debuggable apps.
                if (VoiceLogUtil.LOG_DEBUG) {
                    debugMatchInfo(capitalAsrText, new Gson().toJson(textList), resultBean.getResultType());
                }
            } else {
                resultBean = doMatchVoice(null, capitalAsrText, sAppName);
            }
        } else {
            VoiceLogUtil.info(TAG, "matchVisibleIntent: match failed cause of viewJsonArray is empty.");
            resultBean = new MatchResultBean.Builder().setResultType(1)
                    .setErrorText("contentSensor get info failed").build();
        }
        return resultBean;
    }

    /**
     * Merges local text views into the parsed remote views by exact text, skipping empty texts.
     * Example: remote has "设置", local has "设置", "返回", "返回"; only the first "返回" is added, because
     * the list grows as it is checked.
     */
    private static MatchResultBean doMatch(String capitalAsrText) {
        long startTime = System.currentTimeMillis();
        VoiceLogUtil.info(TAG, "matchVisibleIntent: match asr with viewJsonArray");

        // 将视图数组json解析成JavaBean
        List<ViewInfo> viewInfos = VoiceTextMatchMgr.viewInfoJsonParse(viewJsonArray);
        for (ViewInfo view : textList) {
            if (!TextUtils.isEmpty(view.getText())) {
                boolean isContain = false;
                for (ViewInfo viewInfo : viewInfos) {
                    if (view.getText().equals(viewInfo.getText())) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    viewInfos.add(view);
                }
            }
        }

        // 进行语音匹配
        MatchResultBean resultBean = doMatchVoice(viewInfos, capitalAsrText, sAppName);
        long matchOutTime = System.currentTimeMillis() - startTime;
        // Matching slower than 100 ms is counted under counter 7 and logged as a warning.
        if (matchOutTime > 100) {
            VoiceLogUtil.warn(TAG, "matchVisibleIntent: match out of time : 100ms");
            StatisticsBean.increase(7);
        }
        if (VoiceLogUtil.LOG_DEBUG) {
            debugMatchInfo(capitalAsrText, new Gson().toJson(viewInfos), resultBean.getResultType());
        }
        VoiceLogUtil.info(TAG, "matchVisibleIntent: match asr with viewJsonArray over.");
        return resultBean;
    }

    /**
     * Timing wrapper around VoiceMatchUtil.matchVoice; the parameter sAppName shadows the field,
     * and every caller passes the field.
     */
    private static MatchResultBean doMatchVoice(List<ViewInfo> viewInfos, String capitalAsrText, String sAppName) {
        FuncRunStatistic.in(TAG, "matchVoice");
        long time = System.currentTimeMillis();
        MatchResultBean resultBean = VoiceMatchUtil.matchVoice(viewInfos, capitalAsrText, sAppName);
        FuncRunStatistic.out(TAG, "matchVoice");
        FuncRunStatistic.runtime(TAG, "matchVoice", System.currentTimeMillis() - time);
        return resultBean;
    }

    private static void debugMatchInfo(String capitalAsrText, String viewInfos, int resultType) {
        // Only type 2 is logged as a failure; every other type is logged as ok.
        if (resultType == 2) {
            VoiceLogUtil.debug(TAG, "debug_match_info--matchResult: failed");
        } else {
            VoiceLogUtil.debug(TAG, "debug_match_info--matchResult: ok");
        }
        VoiceLogUtil.debug(TAG, "debug_match_info--asrText:" + capitalAsrText);
        VoiceLogUtil.debug(TAG, "debug_match_info--viewArray:" + viewInfos);
    }

    /**
     * Success gives a non-null value and failure null. NFKC first folds forms such as full-width
     * "ＡＢ" into "AB"; after filtering, the text must consist only of U+4E00 to U+9FA5 ideographs,
     * underscore, ASCII letters and digits, with at least one character, so text left empty by the
     * filter fails.
     */
    private static String inputAsrCheck(String originAsr) {
        if (TextUtils.isEmpty(originAsr)) {
            VoiceLogUtil.warn(TAG, "asrText is null");
            return null;
        }
        String asrText = StringUtil.filterSpecialCharacters(Normalizer.normalize(originAsr, Normalizer.Form.NFKC));
        // 正常匹配过程中无输出asrText，规范日志输出，如有问题可以打开调试日志
        VoiceLogUtil.debug(TAG, "user asrText is = " + asrText);

        if (!Pattern.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", asrText)) {
            VoiceLogUtil.error(TAG, "Invalid asrText");
            VoiceLogUtil.debug(TAG, "filtered asrText: " + asrText);
            return null;
        }

        return "";
    }

    /**
     * Clears session state, statistics, the library and the phonetic data before taking the lock,
     * then detaches the notifier and stops the handler thread. When nothing is registered it
     * returns inside the lock, skipping the thread shutdown and the closing statistics call.
     */
    public static void unregister() {
        FuncRunStatistic.in(TAG, "unregister");
        long startTime = System.currentTimeMillis();
        infoClear();
        clearStatistics();
        LibraryInitializer.clear();
        VoiceMatchUtil.clearPhoneticSimilarityData();

        // 有可能同个应用多处注册了callback，需要判空，不然移除null之后会导致有的activity无法注销
        synchronized (ACTIVITY_NOTIFIERS) {
            VoiceLogUtil.info(TAG, "unregister: cs");
            if (ACTIVITY_NOTIFIERS.size() == 0) {
                return;
            }
            // With at most one entry, this removal normally empties the list, and only then is the
            // notifier unregistered from the system.
            ACTIVITY_NOTIFIERS.remove(sActivityNotifier);
            if (ACTIVITY_NOTIFIERS.size() == 0) {
                ActivityManagerEx.unregisterHwActivityNotifier(sActivityNotifier);
            }
            sActivityNotifier = null;
            StatisticsBean.clear();
            ACTIVITY_NOTIFIERS.clear();
            if (handlerThread != null) {
                // quitSafely lets messages already due run before the looper stops; a later
                // register on this host creates a new thread.
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
        FuncRunStatistic.out(TAG, "unregister");
        FuncRunStatistic.runtime(TAG, "unregister", System.currentTimeMillis() - startTime);
    }

    /**
     * Validates the input with codes 2 to 4, re-matches the hivoice form by exact name, returns 5
     * when the operation carries an error, and otherwise dispatches by host and returns 0 "OK"
     * whether or not the action took effect. Every path returns through setResultMsg, which clears
     * the view lists, so a second execute without a new fetch has no local views to click.
     */
    public static String executeVisibleIntent(String visibleIntentString) {
        FuncRunStatistic.in(TAG, "executeVisibleIntent");
        long startTime = System.currentTimeMillis();
        String result = inputVisibleIntentInfoCheck(visibleIntentString, startTime);
        if (result != null) {
            FuncRunStatistic.out(TAG, "executeVisibleIntent_result_null");
            return result;
        }

        // Counter 2 counts only input that passed validation.
        StatisticsBean.increase(2);

        String visibleIntentInfo = visibleIntentString;
        VisibleOperateResultBean visibleOperateResultBean = MatchResultInfoMgr
                .parseVisibleOperate(Normalizer.normalize(visibleIntentInfo, Normalizer.Form.NFKC));
        // 还是VisibleOperate行为，但是内容改变，命令词目前有VisibleOperate和hivoice.visible.operate两个
        if (visibleOperateResultBean != null
                && visibleOperateResultBean.getCommand().equals("hivoice.visible.operate")) {
            VoiceLogUtil.info(TAG, "executeVisibleIntent：this is hiVoice visible intent call");
            String matchText = visibleOperateResultBean.getParams().getName();
            List<ViewInfo> viewInfos = VoiceTextMatchMgr.viewInfoJsonParse(viewJsonArray);
            VoiceLogUtil.debug(TAG, "getClickableView matchText:" + matchText);
            MatchResultBean resultBean = VoiceTextMatchMgr.exactMatchContent(viewInfos, matchText,
                    1);
            visibleIntentInfo = MatchResultInfoMgr.getMatchResultBeanStr(resultBean, sMatchMode, sComponent);
            visibleOperateResultBean = MatchResultInfoMgr.parseVisibleOperate(visibleIntentInfo);
        }
        // A null bean passes this check and reaches dispatch with an empty action.
        if (visibleOperateResultBean != null && visibleOperateResultBean.getErrorCode() != 0) {
            VoiceLogUtil.warn(TAG, "executeVisibleIntent: can't find match view.");
            FuncRunStatistic.out(TAG, "executeVisibleIntent_no_match_view");
            return setResultMsg(5, "not match any known view.", startTime);
        }

        String action = "";
        if (visibleOperateResultBean != null && visibleOperateResultBean.getParams() != null) {
            action = visibleOperateResultBean.getParams().getAction();
        }
        // The DRALERIA_PACKAGE_NAME path ignores the action read here; execClick parses the JSON
        // again and reads its own.
        if (TV_PACKAGE_NAME.equals(sAppName)) {
            execClickTv(visibleIntentInfo, action);
        } else if (DRALERIA_PACKAGE_NAME.equals(sAppName)) {
            execClick(visibleIntentInfo);
        } else {
            // 手机端
            actionForPhone(visibleIntentInfo, action);
        }
        FuncRunStatistic.out(TAG, "executeVisibleIntent");
        return setResultMsg(0, "OK", startTime);
    }

    /**
     * Returns a finished JSON error string when the input is unusable, or null when it may
     * proceed: 2 for empty input, 3 for an unparsable operation or one missing command or params,
     * 4 for any command other than the two visible operate commands.
     */
    private static String inputVisibleIntentInfoCheck(String visibleIntentString, long startTime) {
        if (TextUtils.isEmpty(visibleIntentString)) {
            VoiceLogUtil.warn(TAG, "executeVisibleIntent：visibleIntentInfo params is null");
            return setResultMsg(2, "params is not right", startTime);
        }

        String visibleIntentInfo = Normalizer.normalize(visibleIntentString, Normalizer.Form.NFKC);
        VoiceLogUtil.debug(TAG, "executeVisibleIntent: start: visibleIntentInfo:" + visibleIntentInfo);

        VisibleOperateResultBean visibleOperateBean = MatchResultInfoMgr
                .parseVisibleOperate(visibleIntentInfo);
        if (visibleOperateBean == null || visibleOperateBean.getCommand() == null
                || visibleOperateBean.getParams() == null) {
            VoiceLogUtil.warn(TAG, "executeVisibleIntent：visibleIntentInfo command or params is null");
            return setResultMsg(3, "command or params is null", startTime);
        }
        if (!visibleOperateBean.getCommand().equals("hivoice.visible.operate")
                && !visibleOperateBean.getCommand().equals("voicecs.visible.operate")) {
            VoiceLogUtil.warn(TAG, "executeVisibleIntent：visibleIntentInfo command is not visible operate");
            return setResultMsg(4, "command is not visible operate： " + visibleOperateBean.getCommand(), startTime);
        }
        return null;
    }

    /**
     * Handles home locally; back is handled locally only on the search result activity, and every
     * other case, back elsewhere and back with no component included, is forwarded with the full
     * JSON to onSuccessTV.
     */
    private static void execClickTv(String visibleIntentInfo, String action) {
        int actionType = MatchResultInfoMgr.getOrderType(action);
        // 3：返回桌面
        if (actionType == 3) {
            Action.homePress();
            return;
        }
        // 2：返回
        if (actionType == 2 && sComponent != null) {
            VoiceLogUtil.debug(TAG, "execClickTv sComponent = " + sComponent.toShortString());
            if ("com.huawei.vassistanthd.search.main.SearchResultActivity".equals(sComponent.getClassName())) {
                Action.backPress();
                return;
            }
        }
        if (viewCallback != null) {
            try {
                FuncRunStatistic.in(TAG, "execClickTv.viewCallback");
                viewCallback.onSuccessTV(visibleIntentInfo);
            } catch (RemoteException exception) {
                VoiceLogUtil.error(TAG, "execClickTv RemoteException ");
            }
        } else {
            VoiceLogUtil.error(TAG, "execClickTv viewCallback is null");
        }
    }

    /**
     * Maps order types to gestures: 3 home, 2 back, 4 to 7 the four swipes using the phone screen
     * size with height before width, and 1 a click through execClick; other types do nothing.
     * These gestures are not gated on isHaveInjectEventsPermission.
     */
    private static void actionForPhone(String visibleIntentInfo, String action) {
        switch (MatchResultInfoMgr.getOrderType(action)) {
            case 3:
                VoiceLogUtil.debug(TAG, "home");
                Action.homePress();
                break;
            case 2:
                VoiceLogUtil.debug(TAG, "back");
                Action.backPress();
                break;
            case 4:
                Action.swipeLeft(sDeviceHeight, sDeviceWidth);
                break;
            case 5:
                Action.swipeRight(sDeviceHeight, sDeviceWidth);
                break;
            case 6:
                Action.swipeUp(sDeviceHeight, sDeviceWidth);
                break;
            case 7:
                Action.swipeDown(sDeviceHeight, sDeviceWidth);
                break;
            case 1:
                // 先通过vis协同aidl方式进行回调
                execClick(visibleIntentInfo);
                break;
            default:
                break;
        }
    }

    /**
     * For a click it tries a local view first and falls back to the remote onSuccess callback;
     * other types become gestures sized by sDraleriaHeight and sDraleriaWidth. On a phone host
     * textList stays empty, so only iconInfoList entries can match locally.
     */
    private static void execClick(String visibleIntentInfo) {
        VisibleOperateResultBean operate = MatchResultInfoMgr.parseVisibleOperate(visibleIntentInfo);
        if (operate == null || operate.getErrorCode() != 0) {
            VoiceLogUtil.warn(TAG, "execClick "
                    + "operate == null || operate.getErrorCode() != MatchTypeConstant.TYPE_SUCCESS");
            return;
        }
        String action = operate.getParams().getAction();
        int command = MatchResultInfoMgr.getOrderType(action);
        // 1：点击
        if (command == 1) {
            if (performClick(operate.getFocusId())) {
                VoiceLogUtil.warn(TAG, "current Process exec Click action!");
                return;
            } else {
                if (viewCallback != null) {
                    try {
                        FuncRunStatistic.in(TAG, "execClick.viewCallback");
                        viewCallback.onSuccess(visibleIntentInfo);
                    } catch (RemoteException exception) {
                        VoiceLogUtil.error(TAG, "execClick e.msg = ");
                    }
                } else {
                    VoiceLogUtil.error(TAG, "viewCallback is null");
                }
                return;

            }
        } else {
            // 通过系统同传动作进行Action处理
            VoiceLogUtil.warn(TAG, "current Process exec Global action!");

            // Without the permission the gesture is dropped silently, yet executeVisibleIntent
            // still reports "OK".
            if (!isHaveInjectEventsPermission) {
                return;
            }
            // These gestures use sDraleriaHeight and sDraleriaWidth (default 480 by 800, changed through
            // setDeviceHeightAndWidth), not the phone screen size.
            switch (command) {
                case 2:
                    Action.backPressDraleria();
                    break;
                case 5:
                    Action.swipeRightDraleria(sDraleriaHeight, sDraleriaWidth);
                    break;
                case 4:
                    Action.swipeLeftDraleria(sDraleriaHeight, sDraleriaWidth);
                    break;
                case 6:
                    Action.swipeUpDraleria(sDraleriaHeight, sDraleriaWidth);
                    break;
                case 7:
                    Action.swipeDownDraleria(sDraleriaHeight, sDraleriaWidth);
                    break;
                default:
                    break;
            }

            return;
        }
    }

    /**
     * Builds {"errorCode", "errorMsg"}, closes the executeVisibleIntent timing and empties the
     * view lists on every outcome.
     */
    private static String setResultMsg(int errorCode, String message, long startTime) {
        VoiceLogUtil.info(TAG, "executeVisibleIntent: execute result code = " + errorCode);
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", errorCode);
            object.put("errorMsg", message);
        } catch (JSONException exception) {
            VoiceLogUtil.error(TAG, "return failed:" + exception.getMessage());
        }
        FuncRunStatistic.out(TAG, "executeVisibleIntent");
        FuncRunStatistic.runtime(TAG, "executeVisibleIntent", System.currentTimeMillis() - startTime);
        listClear();
        return object.toString();
    }

    /**
     * Unlike infoClear it keeps viewJsonArray, sComponent and the callback, and it also clears
     * iconInfo.
     */
    private static void listClear() {
        textList.clear();
        iconInfoList.clear();
        iconInfo.clear();
        VoiceMatchUtil.iconList.clear();
    }

    /**
     * Public entry that lets the host set the component directly; the fetch may still replace it
     * on the DRALERIA_PACKAGE_NAME host.
     */
    public static void componentNameSet(ComponentName cn) {
        setComponent(cn);
    }

    /**
     * A null component is stored as well. For non-DRALERIA_PACKAGE_NAME hosts, the next fetch then
     * returns code 1.
     */
    private static void setComponent(ComponentName cn) {
        if (cn == null) {
            VoiceLogUtil.info(TAG, "set component name null ");
        }
        sComponent = cn;
    }

    // 信息清空
    public static void infoClear() {
        sComponent = null;
        viewJsonArray = null;
        viewCallback = null;
        sCurrentTopAppComponentName = null;
        sActivityManager = null;
        textList.clear();
        iconInfoList.clear();
        VoiceMatchUtil.iconList.clear();
        isActivityNotifyCalled = false;
    }

    /**
     * VoiceControlSensor注册
     *
     * @param context
     *            上下文
     */
    public static void register(Context context) {
        FuncRunStatistic.in(TAG, "register");
        long startTime = System.currentTimeMillis();
        if (context == null) {
            VoiceLogUtil.error(TAG, "context is  null, register before");
            return;
        }
        // Debug logging is switched on for debuggable apps and never switched off here.
        boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            VoiceLogUtil.setLogDebug(true);
        }

        // 添加谐音数据
        VoiceMatchUtil.parsePhoneticSimilarityJsonData(context);

        // Runs before the lock so sAppName is known when deciding whether to start the handler.
        getContextInfo(context);

        // 有可能同个应用多处注册了callback，需要判空，不然移除null之后会导致有的activity无法注销
        synchronized (ACTIVITY_NOTIFIERS) {
            // Only the first register installs the notifier; later calls just log the current
            // count.
            if (ACTIVITY_NOTIFIERS.size() == 0) {
                initActivityNotifier();
                VoiceLogUtil.info(TAG, "register: unregisterHwActivityNotifier");
                // Unregistering first clears any earlier system registration of this same object
                // before it is registered again.
                ActivityManagerEx.unregisterHwActivityNotifier(sActivityNotifier);
                VoiceLogUtil.info(TAG, "register: registerHwActivityNotifier");
                ActivityManagerEx.registerHwActivityNotifier(sActivityNotifier, REASON);
                ACTIVITY_NOTIFIERS.add(sActivityNotifier);
                if (!TextUtils.isEmpty(sAppName) && DRALERIA_PACKAGE_NAME.equals(sAppName)) {
                    initHandler();
                }
            }
            VoiceLogUtil.info(TAG, "register: add sActivityNotifier-" + ACTIVITY_NOTIFIERS.size());
        }

        LibraryInitializer.init(context);

        // 设置图标缓存目录
        VoiceMatchUtil.setIconFileDir(context.getCacheDir());
        VoiceLogUtil.info(TAG, "register success");
        FuncRunStatistic.out(TAG, "register");
        FuncRunStatistic.runtime(TAG, "register", System.currentTimeMillis() - startTime);
    }

    /**
     * Only logs the statistics; it neither clears them nor releases any state.
     */
    public static void releaseSession() {
        VoiceLogUtil.info(TAG, "releaseSession");
        VoiceLogUtil.debug(TAG, "releaseSession: Statistics:  " + getStatistics());
    }

    /**
     * Height and width are read once here; the phone swipes keep these values until the next
     * register.
     */
    private static void getContextInfo(Context context) {
        sAppName = context.getApplicationInfo().packageName;
        sDeviceHeight = DisplayUtil.deviceHeightPixels(context);
        sDeviceWidth = DisplayUtil.deviceWidthPixels(context);
        sInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // The permission is checked for the host package itself, by package name.
        isHaveInjectEventsPermission = context.getPackageManager()
                .checkPermission("com.huawei.permission.HW_INJECT_EVENTS", sAppName)
                == PackageManager.PERMISSION_GRANTED;
        VoiceLogUtil.info(TAG, "register: app name = " + sAppName);
        VoiceLogUtil.info(TAG, "register: sDeviceHeight = " + sDeviceHeight);
        VoiceLogUtil.info(TAG, "register: sDeviceWidth = " + sDeviceWidth);
        Object manager = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager instanceof ActivityManager) {
            sActivityManager = (ActivityManager) manager;
        }
    }

    private static void initActivityNotifier() {
        if (sActivityNotifier == null) {
            sActivityNotifier = new InnerActivityNotifier();
        }
    }

    /**
     * The looper runs at background priority; getLooper waits for the thread to start and gives
     * null if it has already ended, in which case no controller is registered.
     */
    private static void initHandler() {
        try {
            // 开启线程来处理Handler消息
            handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            VoiceLogUtil.info(TAG, "initHandler");
            if (handlerThread.getLooper() != null) {
                VoiceLogUtil.info(TAG, "initHandler init PcMessageHandler");
                PcMessageHandler msgHandler = new PcMessageHandler(handlerThread.getLooper());
                HwPCManagerEx.registHwSystemUIController(new Messenger(msgHandler));
            }
        } catch (RemoteException exception) {
            VoiceLogUtil.error(TAG, "initHandler e.msg = ");
        }
    }

    public static ViewCallback getViewCallback() {
        return viewCallback;
    }

    public static InputManager getInputManager() {
        return sInputManager;
    }

    /**
     * 获取清屏统计信息
     *
     * @return
     *     getStatistics (String) 清屏统计信息
     */
    public static String getStatistics() {
        return StatisticsBean.getStatisticsDetail();
    }

    /**
     * 清屏统计信息置空
     */
    public static void clearStatistics() {
        StatisticsBean.clear();
    }

    /**
     * 设置匹配模式
     */
    public static void setMatchMode(int matchMode) {
        // Passed into every serialized match result in matchVisibleIntent and
        // executeVisibleIntent.
        sMatchMode = matchMode;
    }

    /**
     * 设置多display展示的id
     */
    public static void setDisplayId(int displayId) {
        // Takes effect on the next fetch, both in the request bundle and in the local parse.
        sDisplayId = displayId;
    }

    /**
     * 获取多display展示的id
     *
     * @return displayId
     */
    public static int getDisplayId() {
        return sDisplayId;
    }

    public static void setDeviceHeightAndWidth(int height, int width) {
        // Height comes first, matching the argument order of the Draleria swipes.
        sDraleriaHeight = height;
        sDraleriaWidth = width;
    }

    public static String getAppName() {
        return sAppName;
    }

    /**
     * 获取当前版本号
     *
     * @return version 当前版本号
     */
    public static String getVersion() {
        return "20210218_8af653b9bbe495d8ab54e33751615c7dad25b923";
    }

    /**
     * Searches textList first and then iconInfoList for the focus id; true means a local click was
     * issued, false sends the caller to the remote fallback. A null id fails at once.
     */
    private static boolean performClick(String viewId) {
        VoiceLogUtil.warn(TAG, "performClick viewId = (" + viewId + "), views.size = " + textList.size());
        if (viewId == null) {
            return false;
        }

        // 首先进行文本节点match, 未匹配时进行图标匹配
        Optional<View> viewOptional = ViewHelper.viewMatch(viewId, textList);
        if (!viewOptional.isPresent()) {
            VoiceLogUtil.debug(TAG, " find the match view from iconInfoList");
            viewOptional = ViewHelper.viewMatch(viewId, iconInfoList);
        }
        if (viewOptional.isPresent()) {
            VoiceLogUtil.debug(TAG, "performClick find the match view");
            Action.execClick(viewOptional.get());
            return true;
        } else {
            VoiceLogUtil.warn(TAG, "performClick can't find the match view");
            return false;
        }
    }

    /**
     * Receives system UI messages through the Messenger registered in initHandler; what is the
     * message code and arg1 is the task id.
     */
    private static class PcMessageHandler extends Handler {
        private static final int MSG_TASK_MOVE_TO_FRONT = 18;

        private static final int MSG_TASK_BACK = 20;

        private PcMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int messageId = msg.what;
            int taskId = msg.arg1;
            switch (messageId) {
                // Only a task moved to front changes state; a task going back is just logged.
                case MSG_TASK_MOVE_TO_FRONT:
                    VoiceLogUtil.debug(TAG, "task move to front, id = " + taskId);
                    handleAppToFront(taskId);
                    break;
                case MSG_TASK_BACK:
                    VoiceLogUtil.debug(TAG, "task back, id = " + taskId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the handler thread; it records the task's top activity for the next fetch and sends
     * a connect request, leaving sComponent for fetchVisibleInfo to update.
     */
    private static void handleAppToFront(int taskId) {
        Optional<ComponentName> optional = getComponentName(taskId);
        if (!optional.isPresent()) {
            VoiceLogUtil.warn(TAG, "componentName name or packageName is null.");
        } else {
            sCurrentTopAppComponentName = optional.get();
            VoiceLogUtil.info(TAG, "handleAppToFront: sCurrentTopAppComponentName = " + sCurrentTopAppComponentName);
            // 像contentsencorproxy主动拉取数据，获取页面信息
            ActivityManagerEx.requestContentNode(sCurrentTopAppComponentName, getBaseBundle(REQUEST_CONNECT), 0);
        }
    }

    /**
     * Empty when the lookup throws, the task info is missing or empty, or it has no top activity.
     */
    private static Optional<ComponentName> getComponentName(int taskId) {
        HwRecentTaskInfoEx taskInfo;
        try {
            taskInfo = HwPCManagerEx.getHwRecentTaskInfo(taskId);
        } catch (RemoteException exception) {
            VoiceLogUtil.error(TAG, "handleMessage Unable to get running tasks");
            return Optional.empty();
        }
        if (taskInfo == null || taskInfo.isEmpty() || taskInfo.getTopActivity() == null) {
            VoiceLogUtil.error(TAG, "task info or top activity is empty.");
            return Optional.empty();
        } else {
            return Optional.of(taskInfo.getTopActivity());
        }
    }

    /**
     * Reads "state", "comp", "windowingMode" and "isTop" from each system notification.
     * showStartingWindow is treated like onResume, onPause is only logged, and any resume with a
     * component sends a connect request once sComponent is chosen.
     */
    private static class InnerActivityNotifier extends IHwActivityNotifierEx {
        @Override
        public void call(Bundle extras) {
            super.call(extras);
            VoiceLogUtil.debug(TAG, "InnerActivityNotifier: ActivityNotifier call");
            if (extras == null) {
                VoiceLogUtil.warn(TAG, "InnerActivityNotifier: ActivityNotifier call extras is null");
                return;
            }
            String state = extras.getString("state");
            VoiceLogUtil.debug(TAG, "InnerActivityNotifier: extras:" + extras.toString());

            ComponentName componentName = extras.getParcelable("comp");
            int windowModel = extras.getInt("windowingMode");
            VoiceLogUtil.debug(TAG, "InnerActivityNotifier: windowMode = " + windowModel);
            boolean isTop = extras.getBoolean("isTop");
            VoiceLogUtil.debug(TAG, "InnerActivityNotifier: isTop = " + isTop);

            // Notifications without a state or component are dropped after logging.
            if (state == null || componentName == null) {
                return;
            }
            switch (state) {
                case "onResume":
                case "showStartingWindow":
                    VoiceLogUtil.info(TAG, " InnerActivityNotifier onResume componentName: "
                            + componentName.toString());
                    if (DRALERIA_PACKAGE_NAME.equals(sAppName)) {
                        // hicar全量，window =10是全屏状态，是最终的活动应用。showStartingWindow为0. 0是撤销全量时会进入的状态，仅记录变量
                        if (windowModel == 10 && isTop) {
                            isActivityNotifyCalled = true;
                            setComponent(componentName);
                            VoiceLogUtil.info(TAG, "draleRia InnerActivityNotifier onResume sComponent: "
                                    + sComponent.toString());
                            // 像contentsencorproxy主动拉取数据，获取页面信息
                            ActivityManagerEx.requestContentNode(sComponent, getBaseBundle(REQUEST_CONNECT), 0);
                        }
                    } else {
                        // 非hicar流
                        sComponent = componentName;
                        ComponentName topAppInfo = AppUtil.getTopApp(sActivityManager);
                        if (topAppInfo != null
                                && "com.android.permissioncontroller".equals(topAppInfo.getPackageName())) {
                            sComponent = topAppInfo;
                        }
                        VoiceLogUtil.info(TAG, " InnerActivityNotifier onResume sComponent: "
                                + sComponent.toString());
                        // 像contentsencorproxy主动拉取数据，获取页面信息
                        ActivityManagerEx.requestContentNode(sComponent, getBaseBundle(REQUEST_CONNECT), 0);
                    }
                    break;
                case "onPause":
                    // Pausing leaves sComponent unchanged, so it keeps pointing at the paused
                    // activity until the next resume.
                    VoiceLogUtil.info(TAG, " InnerActivityNotifier onPause: " + componentName.toString());
                    break;
                default:
                    VoiceLogUtil.info(TAG, "InnerActivityNotifier unknown state = " + state);
                    break;
            }
        }
    }
}
