/*
 * Gates HiAnalytics event reporting on a persisted settings switch and a user-consent flag, and
 * owns one analytics instance tagged "DraleRia". setUserAgreed(true) must come before init,
 * because init builds nothing without it. Once both gates pass, init stores the udid and either
 * reuses an existing tagged instance or builds one with the resource upload URL. It then looks up
 * a server URL on a background thread and rebuilds the instance if that URL differs. recordEvent
 * turns JSON values into string maps and sends them, setting the handset brand id before the first
 * event. setAllowed persists the switch, triggers an upload when reporting is switched off, and
 * reruns init.
 */
package com.huawei.draleria.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.draleria.base.router.ICommonPlatformRouterProvider;

import app.fentavia.FentaViaHelper;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HiAnalyticsReporterManager {
    private static HiAnalyticsReporterManager instance;
    /**
     * Starts true, but init overwrites it from the settings switch, which defaults to false there.
     */
    private boolean allowed = true;
    /**
     * Stays null until init passes both gates or a tag lookup finds an instance already registered
     * under "DraleRia".
     */
    private HiAnalyticsInstance analyticsInstance = null;
    /**
     * Becomes true after the first applyBrandId, so the brand id is set only once for each manager
     * object.
     */
    private boolean brandIdSet = false;
    /**
     * Empty until initSdk falls back to the resource URL; refreshCollectUrl may later replace it
     * with the server-provided URL.
     */
    private String collectUrl;
    /**
     * The last non-empty id passed to init; setAllowed reruns init with it.
     */
    private String udid;
    /**
     * Defaults to false; init and recordEvent do nothing until setUserAgreed(true) is called.
     */
    private boolean userAgreed = false;

    private HiAnalyticsReporterManager() {
    }

    /**
     * Uses the resource URL only when no collect URL is known yet, and only in that case schedules
     * the background lookup; the instance is created first, so it exists before the lookup
     * finishes.
     */
    private void initSdk() {
        boolean shouldFetch = false;
        if (TextUtils.isEmpty(this.collectUrl)) {
            this.collectUrl = AppContext.getAppContext().getString(R.string.hi_analytics_upload_port);
            shouldFetch = true;
        }
        DraleRiaLog.info("HiAnalyticsReporterManager ", "init HA SDK");
        createInstance();
        if (shouldFetch) {
            // the default url was used, look up the server url in the background
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public final void run() {
                    HiAnalyticsReporterManager.this.refreshCollectUrl();
                }
            });
        }
    }

    private void createInstance() {
        Context context = AppContext.getAppContext();
        HiAnalyticsConfig config = new HiAnalyticsConfig.Builder().setUdid(this.udid).setCollectURL(this.collectUrl).setAutoReportThresholdSize(100).build();
        // The first build creates the "DraleRia" tagged instance. Later builds refresh that tag with
        // the new config.
        if (this.analyticsInstance == null) {
            this.analyticsInstance = new HiAnalyticsInstance.Builder(context).setOperConf(config).create("DraleRia");
        } else {
            this.analyticsInstance = new HiAnalyticsInstance.Builder(context).setOperConf(config).refresh("DraleRia");
        }
    }

    /**
     * Drops the shared reference; the next getInstance starts over with the defaults, including
     * userAgreed false and no instance.
     */
    public static synchronized void destroyInstance() {
        synchronized (HiAnalyticsReporterManager.class) {
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Returns Build.BRAND lower-cased with the English locale, so "HUAWEI" becomes "huawei"; an
     * empty brand yields "HUAWEI" in upper case as written.
     */
    private String getBrandId() {
        String brand = Build.BRAND;
        DraleRiaLog.info("HiAnalyticsReporterManager ", "getBrandId : " + brand);
        if (TextUtils.isEmpty(brand)) {
            return "HUAWEI";
        }
        return brand.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reuses an instance already registered under "DraleRia". If there is none, the field keeps its
     * current value.
     */
    private void fetchInstanceByTag() {
        HiAnalyticsInstance instanceManager = HiAnalyticsManager.getInstanceByTag("DraleRia");
        if (instanceManager == null) {
            DraleRiaLog.warn("HiAnalyticsReporterManager ", "instance is null, get instance");
        } else {
            this.analyticsInstance = instanceManager;
        }
    }

    public static synchronized HiAnalyticsReporterManager getInstance() {
        HiAnalyticsReporterManager hiAnalyticsReporterManager;
        synchronized (HiAnalyticsReporterManager.class) {
            if (instance == null) {
                instance = new HiAnalyticsReporterManager();
            }
            hiAnalyticsReporterManager = instance;
        }
        return hiAnalyticsReporterManager;
    }

    /**
     * Copies every key with String.valueOf of its value, in the order keys() returns them, so a
     * nested object becomes its JSON text. If get throws, the pairs copied so far are kept and the
     * rest are dropped.
     */
    private LinkedHashMap<String, String> toLinkedHashMap(JSONObject json) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>(10);
        try {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                map.put(key, String.valueOf(json.get(key)));
            }
        } catch (JSONException e) {
            DraleRiaLog.error("HiAnalyticsReporterManager ", "json error");
        }
        return map;
    }

    /**
     * Asks the platform router service for the country code and uses "CN" when it is empty, then
     * asks the same service for the server URL for that country under "ROOT" and the analytics
     * service name.
     */
    private String fetchCollectUrl() {
        String countryCode = FentaViaHelper.service(ICommonPlatformRouterProvider.class).getService().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        return FentaViaHelper.service(ICommonPlatformRouterProvider.class).getService().getServerUrl(countryCode, "ROOT", "com.huawei.draleria.hiAnanlytics");
    }

    /**
     * Runs on the executor thread. The lookup happens outside the lock, and only the
     * compare-and-rebuild holds this object's monitor, the same one init and the JSON recordEvent
     * use. An empty or unchanged URL leaves the instance as it is.
     */
    private void refreshCollectUrl() {
        String url = fetchCollectUrl();
        synchronized (this) {
            if (!TextUtils.isEmpty(url) && !this.collectUrl.equals(url)) {
                this.collectUrl = url;
                DraleRiaLog.info("HiAnalyticsReporterManager ", "refresh HA SDK");
                createInstance();
            }
        }
    }

    /**
     * Called before every event, but only the first call sets the brand id, because the flag is
     * set afterwards in either case.
     */
    private void applyBrandId() {
        if (!this.brandIdSet) {
            DraleRiaLog.info("HiAnalyticsReporterManager ", "set brand id");
            this.analyticsInstance.setHansetBrandId(getBrandId());
        }
        this.brandIdSet = true;
    }

    /**
     * An empty id returns early without changing allowed or udid. Otherwise the switch is reread
     * with a default of false and the id is stored even if a later check stops the call. A tagged
     * instance from the SDK is preferred, and one is built only if the tag lookup returns nothing.
     */
    public synchronized void init(String id) {
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.warn("HiAnalyticsReporterManager ", "id is empty");
            return;
        }
        this.allowed = DraleRiaSettings.getInstance().getBoolean("HiAnalytics_Switch", false);
        this.udid = id;
        if (!this.allowed) {
            DraleRiaLog.warn("HiAnalyticsReporterManager ", "not allow");
        } else if (!this.userAgreed) {
            DraleRiaLog.info("HiAnalyticsReporterManager ", "user not agree");
        } else if (this.analyticsInstance != null) {
            DraleRiaLog.warn("HiAnalyticsReporterManager ", "already get instance");
        } else {
            fetchInstanceByTag();
            if (this.analyticsInstance == null) {
                initSdk();
            }
        }
    }

    /**
     * Returns the stored switch with a default of true when it is unset, not the in-memory field
     * that is logged; init reads the same key with a default of false.
     */
    public boolean isAllowed() {
        DraleRiaLog.info("HiAnalyticsReporterManager ", "get is allow = " + this.allowed);
        return DraleRiaSettings.getInstance().getBoolean("HiAnalytics_Switch", true);
    }

    /**
     * Parses value as JSON object text and hands it to the overload below; text that is not a JSON
     * object is logged and dropped.
     */
    void recordEvent(String eventId, String value) {
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(value)) {
            DraleRiaLog.warn("HiAnalyticsReporterManager ", "event id or value is empty");
            return;
        }
        try {
            recordEvent(eventId, new JSONObject(value));
        } catch (JSONException e) {
            DraleRiaLog.error("HiAnalyticsReporterManager ", "json exception");
        }
    }

    /**
     * Does nothing unless reporting is allowed and the user agreed, and rejects an empty object.
     * Without an instance it retries the tag lookup once but never builds one, so events sent
     * before a successful init are dropped.
     */
    synchronized void recordEvent(String eventId, JSONObject value) {
        if (this.allowed && this.userAgreed) {
            if (TextUtils.isEmpty(eventId) || value == null || value.length() == 0) {
                DraleRiaLog.warn("HiAnalyticsReporterManager ", "event id or value is null");
                return;
            }
            if (this.analyticsInstance == null) {
                DraleRiaLog.warn("HiAnalyticsReporterManager ", "instance is null, retry");
                fetchInstanceByTag();
                if (this.analyticsInstance == null) {
                    DraleRiaLog.warn("HiAnalyticsReporterManager ", "instance is null, on event");
                    return;
                }
            }
            applyBrandId();
            this.analyticsInstance.onEvent(eventId, toLinkedHashMap(value));
        }
    }

    /**
     * Triggers an upload with report type 0 on the current instance; does nothing when reporting
     * is disallowed or no instance exists yet.
     */
    public void reportUpload() {
        if (!this.allowed) {
            DraleRiaLog.info("HiAnalyticsReporterManager ", "not allow upload");
            return;
        }
        HiAnalyticsInstance hiAnalyticsInstance = this.analyticsInstance;
        if (hiAnalyticsInstance != null) {
            DraleRiaLog.info("HiAnalyticsReporterManager ", "report upload");
            hiAnalyticsInstance.onReport(0);
        }
    }

    /**
     * Turning the switch off triggers a final upload while allowed is still true, because
     * reportUpload returns early once it is false. The new value is then persisted, and init
     * reruns, which rereads that same value.
     */
    public void setAllowed(boolean allow) {
        DraleRiaLog.info("HiAnalyticsReporterManager ", "set is allow = " + allow);
        if (this.allowed && !allow) {
            reportUpload();
        }
        DraleRiaSettings.getInstance().putBoolean("HiAnalytics_Switch", allow);
        this.allowed = allow;
        init(this.udid);
    }

    /**
     * Only stores the flag; nothing is created until init or setAllowed runs afterwards.
     */
    public void setUserAgreed(boolean agreed) {
        this.userAgreed = agreed;
    }
}
