package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Country, language and time zone of the device and of the voice.
 */
public class CountryUtil {
    private static final String TAG = "CountryUtil";

    private CountryUtil() {
    }

    /**
     * The voice language to use when none is set: the language tag of the system locale, such as
     * "zh-CN".
     *
     * @return the language tag
     */
    public static String getDefaultVoiceLang() {
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The locale of a voice language tag.
     *
     * @param voiceLang language tag such as "zh-CN"
     * @return its locale; the system locale when the tag is empty
     */
    public static Locale getVoiceLocale(String voiceLang) {
        if (TextUtils.isEmpty(voiceLang)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(voiceLang);
    }

    /**
     * The country that the device is set to, in upper case.
     *
     * @return the country code
     */
    public static String getDeviceLocate() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    }

    /**
     * The country of the mobile network that the device is on, in upper case.
     *
     * @return the country code, or "" without a network
     */
    public static String getRoamingCountryCode() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            return "";
        }
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(service instanceof TelephonyManager)) {
            KitLog.warn(TAG, "no telephony service");
            return "";
        }
        String countryIso = ((TelephonyManager) service).getNetworkCountryIso();
        return countryIso == null ? "" : countryIso.toUpperCase(Locale.ROOT);
    }

    /**
     * The time zone of the device.
     *
     * @return the time zone id, such as "Asia/Shanghai"
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
