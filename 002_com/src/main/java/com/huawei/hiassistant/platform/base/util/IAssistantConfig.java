/*
 * Keeps process-wide assistant settings in one lazily created instance. These are the application
 * context, a second context whose resources follow the session's voice language, the SDK
 * configuration, a call-service listener and logging switches. setAppContext must be given a
 * context before getString can return text. It and setCurrentVoiceLang both go through
 * setupVoiceContext, which rebuilds the locale from getCurrentVoiceLang. getString also calls
 * refreshLocaleIfNeeded first, so a session language changed elsewhere is picked up before each
 * lookup.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.DefaultSdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.service.CallServiceListener;

import java.util.Locale;

/**
 * IAssistantConfig
 *
 */
public final class IAssistantConfig {
    /**
     * App
     */
    public static final String VASSISTANT_PACKAGE_NAME = "com.huawei.vassistant";

    /**
     * Debug types "5" and "3" from the system proxy switch on both verbose and debug logging when
     * the instance is built.
     */
    private static final String DEBUG_ON = "5";

    private static final String DEBUG_ON_CHINA = "3";

    private static final String DEBUG_OFF = "6";

    private static final boolean IS_LOG_SECURITY_INFO = false;

    private static final boolean IS_LOG_PERFORMANCE_INFO = false;

    private static final String TAG = "IAssistantConfig";

    /**
     * Static but written only by the constructor; isLogDebug() also reports true when the SDK
     * config forces debug logging.
     */
    private static boolean isLogDebug;

    private boolean isLogVerbose;

    private CallServiceListener callServiceListener;
    private Context mAppContext;
    /**
     * Created once from the first non-null context passed to setupVoiceContext, then updated in
     * place on later locale changes.
     */
    private Context mVoiceContext;
    private SdkConfig mSdkConfig;

    /**
     * The debug property is read once here, so changing it later has no effect on this instance.
     */
    private IAssistantConfig() {
        isLogVerbose = false;
        mSdkConfig = new DefaultSdkConfig();
        boolean propertyDebugOn = isPropertyDebugOn();
        if (propertyDebugOn) {
            isLogVerbose = true;
            isLogDebug = true;
        }
    }

    /**
     * IAssistantConfig
     *
     * @return currentVoiceLang
     */
    public static String getCurrentVoiceLang() {
        // An empty session language is replaced by the country default and written back, so later
        // calls and other readers of the session see that default.
        String voiceLanguage = ModuleInstanceFactory.State.platformState().getSessionState().getVoiceLanguage();
        if (TextUtils.isEmpty(voiceLanguage)) {
            voiceLanguage = CountryUtil.getDefaultVoiceLang();
            ModuleInstanceFactory.State.platformState().getSessionState().setVoiceLanguage(voiceLanguage);
        }
        KitLog.debug(TAG, "getCurrentVoiceLang: {}", voiceLanguage);
        return voiceLanguage;
    }

    /**
     * The holder's class initialization builds the instance on the first getInstance call, and the
     * JVM runs it only once.
     */
    private static class SingletonHolder {
        private static final IAssistantConfig INSTANCE = new IAssistantConfig();
    }

    /**
     * get the singleton IAssistantConfig
     *
     * @return IAssistantConfig instance
     */
    public static IAssistantConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static boolean isPropertyDebugOn() {
        String debugOnFlag = SystemProxyFactory.getProxy().getDebugType();
        KitLog.info(TAG, "debugOnFlag is:" + debugOnFlag);
        return (DEBUG_ON.equals(debugOnFlag) || DEBUG_ON_CHINA.equals(debugOnFlag));
    }

    /**
     * Compares the voice context's first locale with the locale for the current voice language. A
     * missing first locale also counts as a mismatch and triggers a rebuild from the app context.
     */
    private void refreshLocaleIfNeeded() {
        if (mVoiceContext == null) {
            KitLog.warn(TAG, "mVoiceContext is null.");
            return;
        }

        LocaleList contextLocales = mVoiceContext.getResources().getConfiguration().getLocales();
        String currentVoiceLang = getCurrentVoiceLang();
        Locale selectedLocale = CountryUtil.getVoiceLocale(currentVoiceLang);

        Locale contextLocale = null;
        if (contextLocales != null && contextLocales.size() > 0 && contextLocales.get(0) != null) {
            contextLocale = contextLocales.get(0);
        }

        KitLog.debug(TAG, "current contextLocale:" + contextLocale + ", selectedLocale:" + selectedLocale);

        if (!selectedLocale.equals(contextLocale)) {
            KitLog.info(TAG, "Locale not equal");
            setupVoiceContext(mAppContext);
        }
    }

    /**
     * set the current voice language
     *
     * @param lang lang
     */
    public static void setCurrentVoiceLang(String lang) {
        KitLog.info(TAG, "setVoiceLang: " + lang);
        String currentVoiceLang = IAssistantConfig.getCurrentVoiceLang();
        // The comparison uses lang before an empty value is swapped for the default. Passing an
        // empty lang when the session already holds the default therefore still reconfigures the
        // voice context.
        if (TextUtils.equals(currentVoiceLang, lang)) {
            KitLog.debug(TAG, "not changed");
            return;
        }

        if (TextUtils.isEmpty(lang)) {
            lang = CountryUtil.getDefaultVoiceLang();
        }
        ModuleInstanceFactory.State.platformState().getSessionState().setVoiceLanguage(lang);
        IAssistantConfig.getInstance().setupVoiceContext(IAssistantConfig.getInstance().getAppContext());
    }

    /**
     * getAppContext
     *
     * @return Context
     */
    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * getCallServiceListener
     *
     * @return CallServiceListener
     */
    public CallServiceListener getCallServiceListener() {
        return callServiceListener;
    }

    /**
     * getPkgVersion
     *
     * @param context context
     * @param packageName name
     * @return String
     */
    public String getPkgVersion(Context context, String packageName) {
        // Returns an empty string when the package is not installed.
        try {
            // The version looked up is that of the requested package.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.debug(TAG, "can not get the pkg version: {}", packageName);
            return "";
        }
    }

    /**
     * getString
     *
     * @param resId id
     * @return Context
     */
    public String getString(int resId) {
        if (mVoiceContext == null) {
            KitLog.warn(TAG, "mVoiceContext is null.");
            return "";
        }
        // The refresh runs before every lookup, so strings come from the current voice language
        // even if the session changed since the last call.
        refreshLocaleIfNeeded();
        return mVoiceContext.getString(resId);
    }

    /**
     * isLogDebug
     *
     * @return boolean
     */
    public boolean isLogDebug() {
        return isLogDebug || mSdkConfig.isLogDebugForceOn();
    }

    /**
     * isLogPerformanceInfo
     *
     * @return boolean
     */
    public boolean isLogPerformanceInfo() {
        return IS_LOG_PERFORMANCE_INFO;
    }

    /**
     * isLogSecurityInfo
     *
     * @return boolean
     */
    public boolean isLogSecurityInfo() {
        return IS_LOG_SECURITY_INFO;
    }

    /**
     * isLogVerbose
     *
     * @return boolean
     */
    public boolean isLogVerbose() {
        return isLogVerbose;
    }

    /**
     * set app context
     *
     * @param context context
     */
    public void setAppContext(Context context) {
        this.mAppContext = context;
        // A null context is stored, but setupVoiceContext ignores it, leaving any earlier voice
        // context in place.
        setupVoiceContext(mAppContext);
    }

    /**
     * setCallServiceListener
     *
     * @param CallServiceListener CallServiceListener
     */
    public void setCallServiceListener(CallServiceListener CallServiceListener) {
        this.callServiceListener = CallServiceListener;
    }

    /**
     * sdkConfig
     *
     * @param sdkConfig sdkConfig
     */
    public void setSdkConfig(SdkConfig sdkConfig) {
        // A null config is ignored, keeping the previous one, initially a DefaultSdkConfig.
        if (sdkConfig == null) {
            return;
        }
        this.mSdkConfig = sdkConfig;
    }

    /**
     * create SelectedContext
     *
     * @param context context
     */
    public void setupVoiceContext(Context context) {
        if (context == null) {
            return;
        }

        // A copy is edited so the passed context's own configuration keeps its locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        String currentVoiceLang = getCurrentVoiceLang();
        Locale voiceLocale = CountryUtil.getVoiceLocale(currentVoiceLang);
        configuration.setLocale(voiceLocale);

        if (mVoiceContext == null) {
            mVoiceContext = context.createConfigurationContext(configuration);
        } else {
            // On later calls, only the passed context's configuration is used as the base; the
            // voice context itself stays the one created first.
            mVoiceContext.getResources().updateConfiguration(configuration, mVoiceContext.getResources().getDisplayMetrics());
        }
    }

    /**
     * sdkConfig
     *
     * @return SdkConfig
     */
    public SdkConfig sdkConfig() {
        return mSdkConfig;
    }
}
