/*
 * Builds names, asset paths and query URLs for statement pages from the device locale.
 * getChinaLanguageCode maps the default locale to zh-CN, zh-HK, zh-TW, ug-CN, bo-CN or, for any
 * other language, en-US. That code is lowercased and matched against supportedLanguages to build
 * local asset names, and it is passed unchanged into buildStatementUrl. getStatementName picks a
 * statement URL field by numeric id. It chooses the AI variant only when asked for and when the
 * on-device engine supports plugin download.
 */
package app.privacy;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.notice.StatementUrls;

import proxy.DeviceAiProxy;

import app.util3.DraleRiaLog;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class StatementUriUtils {
    private static final String TAG = "StatementUriUtils ";

    /**
     * Holds lowercase language-region codes, so lookups must normalize first, as the file-name and
     * URL helpers do.
     */
    private static final Set<String> supportedLanguages = new HashSet<>();

    static {
        supportedLanguages.add("bo-cn");
        supportedLanguages.add("en-us");
        supportedLanguages.add("ug-cn");
        supportedLanguages.add("zh-cn");
        supportedLanguages.add("zh-hk");
        supportedLanguages.add("zh-tw");
    }

    // 11 and 12 are terms, 21 and 22 are privacy statements that have an AI variant.
    public static String getStatementName(int statementId, boolean useAdvanced) {
        // Computed before the switch, so the proxy is queried even for ids 11 and 12, which ignore
        // it.
        boolean isSupportPluginDownload =
                DeviceAiProxy.getInstance().isSupportAiEngineOnDevice()
                        && DeviceAiProxy.getInstance().isSupportPluginDownload(true, true);
        switch (statementId) {
            case 11:
                return StatementUrls.termsUrl;
            case 12:
                return StatementUrls.smartMobilityTermsUrl;
            case 21:
                return useAdvanced && isSupportPluginDownload
                        ? StatementUrls.aiPrivacyStatementUrl
                        : StatementUrls.privacyStatementUrl;
            case 22:
                return useAdvanced && isSupportPluginDownload
                        ? StatementUrls.aiSmartMobilityPrivacyUrl
                        : StatementUrls.smartMobilityPrivacyUrl;
            // Any other id gives an empty string.
            default:
                return "";
        }
    }

    /**
     * The first entry of statement_urls_and_versions is the fallback version; an empty array gives
     * an empty string.
     */
    private static String getDefaultVersion() {
        String[] versionArray = CarApplication.getAppContext().getResources().getStringArray(
                R.array.statement_urls_and_versions);
        if (versionArray.length == 0) {
            return "";
        }
        return versionArray[0];
    }

    public static String getChinaLanguageCode() {
        String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String chinaCode = getChinaRegionCode();
        String newLang;
        // For example, zh with Hant script and country HK gives zh-HK, zh with Hans script gives
        // zh-CN, and fr gives en-US.
        if ("zh".equalsIgnoreCase(lang)) {
            newLang = "zh-" + chinaCode;
        } else if ("ug".equalsIgnoreCase(lang)) {
            newLang = "ug-CN";
        } else if ("bo".equalsIgnoreCase(lang)) {
            newLang = "bo-CN";
        } else {
            newLang = "en-US";
        }
        DraleRiaLog.debug(TAG, "getChinaLanguageCode languageCode:{} " + newLang);
        return newLang;
    }

    public static String getPrivacyStatementFileName() {
        String language = normalizeLanguage(getChinaLanguageCode());
        // language is already lowercase, so normalizing again changes nothing. For example, zh-TW
        // becomes privacy-statement-zh-tw.html.
        if (supportedLanguages.contains(normalizeLanguage(language))) {
            return "privacy-statement-" + language + ".html";
        }
        return "privacy-statement.html";
    }

    public static String getPrivacyStatementUrl() {
        String language = normalizeLanguage(getChinaLanguageCode());
        String statementPathPattern = "file:///android_asset/statement/oobe";
        // This asset URL ends in .htm, unlike the .html name that getPrivacyStatementFileName
        // builds.
        if (supportedLanguages.contains(language)) {
            return statementPathPattern + File.separator + "privacy-statement-"
                    + language + ".htm";
        }
        return statementPathPattern + "privacy-statement.htm";
    }

    public static String buildStatementUrl(String baseUrl, String typeTag, String version) {
        // An empty base returns an empty string before any locale or resource lookup.
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        // An empty version falls back to the resource default, and an empty tag to default.
        String defaultVersion = TextUtils.isEmpty(version) ? getDefaultVersion() : version;
        String type = TextUtils.isEmpty(typeTag) ? "default" : typeTag;
        // baseUrl is concatenated directly, so it must already end with the character that opens
        // the query. For example, with empty version and tag this yields
        // code=CN&language=zh-CN&branchid=0&version= followed by the first array item, then
        // &contenttag=default.
        return baseUrl
                + "code="
                + "CN"
                + "&"
                + "language="
                + getChinaLanguageCode()
                + "&"
                + "branchid="
                + "0"
                + "&"
                + "version="
                + defaultVersion
                + "&"
                + "contenttag="
                + type;
    }

    private static String getChinaRegionCode() {
        String scriptName = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry();
        String chinaCode;
        // Only the Hant script yields HK or TW: country HK gives HK and any other country gives
        // TW. Every other script, including none, gives CN.
        if ("hant".equalsIgnoreCase(scriptName)) {
            if ("HK".equalsIgnoreCase(country)) {
                chinaCode = "HK";
            } else {
                chinaCode = "TW";
            }
        } else {
            chinaCode = "CN";
        }
        return chinaCode;
    }

    private static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        return language.toLowerCase(Locale.ENGLISH);
    }

    public static String getStatementDirectory() {
        // The fixed subfolder under statement is joined with the platform separator, and the
        // result ends in one, ready for a file name to be appended.
        return "statement" + File.separator + "20210427" + File.separator;
    }
}
