/*
 * Reads the bundled asset grs_configuration.json and resolves a server address from it without any
 * network call. getServerUrlLocal drives the lookup: getServices parses the file into one list of
 * service beans, and getTargetGrsService picks the bean whose name matches. getCountryOrAreaGroups
 * then maps the area code to a group id, and getServerAddress returns the address stored under the
 * serving key for that group. Most failures along this path are logged and turned into an empty
 * string. The file is reread and reparsed on every call, and nothing parsed is kept.
 */
package com.huawei.kit.tts.sdk.cloud.grs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.tts.common.grs.CountryOrAreaGroupBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.TtsLogger;

/**
 * 解析本地GRS配置文件的类
 *
 */
public class GrsAnalysisManager {
    /**
     * Shared empty result for every failed parse; getServerUrlLocal treats an empty list as no
     * configuration, so this list must stay empty.
     */
    private static final List<GrsServiceBean> INVALID_GRS_SERVICE_BEAN_LIST = new ArrayList<>(0);

    private static final String TAG = "GrsAnalysisManager";

    private static final String GRS_CONFIGURATION_FILE = "grs_configuration.json";

    private static final String APP_INFO_KEY = "applications";

    private static final String CUSTOM_SERVICES_KEY = "customservices";

    private static final String COMMON_SERVICES_KEY = "services";

    private static Gson sGson;

    private GrsAnalysisManager() {
    }

    /**
     * 获取单例对象
     *
     * @return 调用结果
     */
    public static GrsAnalysisManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates one Gson on first use and hands the same instance to every later parse.
     */
    private static Gson getGson() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /**
     * 获取assets文件下的内容
     *
     * @param context 上下文
     * @param fileName 文件名
     * @param charset 编码方式
     * @return 调用结果
     */
    public String getContentsFromAssets(Context context, String fileName, String charset) {
        TtsLogger.info(TAG, "getContentsFromAssets");
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(charset)) {
            TtsLogger.warn(TAG, "invalid input param.");
            return "";
        }
        InputStream inputStream = null;

        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                TtsLogger.error(TAG, "assetManager is null");
                return "";
            }

            inputStream = assetManager.open(fileName);

            if (inputStream == null) {
                TtsLogger.error(TAG, "inputStream is null");
                return "";
            }
            // available() is taken as the whole asset size, and the single read must fill the
            // buffer; a short read counts as failure and yields an empty string. An empty asset
            // gives size 0, reading a zero-length buffer returns 0, and the result is an empty
            // string.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            // 如果没有读到数据
            if (size != inputStream.read(buffer)) {
                TtsLogger.error(TAG, "read failed: " + size);
                return "";
            }

            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also ends in the catch below and returns an empty string.
            return new String(buffer, charset);
        } catch (IOException ex) {
            // 如果操作失败
            TtsLogger.error(TAG, "IOException");

            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    TtsLogger.error(TAG, "close inputStream IOException: ");
                }
            }
        }
    }

    /**
     * Expects a top-level object with an "applications" array whose first element holds a
     * "customservices" array, plus a top-level "services" array; a missing key or wrong type
     * raises JSONException and yields the shared empty list.
     */
    private List<GrsServiceBean> getServices(Context context, String fileName) {
        TtsLogger.info(TAG, "getServices");
        String contents = getContentsFromAssets(context, fileName, "UTF-8");
        if (TextUtils.isEmpty(contents)) {
            TtsLogger.error(TAG, "invalid contents");
            return INVALID_GRS_SERVICE_BEAN_LIST;
        }
        try {
            JSONObject jsonObject = new JSONObject(contents);
            String customServices = jsonObject.getJSONArray(APP_INFO_KEY)
                    .getJSONObject(0)
                    .getJSONArray(CUSTOM_SERVICES_KEY)
                    .toString();
            // The JSON arrays are serialised back to strings so Gson can bind them to
            // GrsServiceBean lists; the TypeToken keeps the element type that erasure would
            // otherwise drop.
            List<GrsServiceBean> customServicesList =
                    getGson().fromJson(customServices, new TypeToken<ArrayList<GrsServiceBean>>() {}.getType());
            if (customServicesList == null) {
                TtsLogger.error(TAG, "invalid customServicesList");
                return INVALID_GRS_SERVICE_BEAN_LIST;
            }
            String commonServices = jsonObject.getJSONArray(COMMON_SERVICES_KEY).toString();
            List<GrsServiceBean> commonServicesList =
                    getGson().fromJson(commonServices, new TypeToken<ArrayList<GrsServiceBean>>() {}.getType());
            if (commonServicesList == null) {
                TtsLogger.error(TAG, "invalid commonServicesList");
                return INVALID_GRS_SERVICE_BEAN_LIST;
            }
            // An empty services array leaves the custom services as they are.
            customServicesList.addAll(commonServicesList);
            // Custom entries come first in the merged list, so when a custom and a common service
            // share a name, the first-match search in getTargetGrsService picks the custom one.
            return customServicesList;
        } catch (JSONException jsonException) {
            TtsLogger.error(TAG, "getServerUrlLocal occur JSONException");
            return INVALID_GRS_SERVICE_BEAN_LIST;
        }
    }

    /**
     * Linear first-match search by name that skips null entries; targetServiceName must be
     * non-null, which getServerUrlLocal checks before calling.
     */
    private GrsServiceBean getTargetGrsService(List<GrsServiceBean> grsServiceBeanList, String targetServiceName) {
        TtsLogger.info(TAG, "getTargetGrsService");
        for (GrsServiceBean grsServiceBean : grsServiceBeanList) {
            if (grsServiceBean == null || !targetServiceName.equals(grsServiceBean.getName())) {
                continue;
            }
            return grsServiceBean;
        }
        // Returning an empty bean instead of null lets the caller read its getters without a null
        // check.
        return new GrsServiceBean();
    }

    /**
     * Returns the id of the first group whose country-or-area list contains the target, skipping
     * null groups and null lists. For example, with groups A=[DE, FR] and B=[FR], target FR gives
     * A's id and target US gives an empty string.
     */
    private String getCountryOrAreaGroups(List<CountryOrAreaGroupBean> countryOrAreaGroupsList,
                                          String targetCountryOrArea) {
        TtsLogger.info(TAG, "getCountryOrAreaGroups");
        if (countryOrAreaGroupsList == null) {
            TtsLogger.error(TAG, "countryOrAreaGroupsList is null");
            return "";
        }
        for (CountryOrAreaGroupBean countryOrAreaGroupBean : countryOrAreaGroupsList) {
            if (countryOrAreaGroupBean == null) {
                TtsLogger.error(TAG, "countryOrAreaGroupBean is null");
                continue;
            }
            List<String> countriesOrAreasList = countryOrAreaGroupBean.getCountriesOrAreas();
            if (countriesOrAreasList == null) {
                TtsLogger.error(TAG, "countriesOrAreas is null");
                continue;
            }
            if (countriesOrAreasList.contains(targetCountryOrArea)) {
                return countryOrAreaGroupBean.getId();
            }
        }
        return "";
    }

    /**
     * Scans the servings for the first one whose group equals countryOrAreaGroups and reads
     * targetServingKey from that serving's address map.
     */
    private String getServerAddress(List<GrsAddressBean> servingsList, String countryOrAreaGroups,
                                    String targetServingKey) {
        if (servingsList == null) {
            TtsLogger.error(TAG, "servingsList is null");
            return "";
        }
        if (countryOrAreaGroups == null) {
            TtsLogger.error(TAG, "countryOrAreaGroups is null");
            return "";
        }
        for (GrsAddressBean grsAddressBean : servingsList) {
            if (grsAddressBean == null) {
                TtsLogger.error(TAG, "grsAddressBean is null");
                continue;
            }
            if (countryOrAreaGroups.equals(grsAddressBean.getCountryOrAreaGroup())) {
                Map<String, String> addresses = grsAddressBean.getAddresses();
                if (addresses == null) {
                    TtsLogger.error(TAG, "addressesMap is null");
                    return "";
                }
                // Only the first serving for the group is consulted; a key absent from its map
                // makes this return null rather than an empty string.
                return addresses.get(targetServingKey);
            }
        }
        return "";
    }

    /**
     * 获取对应服务的服务地址
     * service为指定的特性名，get方法获取服务key值
     *
     * @param context 上下文
     * @param targetArea 指定地域
     * @param targetServiceName 指定服务
     * @param targetServingKey 指定服务key值
     * @return 调用结果
     */
    public String getServerUrlLocal(Context context, String targetArea, String targetServiceName,
                                    String targetServingKey) {
        TtsLogger.info(TAG, "getServerUrlLocal");
        // All three lookup values must be non-null; context is checked later, inside
        // getContentsFromAssets.
        if (targetArea == null || targetServiceName == null || targetServingKey == null) {
            TtsLogger.error(TAG, "invalid input parameter");
            return "";
        }

        List<GrsServiceBean> servicesList = getServices(context, GRS_CONFIGURATION_FILE);
        if (servicesList == null || servicesList.size() == 0) {
            TtsLogger.error(TAG, "invalid servicesList");
            return "";
        }
        GrsServiceBean grsServiceBean = getTargetGrsService(servicesList, targetServiceName);
        String countryOrAreaGroups = getCountryOrAreaGroups(grsServiceBean.getCountryOrAreaGroups(), targetArea);
        return getServerAddress(grsServiceBean.getServings(), countryOrAreaGroups, targetServingKey);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once even under concurrent callers.
     */
    private static final class InstanceHolder {
        private static final GrsAnalysisManager INSTANCE = new GrsAnalysisManager();
    }
}
