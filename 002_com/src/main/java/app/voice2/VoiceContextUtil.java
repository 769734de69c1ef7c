package app.voice2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.assistant.AssistantManager;
import app.audio.AudioHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.intent.common.payload.NavigationAppInfoPayload;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import app.feature.FeatureManager;
import app.location.LocationManager2;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.voicelist.DialInformationList;
import app.voicelist.FloatWindowManager;
import app.voicelist.NavInformationList;
import app.voicelist.VideoInfoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import melroto.MelroToControlManager;

/**
 * 向云侧发起识别，构建上下文工具类
 */
public class VoiceContextUtil {
    private static final String TAG = "VoiceContextUtil ";

    /**
     * 构建clientContext
     *
     * @return 上下文RecognizeContext
     */
    public static RecognizeContext buildClientContext() {
        // Order matters: addAppContext adds the first ClientContext/System payload, so the later
        // add* helpers find an existing payload to extend. The call status goes into a separate
        // ClientContext/System payload of its own.
        RecognizeContext context = new RecognizeContext();
        buildNavigationAppPayload().ifPresent(nav -> addNavigationApps(context, nav));
        addAppContext(context);
        buildPageInfo().ifPresent(screen -> addPageInfo(context, screen));
        // callStatus is added only during a call with voice calling enabled.
        if (AudioHelper.isInCall() && DialUtils.isVoiceCallEnabled()) {
            context.getContexts().add(buildCallInPayload());
        }
        if (DialUtils.hasPrilaviaPermissions()) {
            addPrilaviaEnable(context);
        }
        Optional<HeaderPayload> hotwordsPayload = MelroToControlManager.getInstance().buildHotwordsPayload();
        if (hotwordsPayload.isPresent()) {
            DraleRiaLog.info(TAG, "update hotwords");
            context.getContexts().add(hotwordsPayload.get());
        }
        addCityToAsr(context);
        // The rejection fields and the dual-channel flag are sent only when rejection is
        // supported.
        if (FeatureManager.getInstance().isRejectionSupported()) {
            addRejection(context);
            addDualChannelSupport(context);
        }
        addStartMode(context);
        addAlarmRing(context);
        return context;
    }

    /**
     * 携带当前上下文，以文本输入方式重新发起识别
     *
     * @param testInput 输入文本
     */
    public static void updateListIndex(String testInput) {
        if (testInput == null) {
            DraleRiaLog.warn(TAG, "updateListIndex null ");
            return;
        }
        Intent intent = new Intent();
        // The client context is serialized into the intent before the current recognition is
        // cancelled. Only null is rejected; an empty string is still sent as text.
        intent.putExtra("client_context", GsonUtils.toJson(buildClientContext()));
        intent.putExtra("text", testInput);
        intent.putExtra("isNew", false);
        VoiceClientProxy.getInstance().cancelRecognize();
        AssistantManager.getInstance().setAssistantState(2, "textInput", intent);
    }

    /**
     * An empty package adds nothing. In phone-alone mode the app is resolved through its launcher
     * activity. Otherwise car media apps are tried first, then mobile media apps. Only a resolved
     * app yields a "playerApp" entry.
     */
    private static void addPlayerApp(String packageName, HeaderPayload headPayload) {
        DraleRiaLog.info(TAG, "playing app is" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Optional<BaseAppInfo> optMediaApp;
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            optMediaApp = ExternalFeatureProxy2.getInstance().getLauncherActivity(packageName);
        } else {
            optMediaApp = ExternalFeatureProxy2.getInstance().getMediaAppByPackageName(packageName);
            if (!optMediaApp.isPresent()) {
                optMediaApp = ExternalFeatureProxy2.getInstance().getMobileMediaAppByPackageName(packageName);
            }
        }
        optMediaApp.ifPresent(appInfo -> addPlayerAppInfo(packageName, headPayload, appInfo));
    }

    /**
     * Adds "foregroundApp" to the given payload. A null payload or no top app leaves it unchanged.
     * A missing label or version is sent as "", so all three keys are always present.
     */
    public static void addForegroundApp(HeaderPayload headPayload) {
        if (headPayload == null) {
            DraleRiaLog.warn(TAG, "payload is null");
            return;
        }
        JsonObject foregroundJson = new JsonObject();
        String packageName = ExternalFeatureProxy2.getInstance().getTopRealAppPackageName();
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "no foreground app");
            return;
        }
        DraleRiaLog.info(TAG, "foreground app is " + packageName);
        String appName = CommonWrapperUtil.getAppLabel(packageName);
        foregroundJson.addProperty("name", TextUtils.isEmpty(appName) ? "" : appName);
        foregroundJson.addProperty("packageName", packageName);
        String versionName = CommonWrapperUtil.getAppVersionName(AppContext.getAppContext(), packageName);
        foregroundJson.addProperty("version", TextUtils.isEmpty(versionName) ? "" : versionName);

        headPayload.getPayload().getJsonObject().add("foregroundApp", foregroundJson);
    }

    /**
     * carMetaKey is the JSON key, and carMetaDataKey is the package name written into the entry.
     * appInfo only supplies the name and version. Adding under an existing key replaces the old
     * entry.
     */
    private static void addAppInfo(String carMetaKey, String carMetaDataKey, HeaderPayload headPayload,
            BaseAppInfo appInfo) {
        JsonObject foregroundJson = new JsonObject();
        foregroundJson.addProperty("name", TextUtils.isEmpty(appInfo.getAppName()) ? "" : appInfo.getAppName());
        foregroundJson.addProperty("packageName", carMetaDataKey);
        foregroundJson.addProperty("version", TextUtils.isEmpty(appInfo.getVersionName()) ? "" : appInfo.getVersionName());
        headPayload.getPayload().getJsonObject().add(carMetaKey, foregroundJson);
    }

    /**
     * 构建上下文中播放APP/默认音乐APP/前台APP
     *
     * @param context context
     */
    private static void addAppContext(RecognizeContext context) {
        HeaderPayload headPayload = new HeaderPayload();
        headPayload.setHeader(new Header("ClientContext", "System"));
        ExternalFeatureProxy2.getInstance().getDefaultController().ifPresent(control -> addControllerApp(headPayload, control));
        Optional<BaseAppInfo> defaultMediaApp = getDefaultMusicApp();
        // The default music app is skipped when it has no package name.
        if (defaultMediaApp.isPresent() && !TextUtils.isEmpty(defaultMediaApp.get().getPackageName())) {
            addAppInfo("defaultMusicApp",
                    defaultMediaApp.get().getPackageName(), headPayload, defaultMediaApp.get());
        }
        addForegroundApp(headPayload);
        context.getContexts().add(headPayload);
    }

    /**
     * 构建上下文中的启动方式
     *
     * @param context context
     */
    private static void addStartMode(RecognizeContext context) {
        if (context == null) {
            return;
        }
        DraleRiaLog.info(TAG, "is voice wake up: " + FloatWindowManager.getInstance().isVoiceWakeUp());

        // The wake-up flag is only logged; startMode is always sent as "wakeup".
        HeaderPayload headerPayload = getClientContextPayload(context);
        headerPayload.getPayload().getJsonObject().add("startMode", new JsonPrimitive("wakeup"));
    }

    private static void addDualChannelSupport(RecognizeContext context) {
        HeaderPayload headerPayload = getClientContextPayload(context);
        headerPayload.getPayload().getJsonObject().add("isSupportDualChannel",
                new JsonPrimitive(AudioFocusManager.getInstance().isConcurrentRecordSupported()));
    }

    private static void addCity(@NotNull RecognizeContext context, @NotNull LocationBean locBean) {
        long currentTime = System.currentTimeMillis();
        // A location outside the time window still posts its city, but under "lastLocation"
        // instead of "location". The cached city is cleared first.
        boolean isCurrentCity = CommonWrapperUtil.isWithinWindow(currentTime, locBean.getLocationTime());
        if (!isCurrentCity) {
            LocationManager2.getInstance().clearCachedCity();
        }
        HeaderPayload headerPayload = getClientContextPayload(context);
        JsonObject jcity = new JsonObject();
        jcity.addProperty("city", locBean.getCity());
        headerPayload.getPayload().getJsonObject().
                add(isCurrentCity ? "location" : "lastLocation", jcity);
        DraleRiaLog.info(TAG, "post city: isCurrentCity? " + isCurrentCity);
    }

    private static void addCityToAsr(RecognizeContext context) {
        DraleRiaLog.info(TAG, "addCityToAsr start");
        // The setting defaults to true, so an unset agreement still allows the city to be posted.
        if (!DraleRiaSettings.getInstance().getBoolean(VoiceEngine.getInstance()
                .getAppContext().getString(R.string.voice_improve_plan_sp), true)) {
            DraleRiaLog.warn(TAG, "not post city: no voice agreement");
            return;
        }
        LocationBean locBean = LocationManager2.getInstance().getLastLocation();
        // Without a usable city, the cached city is cleared and no location key is added.
        if (locBean == null || TextUtils.isEmpty(locBean.getCity())) {
            LocationManager2.getInstance().clearCachedCity();
            DraleRiaLog.warn(TAG, "not post city: no cached city");
            return;
        }
        addCity(context, locBean);
    }

    private static void addRejection(RecognizeContext context) {
        HeaderPayload headPayload = getClientContextPayload(context);
        headPayload.getPayload().getJsonObject().add("isSupportRejection", new JsonPrimitive(true));
        // 策略模式
        headPayload.getPayload().getJsonObject().add("rejectionMode", new JsonPrimitive("POLICY"));
    }

    private static void addPrilaviaEnable(RecognizeContext context) {
        HeaderPayload headerPayload = getClientContextPayload(context);
        headerPayload.getPayload().getJsonObject().
                add("isPrilaviaEnable", new JsonPrimitive(DialUtils.isCommunicationReady()));
    }

    private static void addAlarmRing(RecognizeContext context) {
        HeaderPayload headerPayload = getClientContextPayload(context);
        headerPayload.getPayload().getJsonObject().add("isAlarmRing", new JsonPrimitive(true));
    }

    /**
     * A payload is always returned. With no apps, "items" is sent as an empty array, so the key is
     * always present.
     */
    private static Optional<HeaderPayload> buildNavigationAppPayload() {
        List<NavigationAppInfoPayload> appInfoList = getNavigationApps();
        JsonObject jsPayload = new JsonObject();
        // 2. payload的key是"items"，值类型为数组
        jsPayload.add("items", CommonWrapperUtil.isListEmpty(appInfoList) ?
                new JsonArray() : GsonUtils.toJsonElement(appInfoList));
        HeaderPayload headPayload = new HeaderPayload();
        // 3. 上步骤2中的jsonObject作为整体payload
        headPayload.getPayload().setJsonObject(jsPayload);
        // 4. payload的header中，name的值为"Application"，namespace值为"Navigation"
        headPayload.setHeader(new Header("Application", "Navigation"));
        return Optional.of(headPayload);
    }

    private static HeaderPayload buildCallInPayload() {
        HeaderPayload headPayload = new HeaderPayload();
        headPayload.setHeader(new Header("ClientContext", "System"));
        JsonObject jsStatus = new JsonObject();
        jsStatus.addProperty("callStatus", "callIn");
        headPayload.getPayload().setJsonObject(jsStatus);
        return headPayload;
    }

    private static List<NavigationAppInfoPayload> getCarNavigationApps() {
        List<NavigationAppInfoPayload> appInfoList = new ArrayList<>(3);
        List<BaseAppInfo> carMapList = ExternalFeatureProxy2.getInstance().getCarMapAppList();
        if (carMapList.isEmpty()) {
            DraleRiaLog.warn(TAG, "carMapList is empty");
            return appInfoList;
        }
        Optional<String> curPackOpt = VoiceEngine.getInstance().getCurrentPackageName();
        // currentPkg stays null when VoiceEngine reports no current package, and then no entry is
        // marked default.
        String currentPkg = null;
        if (curPackOpt.isPresent()) {
            currentPkg = curPackOpt.get();
        }
        // Entries without a package name are skipped. Every car entry has lock start disabled.
        for (BaseAppInfo appInfo : carMapList) {
            if (TextUtils.isEmpty(appInfo.getPackageName())) {
                continue;
            }
            NavigationAppInfoPayload appInfoCp = new NavigationAppInfoPayload();
            appInfoCp.setPackageName(appInfo.getPackageName());
            appInfoCp.setIsDefault(appInfo.getPackageName().equals(currentPkg));
            appInfoCp.setIsRunning(TextUtils.equals(appInfo.getPackageName(),
                    ExternalFeatureProxy2.getInstance().getCurrentNavPkgName()));
            try {
                // Dots are stripped before parsing, so "10.2.3" becomes 1023. A name with other
                // characters, such as "1.0-beta", throws and falls back to 10000100.
                appInfoCp.setVersion(Long.parseLong(appInfo.getVersionName().replaceAll("\\.", "")));
            } catch (NumberFormatException numExcep) {
                appInfoCp.setVersion(10000100L);
            }
            // 不支持无感启停功能
            appInfoCp.setSupportLockStart(false);
            appInfoList.add(appInfoCp);
        }
        return appInfoList;
    }

    /**
     * This is a lookup-or-create. An existing ClientContext/System payload is returned and
     * extended. Otherwise a new one is created and added to the context, so callers never get
     * null.
     */
    private static HeaderPayload getClientContextPayload(@NotNull RecognizeContext context) {
        HeaderPayload headPayload = context.getContextsPayload("ClientContext", "System");
        if (headPayload == null) {
            headPayload = new HeaderPayload();
            headPayload.setHeader(new Header("ClientContext", "System"));
            context.getContexts().add(headPayload);
        }
        return headPayload;
    }

    private static List<NavigationAppInfoPayload> getNavigationApps() {
        boolean isPhoneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        return isPhoneMode ? getPhoneNavigationApps() : getCarNavigationApps();
    }

    private static Optional<BaseAppInfo> getDefaultMusicApp() {
        if (CommonWrapperUtil.hasLaunchIntent(AppContext.getAppContext(),
                ExternalFeatureProxy2.getInstance().getHwMusicPkgName())) {
            // If the package from getHwMusicPkgName has a launch intent, it is looked up as a
            // mobile or car media app depending on the mode. An empty lookup is returned as is,
            // without falling back to the default car media app.
            return ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE ?
                    ExternalFeatureProxy2.getInstance()
                            .getMobileMediaAppByPackageName(ExternalFeatureProxy2.getInstance().getHwMusicPkgName()) :
                    ExternalFeatureProxy2.getInstance()
                            .getMediaAppByPackageName(ExternalFeatureProxy2.getInstance().getHwMusicPkgName());
        }
        return ExternalFeatureProxy2.getInstance().getDefaultCarMediaAppInfo();
    }

    /**
     * This always returns a payload, even for a null or empty list; totalCount is then 0.
     */
    private static Optional<HeaderPayload> buildContactPageInfo(List<ContactShowResult> items) {
        // 2. payload的key是"PageInfo"，值类型为对象
        JsonObject jsPayload = new JsonObject();

        // 3. 构造PageInfo参数
        boolean isPhoneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!isPhoneMode) {
            // 当前页首项索引
            jsPayload.addProperty("firstItemIdx", DialInformationList.getInstance().getPageCount3());
            // 当前页最大容量，注意从0开始的
            jsPayload.addProperty("pageCapacity",
                    DialInformationList.getInstance().getItemsInPage() - 1);
        } else {
            // 当前页首项索引
            jsPayload.addProperty("firstItemIdx",
                    ExternalFeatureProxy2.getInstance().getDialPageFirstIndex());
            // This is zero-based like the car branch, so 5 items per page are sent as 4.
            jsPayload.addProperty("pageCapacity",
                    ExternalFeatureProxy2.getInstance().getDialPageItemCount() - 1);
        }

        // 列表当前总数量
        jsPayload.addProperty("totalCount", items != null ? items.size() : 0);

        HeaderPayload headPayload = new HeaderPayload();

        // 4. payload的header的name值为"PageInfo"，namespace值为System
        headPayload.setHeader(new Header("PageInfo", "System"));

        // 5. payload的值为  展示名称与jsonObject的键值对
        headPayload.getPayload().setJsonObject(jsPayload);
        return Optional.of(headPayload);
    }

    /**
     * Unlike contacts, an empty place list yields no PageInfo at all. Here the capacity goes under
     * "pageNum" and the namespace is Navigation.
     */
    private static Optional<HeaderPayload> buildPlacePageInfo(List<NavigationFindResultPayload> places) {
        if (CommonWrapperUtil.isListEmpty(places)) {
            DraleRiaLog.error(TAG, " placeList is null");
            return Optional.empty();
        }
        // 2. payload的key是"PageInfo"，值类型为对象
        JsonObject jsPayload = new JsonObject();

        boolean isPhoneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        // 3. 构造PageInfo参数
        if (!isPhoneMode) {
            // 当前页首项索引
            jsPayload.addProperty("firstItemIdx", NavInformationList.getInstance().getMaxPageIndex());
            // 当前页最大容量，注意从0开始的
            jsPayload.addProperty("pageNum",
                    NavInformationList.getInstance().getItemsInPage() - 1);
        } else {
            // 当前页首项索引
            jsPayload.addProperty("firstItemIdx",
                    ExternalFeatureProxy2.getInstance().getNavPageItemFirstIndex());
            // Zero-based as in the car branch: 8 items per page are sent as 7.
            jsPayload.addProperty("pageNum",
                    ExternalFeatureProxy2.getInstance().getNavPageItemCount() - 1);
        }

        // 列表当前总数量
        jsPayload.addProperty("totalCount", places.size());

        HeaderPayload headPayload = new HeaderPayload();

        // 4. payload的header的name值为"PageInfo"，namespace值为Navigation
        headPayload.setHeader(new Header("PageInfo", "Navigation"));

        // 5. payload的值为  展示名称与jsonObject的键值对
        headPayload.getPayload().setJsonObject(jsPayload);
        return Optional.of(headPayload);
    }

    /**
     * Returns empty when the package is not installed or no PackageManager is available. Entries
     * built here are never marked default.
     */
    private static Optional<NavigationAppInfoPayload> getNavigationAppInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "PackageManager NameNotFoundException");
        }
        if (packageInfo == null) {
            return Optional.empty();
        }
        NavigationAppInfoPayload appInfoCp = new NavigationAppInfoPayload();
        appInfoCp.setPackageName(packageName);
        appInfoCp.setIsDefault(false);
        try {
            // versionName去掉"."后转为数字，转换异常时给默认值10000100
            appInfoCp.setVersion(Long.parseLong(packageInfo.versionName.replaceAll("\\.", "")));
        } catch (NumberFormatException numExcep) {
            appInfoCp.setVersion(10000100L);
        }
        // 是否支持无感启停功能
        appInfoCp.setSupportLockStart(
                ExternalFeatureProxy2.getInstance().isAppKeyguardNavigateSupported(packageName));
        return Optional.of(appInfoCp);
    }

    /**
     * 构建上下文中具体的窗口页面
     *
     * @return 有/没有窗口等
     */
    public static Optional<HeaderPayload> buildPageInfo() {
        // Only one page is reported, checked in this order: voice place list, voice contact list,
        // external place view, external contact view, video list. If the voice place list is
        // showing but has no places, the result is empty and the later sources are not checked.
        DraleRiaLog.info(TAG, "is show" + NavInformationList.getInstance().isReady());
        if (NavInformationList.getInstance().isReady()) {
            return buildPlacePageInfo(NavInformationList.getInstance().getPlaces());
        }
        if (DialInformationList.getInstance().isReady()) {
            return buildContactPageInfo(DialInformationList.getInstance().getDataList());
        }
        if (ExternalFeatureProxy2.getInstance().isNavInfoViewShow()) {
            return buildPlacePageInfo(ExternalFeatureProxy2.getInstance().getViewPlaces());
        }
        if (ExternalFeatureProxy2.getInstance().isDialInfoViewShow()) {
            return buildContactPageInfo(ExternalFeatureProxy2.getInstance().getViewContacts());
        }
        if (VideoInfoList.getInstance().isReady()) {
            return buildVideoPageInfo(VideoInfoList.getInstance().getDataList());
        }
        return Optional.empty();
    }

    private static List<NavigationAppInfoPayload> getPhoneNavigationApps() {
        Context context = AppContext.getAppContext();
        // Candidates come from the key_navigation_apps resource, in its order. Only installed ones
        // are included, and addRunningApp marks each one as running.
        List<String> navList = Arrays.asList(context.getResources().getStringArray(R.array.key_navigation_apps));
        List<NavigationAppInfoPayload> appList = new ArrayList<>(10);
        for (String packageName : navList) {
            getNavigationAppInfo(context, packageName)
                    .ifPresent(appInfo -> addRunningApp(appList, appInfo));
        }
        return appList;
    }

    /**
     * An empty video list yields no PageInfo.
     */
    private static Optional<HeaderPayload> buildVideoPageInfo(List<VideoInfo> videoInfos) {
        if (CommonWrapperUtil.isListEmpty(videoInfos)) {
            DraleRiaLog.error(TAG, " videoList is null");
            return Optional.empty();
        }
        // 2. payload的key是"PageInfo"，值类型为对象
        JsonObject jsPayload = new JsonObject();

        // 3. 构造PageInfo参数
        // 当前页首项索引
        jsPayload.addProperty("firstItemIdx",
                VideoInfoList.getInstance().getPageCount2());
        // 当前页最大容量，注意从0开始的
        jsPayload.addProperty("pageCapacity",
                VideoInfoList.getInstance().getItemsInPage() - 1);

        // 列表当前总数量
        jsPayload.addProperty("totalCount", videoInfos.size());

        HeaderPayload headPayload = new HeaderPayload();

        // 4. payload的header的name值为"PageInfo"，namespace值为System
        headPayload.setHeader(new Header("PageInfo", "System"));

        // 5. payload的值为  展示名称与jsonObject的键值对
        headPayload.getPayload().setJsonObject(jsPayload);
        return Optional.of(headPayload);
    }

    private static void addRunningApp(List appInfoList, NavigationAppInfoPayload appInfo) {
        appInfo.setIsRunning(true);
        appInfoList.add(appInfo);
    }

    private static void addPageInfo(RecognizeContext context, HeaderPayload headerPayload) {
        context.getContexts().add(headerPayload);
    }

    private static void addPlayerAppInfo(String packageName, HeaderPayload headPayload, BaseAppInfo androidAppInfo) {
        addAppInfo("playerApp", packageName, headPayload, androidAppInfo);
    }

    private static void addControllerApp(HeaderPayload headPayload, MediaControllerEx ex) {
        addPlayerApp(ex.getPackageName(), headPayload);
    }

    private static void addNavigationApps(RecognizeContext context, HeaderPayload headerPayload) {
        context.getContexts().add(headerPayload);
    }
}
