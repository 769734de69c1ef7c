/*
 * Holds a package whitelist, loaded once from the bundled asset Draleria_whitelist.xml, and
 * answers whether a package may use a given permission. loadAppConfig pull-parses each <app>
 * element into a WhiteAppConfig and stores it in mAppConfigMap under its package name. A
 * WhiteAppConfig holds a package name, a signature key and '|'-separated permission types.
 * isAppAllowed refuses every request until a load has succeeded. After that, checkWhiteList looks
 * the package up under mLock and compares the installed package's signature text from
 * LauncherAppsCompat with the configured key before testing the permission. When mDebugMode is set
 * at construction, every check that gets past the load gate passes.
 */
package com.huawei.draleria.common.auth;

import android.text.TextUtils;
import android.util.Xml;

import app.util3.DraleRiaLog;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.constant.ProductFlavor;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.app.model.AppSignatures;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * base app management.
 *
 */
public class BaseAppInfo2 {
    /**
     * App config wrapper of white list
     *
     */
    private static class WhiteAppConfig {
        /**
         * Permission types granted to this package, filled by addPermissions and matched by exact
         * string.
         */
        private List<String> permissionList = new ArrayList<>(4);

        private String packageName;

        private String signatureKey;

        /**
         * The '|' is escaped because split takes a regex, so 'A|B' adds 'A' and 'B'. An empty or
         * null argument adds nothing, and repeated <type> elements append to the list.
         */
        public void addPermissions(String permissions) {
            if (!TextUtils.isEmpty(permissions)) {
                permissionList.addAll(Arrays.asList(permissions.split("\\|")));
            }
        }

        public boolean containsPermission(String permission) {
            return permissionList.contains(permission);
        }

        /**
         * checkWhiteList reads the expected key through this accessor. It is null when the <app>
         * had no <key> element, and then no signature text can equal it.
         */
        static String getSignatureKeyOf(WhiteAppConfig thisConfig) {
            return thisConfig.signatureKey;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setSignatureKey(String key) {
            signatureKey = key;
        }

        public void setPackageName(String name) {
            packageName = name;
        }
    }

    private static BaseAppInfo2 sBaseAppInfo;

    private final Object mLock = new Object();

    /**
     * Set only after a parse finishes without exception; a failed load leaves it false, so the
     * next loadAppConfig call tries again.
     */
    private boolean mConfigLoaded = false;

    private boolean mDebugMode;

    /**
     * Cache for App configs, support concurrent read.
     */
    private Map<String, WhiteAppConfig> mAppConfigMap = new ConcurrentHashMap<>(128);
    private LauncherAppsCompat mLauncherAppsCompat;

    /**
     * Private construction for single instance
     */
    private BaseAppInfo2() {
        // Debug mode needs the BETA flavor value to equal this literal and the system property
        // draleria.config.app.disable_debug to be unset or false. It is fixed for the life of the
        // singleton.
        if ("superHwMarketPlugin".equals(ProductFlavor.BETA.getValue())) {
            mDebugMode = !SystemPropertiesEx.getBoolean("draleria.config.app.disable_debug", false);
        } else {
            mDebugMode = false;
        }
        mLauncherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
    }

    /**
     * Get app info instance
     *
     * @return {@link BaseAppInfo2} instance
     */
    public static synchronized BaseAppInfo2 getInstance() {
        // getInstance is synchronized, so concurrent first calls build only one instance.
        if (sBaseAppInfo == null) {
            sBaseAppInfo = new BaseAppInfo2();
        }
        return sBaseAppInfo;
    }

    /**
     * Load app config in white list.
     */
    public synchronized void loadAppConfig() {
        DraleRiaLog.info("AppWhiteConfigManager ", "loadAppConfig start");
        // Repeat calls after a successful load do nothing, and the method is synchronized so two
        // callers cannot parse at the same time.
        if (mConfigLoaded) {
            DraleRiaLog.info("AppWhiteConfigManager ", "app white config has been loaded.");
            return;
        }
        XmlPullParser parser;
        // try-with-resources closes the asset stream whether parsing succeeds or throws. Entries
        // stored before a failure stay in the map.
        try (InputStream is = CarApplication.getAppContext().getAssets().open("Draleria_whitelist.xml")) {
            parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(is, null);
            parseConfigXml(parser);
        } catch (XmlPullParserException e) {
            DraleRiaLog.error("AppWhiteConfigManager ", "loadAppConfig fail XmlPullParserException");
            return;
        } catch (IOException e) {
            DraleRiaLog.error("AppWhiteConfigManager ", "loadAppConfig fail IOException");
            return;
        }
        mConfigLoaded = true;
        DraleRiaLog.info("AppWhiteConfigManager ", "loadAppConfig end");
    }

    protected void clearConfig() {
        synchronized (mLock) {
            mAppConfigMap.clear();
        }
    }

    private static String buildNotMatchingMessage(String packageName) {
        return "AppWhiteConfigManager packageName " + packageName + " not matching!";
    }

    private void parseConfigXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Every START_TAG goes to parseAppConfigElement, which ignores child tags outside an <app>
        // because app is null there. A second <app> start before the first ends replaces the
        // unfinished config, which is then never stored.
        int eventType = parser.next();
        WhiteAppConfig app = null;
        // Cycle until <xml> tag ends
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("app".equals(parser.getName())) {
                        app = new WhiteAppConfig();
                    }
                    parseAppConfigElement(parser, app);
                    break;
                case XmlPullParser.END_TAG:
                    // A config is stored only at its closing </app>. app is then reset, so stray
                    // child tags that follow are dropped.
                    if ("app".equals(parser.getName()) && app != null) {
                        putAppConfig(app);
                        app = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * nextText reads the element's text and leaves the parser on that element's END_TAG. getName
     * therefore still returns the same name, the remaining checks fail, and the outer loop resumes
     * after the element. Read errors are logged and swallowed, leaving that field unset.
     */
    private void parseAppConfigElement(XmlPullParser parser, WhiteAppConfig app) {
        // Not existed <app> open first
        if (app == null) {
            return;
        }
        try {
            if ("name".equals(parser.getName())) {
                app.setPackageName(parser.nextText());
            }
            if ("key".equals(parser.getName())) {
                app.setSignatureKey(parser.nextText());
            }
            if ("type".equals(parser.getName())) {
                app.addPermissions(parser.nextText());
            }
        } catch (XmlPullParserException e) {
            DraleRiaLog.error("AppWhiteConfigManager ", "structureAppConfigInfo fail XmlPullParserException");
        } catch (IOException e) {
            DraleRiaLog.error("AppWhiteConfigManager ", "structureAppConfigInfo fail IOException");
        }
    }

    /**
     * Entries without a package name are dropped, and a later <app> with the same name overwrites
     * the earlier one.
     */
    private void putAppConfig(WhiteAppConfig app) {
        synchronized (mLock) {
            // Skip App config already existed
            if (mAppConfigMap.containsValue(app)) {
                return;
            }
            String packageName = app.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            mAppConfigMap.put(packageName, app);
        }
    }

    /**
     * Check target package matching the level and permission
     *
     * @param targetThirdPkgName target package name to check
     * @param permission draleria input permission type
     * @param isStrict        If true, a package whose signatures report a system app is allowed
     *                        without key matching.
     * @return true if permission is allowed
     */
    public boolean isAppAllowed(String targetThirdPkgName, ThirdPermissionEnum permission,
        boolean isStrict) {
        if ((TextUtils.isEmpty(targetThirdPkgName)) || (permission == null)) {
            return false;
        }
        // Until loadAppConfig has completed this returns false, even in debug mode, because the
        // debug check comes later in checkWhiteList.
        if (!mConfigLoaded) {
            DraleRiaLog.warn("AppWhiteConfigManager ", "local white list init not completed! return false!"
                + targetThirdPkgName);
            return false;
        }
        // Check native white list
        return checkWhiteList(targetThirdPkgName, permission.getValue(), isStrict);
    }

    /**
     * Example: a config with key K and type 'A|B' allows 'A' when the installed signatures give
     * text equal to K. With isStrict it also allows 'A' when the package reports itself as a
     * system app.
     */
    private boolean checkWhiteList(String packageName, String permission, boolean isStrict) {
        DraleRiaLog.info("AppWhiteConfigManager ", "use white list check permission " + packageName);
        // In debug mode every package is allowed
        if (mDebugMode) {
            return true;
        }
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("AppWhiteConfigManager ", "packageName is null");
            return false;
        }
        synchronized (mLock) {
            WhiteAppConfig app = mAppConfigMap.get(packageName);
            // Not found the config info;
            if (app == null) {
                return false;
            }
            // The lookup and the signature comparison run inside mLock, so clearConfig or
            // putAppConfig cannot change the entry midway.
            AppSignatures signatures = mLauncherAppsCompat.getSignatures(packageName);
            // In strict mode a system app is allowed without signature matching
            if (isStrict && signatures.isSystemApp()) {
                return app.containsPermission(permission);
            }
            // An empty signature text never matches, even when the configured key is empty too.
            String targetPackageKeyHash = CommonUtil.getSignatureText(signatures.getSignatures());
            // The signature must match the configured key
            if (!TextUtils.isEmpty(targetPackageKeyHash)
                && targetPackageKeyHash.equals(WhiteAppConfig.getSignatureKeyOf(app))) {
                return app.containsPermission(permission);
            }
            DraleRiaLog.warnLazy(() -> buildNotMatchingMessage(packageName));
            return false;
        }
    }
}
