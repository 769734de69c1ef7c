/*
 * Resolves a server address offline from the bundled asset grs_configuration.json.
 * getServerUrlLocal reads the whole asset as UTF-8 and parses it with Gson into GrsConfigBean. It
 * then merges the first application's custom services with the top-level services, picks the
 * service by name, maps the country or area code to a group id, and returns that group's address
 * for the service key. The asset is read and parsed again on every call, and no state is kept
 * beyond the singleton itself. Null inputs, a missing or unreadable asset, malformed JSON and
 * unmatched names are logged and give an empty string.
 */
package com.huawei.hiai.tts.common.grs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GrsAnalysisManager {
    private static final String TAG = "GrsAnalysisManager";
    private static final String GRS_CONFIGURATION_FILE = "grs_configuration.json";

    private GrsAnalysisManager() {

    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static GrsAnalysisManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the asset text, or an empty string when the context or asset manager is null,
     * opening fails, or a single read does not return exactly available() bytes; once the stream
     * is opened, finally closes it on every path.
     */
    private String getContentsFromAssets(Context context) {
        TLog.d(TAG, "getContentsFromAssets");
        if (context == null) {
            TLog.w(TAG, "invalid input param.");
            return "";
        }

        InputStream inputStream = null;
        int len = 0;
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                TLog.e(TAG, "assetManager is null");
                return "";
            }
            inputStream = assetManager.open(GRS_CONFIGURATION_FILE);
            if (inputStream == null) {
                TLog.e(TAG, "inputStream is null");
                return "";
            }

            len = inputStream.available();
            byte[] buffer = new byte[len];
            if (len != inputStream.read(buffer)) {
                TLog.e(TAG, "read failed: " + len);
                return "";
            }
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException exp) {
            TLog.e(TAG, "getContentsFromAssets IOException: " + exp.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exp) {
                    TLog.e(TAG, "close inputStream IOException: ");
                }
            }
        }
        // Reached only after an IOException was caught, since every other path inside the try
        // returns directly.
        return "";
    }

    /**
     * Returns the id of the first group whose code list contains countryOrAreaCode, skipping null
     * groups and null lists. For example, code DE against groups A [FR, IT] and B [DE] returns B's
     * id; with no match or a null list the result is empty.
     */
    private String getCountryOrAreaGroups(List<CountryOrAreaGroupBean> countryOrAreaGroupsList,
                                          String countryOrAreaCode) {
        TLog.d(TAG, "getCountryOrAreaGroups");
        if (countryOrAreaGroupsList == null) {
            TLog.e(TAG, "countryOrAreaGroupsList is null");
            return "";
        }

        for (CountryOrAreaGroupBean countryOrAreaGroupBean : countryOrAreaGroupsList) {
            if (countryOrAreaGroupBean == null) {
                TLog.e(TAG, "countryOrAreaGroupBean is null");
                continue;
            }

            List<String> countriesOrAreas = countryOrAreaGroupBean.getCountriesOrAreas();
            TLog.d(TAG, "countryOrAreaGroupBean name: " + countryOrAreaGroupBean.getName());
            if (countriesOrAreas == null) {
                TLog.e(TAG, "countriesOrAreas is null");
                continue;
            }

            if (!countriesOrAreas.contains(countryOrAreaCode)) {
                TLog.w(TAG, countryOrAreaCode + " not in countriesOrAreas, not support");
                continue;
            }

            String countryOrAreaGroup = countryOrAreaGroupBean.getId();
            TLog.d(TAG, "countryOrAreaGroupBean id: " + countryOrAreaGroup);
            return countryOrAreaGroup;

        }

        return "";
    }

    /**
     * Finds the first serving whose group id equals countryOrAreaGroup and returns the address
     * stored under serviceKey, which is null when the map lacks that key. A matching serving with
     * a null map ends the search with an empty string, and later servings are not tried.
     */
    private String getServerAddress(List<ServingBean> servingsList, String countryOrAreaGroup, String serviceKey) {
        if (servingsList == null) {
            TLog.e(TAG, "servingsList is null");
            return "";
        }

        if (countryOrAreaGroup == null) {
            TLog.e(TAG, "countryOrAreaGroups is null");
            return "";
        }

        for (ServingBean grsAddressBean : servingsList) {
            if (grsAddressBean == null) {
                TLog.e(TAG, "grsAddressBean is null");
                continue;
            }

            // TextUtils.equals treats null and an empty string as different, so an empty group id
            // from a failed lookup matches only a serving whose group is also an empty string.
            if (!TextUtils.equals(countryOrAreaGroup, grsAddressBean.getCountryOrAreaGroup())) {
                continue;
            }

            Map<String, String> addressesMap = grsAddressBean.getAddresses();
            if (addressesMap == null) {
                TLog.e(TAG, "addressesMap is null");
                return "";
            }
            return addressesMap.get(serviceKey);
        }

        return "";
    }

    /**
     * Parses the JSON and returns the first application's customservices list with the top-level
     * services list appended. Empty contents, a null at any level, or a JsonSyntaxException gives
     * an empty list.
     */
    private List<CustomServiceBean> getServices(String contents) {
        TLog.d(TAG, "getServices");
        if (TextUtils.isEmpty(contents)) {
            TLog.e(TAG, "invalid contents");
            return Collections.emptyList();
        }

        try {
            GrsConfigBean grsConfigBean = GsonUtil.fromJson(contents, GrsConfigBean.class);
            if (grsConfigBean == null) {
                TLog.e(TAG, "invalid grsConfigBean");
                return Collections.emptyList();
            }

            List<ApplicationBean> applicationBeanList = grsConfigBean.getApplications();
            if (applicationBeanList == null) {
                TLog.e(TAG, "invalid applicationBeanList");
                return Collections.emptyList();
            }

            // Only the first application entry is consulted; any later entries are ignored.
            ApplicationBean applicationBean = applicationBeanList.get(0);
            List<CustomServiceBean> customServices = applicationBean.getCustomServices();
            if (customServices == null) {
                TLog.e(TAG, "invalid customServicesList");
                return Collections.emptyList();
            }

            List<CustomServiceBean> servicesList = grsConfigBean.getServices();
            if (servicesList == null) {
                TLog.e(TAG, "invalid servicesList");
                return Collections.emptyList();
            }

            // The combined list is the parsed custom-services list, extended in place. An empty
            // top-level list leaves the custom services as they are.
            customServices.addAll(servicesList);
            return customServices;

        } catch (JsonSyntaxException exp) {
            TLog.e(TAG, "getServerUrlLocal occur JsonSyntaxException: " + exp.getMessage());
        }

        return Collections.emptyList();
    }

    /**
     * Linear search by exact name, so the first match wins when names repeat. When nothing
     * matches, it returns a fresh bean with all fields null instead of null, so the caller's
     * getters yield null lists and the later lookups fall through to empty strings.
     */
    private CustomServiceBean getTargetGrsService(List<CustomServiceBean> servicesList, String serviceName) {
        TLog.d(TAG, "getTargetGrsService");
        for (CustomServiceBean serviceBean : servicesList) {
            if (serviceBean != null && TextUtils.equals(serviceName, serviceBean.getName())) {
                return serviceBean;
            }
        }
        return new CustomServiceBean();
    }

    /**
     * Entry point of the offline lookup. Returns an empty string when any of the three strings is
     * null, when no services could be parsed, or when the service or group cannot be matched. A
     * matched group with no entry for serviceKey gives null.
     */
    public String getServerUrlLocal(Context context, String countryOrAreaCode, String serviceName, String serviceKey) {
        TLog.d(TAG, "getServerUrlLocal countryOrAreaCode: " + countryOrAreaCode + " serviceName: " + serviceName
            + " serviceKey: " + serviceKey);
        if (countryOrAreaCode == null || serviceName == null || serviceKey == null) {
            TLog.e(TAG, "invalid input parameter");
            return "";
        }

        String contents = getContentsFromAssets(context);
        List<CustomServiceBean> servicesList = getServices(contents);
        if (servicesList.isEmpty()) {
            TLog.e(TAG, "invalid servicesList");
            return "";
        }

        // Trace for an unknown serviceName: an empty bean comes back, its null groups list yields
        // an empty group id, its servings list is null, and getServerAddress returns an empty
        // string.
        CustomServiceBean targetServiceBean = getTargetGrsService(servicesList, serviceName);
        List<CountryOrAreaGroupBean> countryOrAreaGroups = targetServiceBean.getCountryOrAreaGroups();
        String countryOrAreaGroup = getCountryOrAreaGroups(countryOrAreaGroups, countryOrAreaCode);
        List<ServingBean> servings = targetServiceBean.getServings();
        return getServerAddress(servings, countryOrAreaGroup, serviceKey);
    }

    /**
     * The holder class delays building the singleton until the first getInstance call; JVM class
     * initialization runs that construction once, even when first calls are concurrent.
     */
    private static final class InstanceHolder {
        private static final GrsAnalysisManager INSTANCE = new GrsAnalysisManager();
    }
}
