/*
 * Resolves service route addresses, such as TRS and analytics, for a key derived from the device
 * category, through a layered cache. A lookup first reads a route and its save time from shared
 * preferences. A stored route is returned at once, and if it is older than a day a background
 * refresh is started. With no stored route, a per-key lock lets one thread at a time take the miss
 * path: it rechecks the cache, then either asks the GRS client synchronously or, when routing is
 * "geo_ip", answers from a bundled asset config matched by device country while refreshing in the
 * background. Every non-empty network result is written back with its time, and the service name
 * and route mode come from manifest meta-data unless they were set manually first.
 */
package com.huawei.hiassistant.platform.base.grs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.json.JsonSanitizer;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.CountryUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.OperationReportConstants;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.platform.base.util.Utils;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util for grs server to get TRS server;
 *
 */
public class GrsHelper {
    /**
     * 86,400,000 ms is 24 hours. A stored route older than this is still returned, but it triggers
     * a background refresh.
     */
    private static final long EFFECTIVE_TIME = 86400000L;

    /**
     * grs配置文件名称
     */
    private static final String GRS_CONFIG_FILE = "grs_sdk_global_route_config_voicekitsdk.json";
    /**
     * 缓存地址key格式
     */
    private static final String TRS_FROM_GRS = "%s_%s_trs_value";
    /**
     * LOCK guards building sLocalUrlMap from assets. MAP_LOCK makes the per-key lock
     * lookup-or-create in lockMap atomic.
     */
    private static final Object LOCK = new Object();
    private static final Object MAP_LOCK = new Object();
    /**
     * Static, keyed by service group name, and filled from the asset config on first use in
     * "geo_ip" mode.
     */
    private static Map<String, GrsServiceGroup> sLocalUrlMap = new HashMap<>();
    /**
     * One monitor per grs key. Concurrent misses for the same key run a single network lookup,
     * while different keys do not block each other.
     */
    private static Map<String, Object> lockMap = new ConcurrentHashMap<>();
    private static final String GRS_FROM_GRS_FILE = ".grs";
    /**
     * The route is stored in the ".grs" preferences and its save time in this file, both under the
     * same formatted key.
     */
    private static final String GRS_TIME_RECORD = "_grs_time_record";
    private static final String TAG = "GrsHelper";
    /**
     * Part of every cache key and every GRS query. It can be replaced by meta-data or by
     * initServiceNameAndRoutByManually.
     */
    private String serviceName = "com.huawei.hiassistant";
    private String routeBy = "ser_country";
    /**
     * While true, meta-data is re-read on every lookup. Manual init clears it so the manual values
     * are kept.
     */
    private AtomicBoolean isNeedReadMeta = new AtomicBoolean(true);
    private static final String KEY_SUFFIX_REAL_MACHINE_TEST = "RealMachine";

    /**
     * A null category becomes "phone". Without adaptation the category itself is the key. With
     * adaptation, "hd" and "phone" gain the "RealMachine" suffix and every other category maps to
     * "phoneRealMachine", so "intelligentWatch" gives "phoneRealMachine".
     */
    private String getGrsKey(boolean isNewDeviceTypeAdaptation, String oriDeviceCategory) {
        String deviceCategory = Optional.ofNullable(oriDeviceCategory).orElse("phone");
        if (!isNewDeviceTypeAdaptation) {
            return deviceCategory;
        }

        switch (deviceCategory) {
            case "hd":
            case "phone":
                return deviceCategory + KEY_SUFFIX_REAL_MACHINE_TEST;
            default:
                return "phoneRealMachine";
        }
    }

    /**
     * Snapshot of a stored route. Its validity is fixed when the bean is built and is not
     * re-evaluated later.
     */
    class GrsCacheBean {
        String route;
        boolean isValid;

        public GrsCacheBean(String route, long time) {
            this.route = route;
            // A save time of 0, the default when nothing was stored, gives an age of about the
            // current epoch time. That is far beyond a day, so the bean is invalid.
            this.isValid = System.currentTimeMillis() - time < EFFECTIVE_TIME;
        }

        public String getRoute() {
            return route;
        }

        public boolean isValid() {
            return isValid;
        }
    }

    private GrsHelper() {
    }

    /**
     * get TRS server address
     * @param context context
     * @param useTrsForVoiceType whether to query the real-machine grs key
     * @param oriDeviceCategory device type
     * @return TRS server address, or empty string
     */
    public String getTrsAddress(Context context, boolean useTrsForVoiceType, String oriDeviceCategory) {
        // In offline mode this returns "" before touching the cache or the network.
        if (BaseUtils.isOfflineMode()) {
            KitLog.warn(TAG, "isOfflineMode do not getTrsAddress");
            return "";
        }
        // Passes "" as the fallback, so a commercial lookup that finds nothing returns "".
        return getTrsAddress(context, useTrsForVoiceType, "", oriDeviceCategory);
    }

    public String getHiAnalyticsUrl(Context context) {
        return getUrlWithCacheStrategy(context, "hianalytics");
    }

    /**
     * get TRS server address
     * @param context context
     * @param isCommercial whether to query the real-machine grs key
     * @param defaultTrs fallback address when the real-machine lookup yields nothing
     * @param oriDeviceCategory device type
     * @return String TRS server address
     */
    public String getTrsAddress(Context context, boolean isCommercial, String defaultTrs, String oriDeviceCategory) {
        String address = defaultTrs;
        // The category is normalized before the key is built, so an unknown "tv" becomes "phone"
        // and then the key "phoneRealMachine" in commercial mode.
        String deviceCategory = DeviceMappingStrategy.convert(oriDeviceCategory);
        // In commercial mode the real-machine key is used, and its result replaces defaultTrs only
        // when it is non-empty.
        if (isCommercial) {
            String grsKey = getGrsKey(true, deviceCategory);
            String trsUrl = getUrlWithCacheStrategy(context, grsKey);
            if (!TextUtils.isEmpty(trsUrl)) {
                address = trsUrl;
            }
        } else {
            String trs = SystemProxyFactory.getProxy().getPropTrsUrl();
            // The system-property override applies only when it is non-empty and debug logging is
            // on. Otherwise the plain category key is looked up, and its result, possibly "",
            // replaces defaultTrs.
            if (!TextUtils.equals(trs, "") && IAssistantConfig.getInstance().isLogDebug()) {
                KitLog.debug(TAG, "[trs feature]get trs from prop success: {}", trs);
                return trs;
            }
            String grsKey = getGrsKey(false, deviceCategory);
            address = getUrlWithCacheStrategy(context, grsKey);
        }
        KitLog.info(TAG, "trs address is empty? " + TextUtils.isEmpty(address));
        return address;
    }

    /**
     * Reads service name and route from the application meta-data unless they were set manually.
     */
    private void initServiceNameAndRoutBy(Context context) {
        if (context == null) {
            return;
        }
        // Once manual init has run, meta-data is never read again.
        if (!isNeedReadMeta.get()) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // Without a meta-data bundle, or with empty entries, the current serviceName and
            // routeBy stay unchanged.
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                CharSequence sName = bundle.getCharSequence("com.huawei.hiassistant.grs.servicename");
                if (!TextUtils.isEmpty(sName)) {
                    serviceName = sName.toString();
                }
                CharSequence sRouteBy = applicationInfo.metaData.getCharSequence("com.huawei.hiassistant.grs.routeby");
                if (!TextUtils.isEmpty(sRouteBy)) {
                    routeBy = sRouteBy.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.error(TAG, "getServiceName error.");
        }
    }

    public void initServiceNameAndRoutByManually(String serviceName, String routeBy) {
        // Both values must be non-empty. Otherwise nothing changes and meta-data reading stays
        // enabled.
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(routeBy)) {
            KitLog.error(TAG, "serviceName and routBy is invalid.");
            return;
        }
        KitLog.info(TAG, "initServiceNameAndRoutByManually.");
        this.serviceName = serviceName;
        this.routeBy = routeBy;
        isNeedReadMeta.set(false);
    }

    private String getUrlWithCacheStrategy(Context context, String grsKey) {
        KitLog.debug(TAG, "get grs by key: " + grsKey);
        if (context == null) {
            KitLog.error(TAG, "context is null !!!");
            return "";
        }
        // Runs before the cache read because serviceName is part of the preference key.
        initServiceNameAndRoutBy(context);
        GrsCacheBean urlsBean = getServiceUrlsFromSp(context, grsKey);
        // A non-empty route is returned even when stale; staleness only schedules an asynchronous
        // refresh.
        if (!TextUtils.isEmpty(urlsBean.getRoute())) {
            if (urlsBean.isValid()) {
                KitLog.debug(TAG, "route from sp is valid, no need query. " +
                                "serviceName: {}, serviceKey: {}, route:{}. ", serviceName, grsKey,
                        urlsBean.getRoute());
            } else {
                getGrsUrlAsync(context, grsKey);
            }
            return urlsBean.getRoute();
        }
        Object lock;
        // Without this lock, two threads missing the same key could each create a different lock
        // object and both query the network.
        synchronized (MAP_LOCK) {
            if (!lockMap.containsKey(grsKey)) {
                lock = new Object();
                KitLog.info(TAG, "generate lock: @" + Integer.toHexString(lock.hashCode()) + " by grsKey:" + grsKey);
                lockMap.put(grsKey, lock);
            } else {
                lock = lockMap.get(grsKey);
            }
        }

        synchronized (lock) {
            // Recheck under the key lock, because a thread that held it before may have just saved
            // a route.
            urlsBean = getServiceUrlsFromSp(context, grsKey);
            if (!TextUtils.isEmpty(urlsBean.getRoute())) {
                return urlsBean.getRoute();
            }
            // Lookups for the "hianalytics" key are never reported.
            boolean shouldReport = !TextUtils.equals(grsKey, "hianalytics");
            // In "geo_ip" mode the bundled config is tried before the network. Its result is not
            // written to preferences, so the background refresh is what fills the cache.
            if (TextUtils.equals("geo_ip", routeBy)) {
                String local = getLocalUrlWithRegion(context, grsKey);
                if (TextUtils.isEmpty(local)) {
                    local = getGrsUrl(context, grsKey, shouldReport);
                    KitLog.debug(TAG, "route from grs while local is empty, is: {}", local);
                } else {
                    // The local answer is returned at once, and a network lookup is started so
                    // that later calls hit the preference cache.
                    getGrsUrlAsync(context, grsKey);
                    KitLog.debug(TAG, "route from local, is: {}", local);
                }
                return local;
            }
            String trs = getGrsUrl(context, grsKey, shouldReport);
            KitLog.debug(TAG, "route from grs, is: {}", trs);
            return trs;
        }
    }

    /**
     * Runs getGrsUrl on the shared thread pool. The result is only logged; its lasting effect is
     * the cache write done inside getGrsUrl.
     */
    private void getGrsUrlAsync(Context context, String grsKey) {
        if (context == null) {
            KitLog.error(TAG, "context is null !!!");
            return;
        }
        boolean reportGrs = !TextUtils.equals(grsKey, "hianalytics");
        ModuleInstanceFactory.Tools.THREAD_POOL
                .execute(() -> KitLog.debug(TAG, "asyncGetGrsUrl: grs router is {}", getGrsUrl(context, grsKey, reportGrs)));
    }

    private String getGrsUrl(Context context, String grsKey, boolean needReport) {
        // The report record is shared and obtained from OperationReportUtils. Start, end and run
        // time are always set, but the result fields are set only on success.
        OperationReportConstants.GrsInfoRecord grsInfoRecord = OperationReportUtils.getInstance().getGrsInfoRecord();
        long startTime = System.currentTimeMillis();
        grsInfoRecord.setStartTime(startTime);
        GrsClient grsClient = initGrsClient(context);
        KitLog.info(TAG, "serviceName: " + serviceName + ", key: " + grsKey);
        // Blocking call. When reached from getUrlWithCacheStrategy it runs while the per-key lock
        // is held, so other threads missing the same key wait for it.
        String urls = grsClient.synGetGrsUrl(serviceName, grsKey);
        long endTime = System.currentTimeMillis();
        grsInfoRecord.setEndTime(endTime);
        grsInfoRecord.setRunTime(endTime - startTime);
        if (!TextUtils.isEmpty(urls)) {
            saveServerUrls(context, urls, grsKey);
            grsInfoRecord.setResult(1);
            grsInfoRecord.setDetailResult(1);
        } else {
            // Both null and empty results become "", and nothing is written to the cache.
            urls = "";
        }
        if (needReport) {
            OperationReportUtils.getInstance().reportGrsInfo();
        }
        return urls;
    }

    private String getLocalUrlWithRegion(Context context, String grsKey) {
        KitLog.debug(TAG, "getLocalUrlWithRegion: serviceName: " + serviceName + ", grsKey: " +
                grsKey);
        // Parsing happens only while the map is empty. A missing asset, or one with no named
        // groups, leaves it empty, so the parse is retried on the next call.
        synchronized (LOCK) {
            if (!sLocalUrlMap.isEmpty()) {
                return getUrlFromCacheMap(grsKey);
            }
            parseConfigFromAssets(context);
        }
        return getUrlFromCacheMap(grsKey);
    }

    /**
     * Builds a new client on each call. "ser_country" fixes the country to "CN", "issue_country"
     * uses the context value (possibly empty), and any other mode, such as "geo_ip", sets neither.
     */
    private GrsClient initGrsClient(Context context) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        if (!TextUtils.isEmpty(routeBy)) {
            switch (routeBy) {
                case "ser_country":
                    grsBaseInfo.setSerCountry("CN");
                    break;
                case "issue_country":
                    String issueCountry = VoiceKitSdkContext.getInstance().get("IssueCountry.countryCode",
                            String.class).orElse("");
                    if (TextUtils.isEmpty(issueCountry)) {
                        KitLog.warn(TAG, "routeBy: issue_country, but issue country is empty.");
                    }
                    grsBaseInfo.setIssueCountry(issueCountry);
                    break;
                default:
                    break;
            }
        }
        KitLog.debug(TAG, "GrsBaseInfo:{}", GsonUtils.toJson(grsBaseInfo));
        return new GrsClient(context, grsBaseInfo);
    }

    private GrsCacheBean getServiceUrlsFromSp(Context context, String grsKey) {
        // With the default service name and the key "phone", the key is
        // "com.huawei.hiassistant_phone_trs_value".
        String key = String.format(Locale.ROOT, TRS_FROM_GRS, serviceName, grsKey);
        // When the preferences are unavailable, the values are "" and 0, which gives an empty,
        // invalid bean.
        String value = SharedPreferencesUtil.getSharedPreferences(context, GRS_FROM_GRS_FILE)
                .map(pref -> pref.getString(key, ""))
                .orElse("");
        long time = SharedPreferencesUtil.getSharedPreferences(context, GRS_TIME_RECORD)
                .map(pref -> pref.getLong(key, 0))
                .orElse(0L);
        return new GrsCacheBean(value, time);
    }

    /**
     * Writes the route and the current time under the same key, so the next read sees a route that
     * is valid for 24 hours. apply() persists asynchronously.
     */
    private void saveServerUrls(Context context, String route, String grsKey) {
        String key = String.format(Locale.ROOT, TRS_FROM_GRS, serviceName, grsKey);
        SharedPreferencesUtil.getSharedPreferences(context, GRS_FROM_GRS_FILE)
                .ifPresent(pref -> {
                    KitLog.info(TAG, "grs url is store");
                    pref.edit().putString(key, route).apply();
                });
        SharedPreferencesUtil.getSharedPreferences(context, GRS_TIME_RECORD)
                .ifPresent(pref -> pref.edit().putLong(key, System.currentTimeMillis()).apply());
    }

    private void parseConfigFromAssets(Context context) {
        String content = Utils.getContentsFromAssets(context, GRS_CONFIG_FILE, "UTF-8");
        if (TextUtils.isEmpty(content)) {
            KitLog.warn(TAG, "no assets file");
            return;
        }
        String sanitizedJson = JsonSanitizer.sanitize(content);
        try {
            JSONObject jsonObject = new JSONObject(sanitizedJson);
            List<GrsServiceGroup> allServiceGroups = new ArrayList<>();
            // Groups from the top-level "services" and from each application's "customservices"
            // are merged. A later group with the same name overwrites an earlier one in the map.
            if (jsonObject.has("services")) {
                Optional.ofNullable((List<GrsServiceGroup>) GsonUtils.toBean(jsonObject.getString("services"), new TypeToken<List<GrsServiceGroup>>() {
                }.getType())).ifPresent(allServiceGroups::addAll);
            }
            if (jsonObject.has("applications")) {
                JSONArray jsonArray = jsonObject.getJSONArray("applications");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject appObject = jsonArray.getJSONObject(i);
                    if (appObject.has("customservices")) {
                        Optional.ofNullable((List<GrsServiceGroup>) GsonUtils.toBean(appObject.getString("customservices"),
                                new TypeToken<List<GrsServiceGroup>>() {
                                }.getType()))
                                .ifPresent(allServiceGroups::addAll);
                    }
                }
            }
            KitLog.info(TAG, "local service size:" + allServiceGroups.size());
            // The map is filled only after all parsing succeeds, so a JSONException thrown earlier
            // leaves it empty.
            allServiceGroups.stream()
                    .filter(serviceGroup -> serviceGroup != null && !TextUtils.isEmpty(serviceGroup.getName()))
                    .forEach(serviceGroup -> {
                        sLocalUrlMap.put(serviceGroup.getName(), serviceGroup);
                        KitLog.debug(TAG, serviceGroup.getName());
                    });


        } catch (JSONException e) {
            KitLog.error(TAG, "json parse error");
        }
    }

    /**
     * Matching takes two steps: find the first country group that lists the device's country, then
     * the first serving entry tagged with that group id, and return its address for grsKey. For
     * example, a device in "DE", listed in group "EU", returns addresses.get(grsKey) from the
     * serving entry whose group is "EU".
     */
    private String getUrlFromCacheMap(String grsKey) {
        String countryCode = CountryUtil.getDeviceLocate();
        GrsServiceGroup serviceGroup = sLocalUrlMap.get(serviceName);
        // An unknown device country, or no group named after serviceName, gives "". The caller
        // then falls back to the network.
        if (TextUtils.isEmpty(countryCode) || serviceGroup == null) {
            KitLog.warn(TAG, "countryCode or serviceGroup null");
            return "";
        }

        KitLog.debug(TAG, "getUrlFromCacheMap countryCode:" + countryCode);
        String countryGroupId = "";
        for (CountryOrAreaGroup countryOrAreaGroup : serviceGroup.getCountryOrAreaGroups()) {
            if (countryOrAreaGroup != null && countryOrAreaGroup.getCountriesOrAreas() != null &&
                    countryOrAreaGroup.getCountriesOrAreas().contains(countryCode)) {
                countryGroupId = countryOrAreaGroup.getId();
                break;
            }
        }
        if (TextUtils.isEmpty(countryGroupId)) {
            KitLog.warn(TAG, "countryGroupId not found");
            return "";
        }
        for (GrsServiceInfo grsServiceInfo : serviceGroup.getServings()) {
            if (grsServiceInfo != null && grsServiceInfo.getAddresses() != null &&
                    countryGroupId.equals(grsServiceInfo.getCountryOrAreaGroup())) {
                return grsServiceInfo.getAddresses().get(grsKey);
            }
        }
        return "";
    }

    /**
     * Lazy-holder singleton: the instance is created on first call, and class initialization makes
     * that thread-safe.
     */
    public static GrsHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final GrsHelper INSTANCE = new GrsHelper();
    }
}
