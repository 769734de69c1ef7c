/*
 * Builds JSON bodies for weather, static-resource, hotel and recommendation queries and posts them
 * through ExternalFeatureProxy2. Each public method checks its arguments and, if they are invalid,
 * logs a warning and returns with no callback. Otherwise it creates a fresh header map, optionally
 * adds account headers, builds the body and ends in sendRequest. sendRequest adds fixed headers
 * and a trace id, resolves the base URL and hands off a POST that retries on failure. The
 * singleton keeps no per-request state, so separate calls never share headers or bodies.
 */
package hag.service;

import android.text.TextUtils;

import app.hag.HagConfig;
import app.hag.HagSignUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.constant.ProductFlavor;
import com.huawei.draleria.base.entity.AuthAccountInfo;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.base.entity.travel.HotelRequestParams;
import com.huawei.draleria.hag.bean.StaticResRequestBody;
import com.huawei.draleria.hag.bean.base.BaseAbstractRequestBodyBuilder;
import com.huawei.draleria.hag.bean.base.BaseRequestBody;
import com.huawei.draleria.hag.bean.hotelrequestbody.HotelRequestBodyBuilder;
import com.huawei.draleria.hag.bean.recommendservice.RecommendRequestBodyBuilder;
import com.huawei.draleria.hag.bean.weatherrequestbody.WeatherRequestBody;
import com.huawei.draleria.hag.bean.weatherrequestbody.WeatherRequestBodyBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * Hag请求发送类
 */
public class HagRequestMgr {
    private static final String LOG_TAG = "--module_hag HagRequestMgr ";

    /**
     * Used by both weather methods, and also by queryHotelInfo and queryRecommend.
     */
    private static final String WEATHER_QUERY_PATH = "/user-inquiry/v1/dist-abilities/inquiry";

    /**
     * Used only by queryStaticResource.
     */
    private static final String QUERY_STATIC_FILE_URL_QUERY_PATH = "/product-subscription/v1/static-resource/query";

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static HagRequestMgr instance;

    private HagRequestMgr() {
        // 不允许被构造
    }

    public static synchronized HagRequestMgr getInstance() {
        if (instance == null) {
            instance = new HagRequestMgr();
        }
        return instance;
    }

    /**
     * Looks up the server URL for the current country. An empty answer, including the empty string
     * returned when the platform router is null, falls back to HagConfig.serverUrl. The lookup
     * runs once per request, so a change of country takes effect on the next request.
     */
    private String getBaseUrl() {
        // grs
        String countryCode = ExternalFeatureProxy2.getInstance().getCountryCode();
        String baseUrl = ExternalFeatureProxy2.getInstance().getServerUrl(countryCode, "ROOT", "com.huawei.hicar.hagConfig");
        if (TextUtils.isEmpty(baseUrl)) {
            DraleRiaLog.warn(LOG_TAG, "GRS service return empty url, use default.");
            baseUrl = HagConfig.serverUrl;
        }
        return baseUrl;
    }

    /**
     * Builds the terminal description that only static-resource queries carry. Language is filled
     * from the country code, and the system version is sent as text, so a missing router sends
     * "-1".
     */
    private StaticResRequestBody.TerminalInfo buildTerminalInfo() {
        StaticResRequestBody.TerminalInfo terminalInfo = new StaticResRequestBody.TerminalInfo();
        terminalInfo.setLanguage(ExternalFeatureProxy2.getInstance().getCountryCode());
        terminalInfo.setPhoneType(CarSessionManager.getInstance().getDeviceModuleId());
        terminalInfo.setManufacturer(ExternalFeatureProxy2.getInstance().getPhoneBrand());
        // prdVer is set to "1.0" only when the BETA flavor value differs from this string;
        // otherwise it stays unset.
        if (!"superHwMarketPlugin".equals(ProductFlavor.BETA.getValue())) {
            terminalInfo.setPrdVer("1.0");
        }
        terminalInfo.setSysVer(ExternalFeatureProxy2.getInstance().getPhoneSystemVersion() + "");
        terminalInfo.setDeviceType(0);
        return terminalInfo;
    }

    // 调用层需要保证headers不为空
    private void sendRequest(
            String queryPath, Map<String, String> headers, String requestBody, NetworkListener networkListener) {
        // A new trace id for every request, logged so the same id can be matched between the log
        // and the x-hag-trace-id header.
        String traceId = HagSignUtil.buildTimestampedDeviceId("com.huawei.hicar");
        DraleRiaLog.info(LOG_TAG, "traceId=" + traceId);
        // The fixed headers are written after any auth headers, so they would replace a caller
        // value under the same key; a map that rejects put would throw here.
        headers.put("x-udid", "com.huawei.hicar");
        headers.put("x-device-id", "com.huawei.hicar");
        headers.put("x-hag-trace-id", traceId);
        headers.put("x-client-version", "com.huawei.draleria_1.0");
        headers.put("Content-Type", "application/json");
        headers.put("x-prd-pkg-name", "com.huawei.hicar.app");
        headers.put("x-appid", "YOUR_APP_ID");
        // The base URL is resolved again on each call through getBaseUrl, and retryWhenFail asks
        // the network layer to retry failed sends.
        NetworkRequestInfo networkRequestInfo = new NetworkRequestInfo.Builder()
                .baseUrl(getBaseUrl())
                .queryPath(queryPath)
                .headers(headers)
                .requestBodyJson(requestBody)
                .retryWhenFail(true)
                .build();
        // Uses the application context, so no caller passes one in; a missing platform router
        // drops the request without any listener callback.
        ExternalFeatureProxy2.getInstance().sendPost(AppContext.getAppContext(), networkRequestInfo, networkListener);
    }

    /**
     * Adds x-uid and Authorization only when authentication is requested and an account is
     * present; otherwise the request is sent without them and nothing is logged. The access token
     * is stored exactly as returned, with no prefix added here.
     */
    private void addAuthHeaders(Map<String, String> headers, boolean needsAuthentication) {
        if (needsAuthentication) {
            Optional<AuthAccountInfo> authAccount = ExternalFeatureProxy2.getInstance().getAccount();
            if (authAccount.isPresent()) {
                DraleRiaLog.info(LOG_TAG, "get account ok.");
                AuthAccountInfo accountInfo = authAccount.get();
                headers.put("x-uid", accountInfo.getUid());
                headers.put("Authorization", accountInfo.getAccessToken());
            }
        }
    }

    /**
     * 根据城市id查询天气
     *
     * @param cityId          城市id
     * @param networkListener 网络监听
     */
    public void getWeatherByCityId(String cityId, NetworkListener networkListener) {
        // A null listener or an empty city id logs a warning and returns without a callback.
        if (networkListener == null || TextUtils.isEmpty(cityId)) {
            DraleRiaLog.warn(LOG_TAG, "getWeatherMessageByCityId the param is not valid.");
            return;
        }
        // The builder steps run in a fixed order: endpoint, header, then inquire with the city id;
        // getRequestBody returns what those steps built.
        BaseAbstractRequestBodyBuilder baseAbstractRequestBodyBuilder = new WeatherRequestBodyBuilder();
        baseAbstractRequestBodyBuilder.buildBodyEndpoint();
        baseAbstractRequestBodyBuilder.buildBodyHeader();
        baseAbstractRequestBodyBuilder.buildBodyInquire(cityId);
        BaseRequestBody baseRequestBody = baseAbstractRequestBodyBuilder.getRequestBody();
        // Guards the cast below; if the builder produces another body type, the request is
        // abandoned without a callback.
        if (!(baseRequestBody instanceof WeatherRequestBody)) {
            DraleRiaLog.warn(LOG_TAG, "getWeatherMessageByCityId requestBody is not WeatherRequestBody.");
            return;
        }
        WeatherRequestBody weatherRequestBody = (WeatherRequestBody) baseRequestBody;
        // Both country fields come from the device default locale, for example "CN" for zh_CN,
        // separate from the country code used to pick the base URL.
        weatherRequestBody.setCountryCode(Locale.getDefault().getCountry());
        weatherRequestBody.setRoamingCountryCode(Locale.getDefault().getCountry());

        String queryPath = WEATHER_QUERY_PATH;
        // An initial capacity of 16 matches the HashMap default; sendRequest fills the map.
        Map<String, String> headers = new HashMap<>(16);
        sendRequest(queryPath, headers, weatherRequestBody.toJson(), networkListener);
    }

    /**
     * 根据经纬度查询天气
     *
     * @param locationBean    定位数据
     * @param networkListener 网络监听
     */
    public void getWeatherByLocation(LocationBean locationBean, NetworkListener networkListener) {
        if (locationBean == null || networkListener == null) {
            DraleRiaLog.warn(LOG_TAG, "getWeatherMessageByLocation the param is not valid.");
            return;
        }
        // Same flow as getWeatherByCityId, except the location goes into the endpoint step and the
        // inquire step takes no argument.
        BaseAbstractRequestBodyBuilder baseAbstractRequestBodyBuilder = new WeatherRequestBodyBuilder();
        baseAbstractRequestBodyBuilder.buildBodyEndpoint(locationBean);
        baseAbstractRequestBodyBuilder.buildBodyHeader();
        baseAbstractRequestBodyBuilder.buildBodyInquire();
        BaseRequestBody baseRequestBody = baseAbstractRequestBodyBuilder.getRequestBody();
        if (!(baseRequestBody instanceof WeatherRequestBody)) {
            DraleRiaLog.warn(LOG_TAG, "getWeatherMessageByLocation requestBody is not WeatherRequestBody.");
            return;
        }
        WeatherRequestBody weatherRequestBody = (WeatherRequestBody) baseRequestBody;
        weatherRequestBody.setCountryCode(Locale.getDefault().getCountry());
        weatherRequestBody.setRoamingCountryCode(Locale.getDefault().getCountry());
        String queryPath = WEATHER_QUERY_PATH;
        Map<String, String> headers = new HashMap<>(16);
        sendRequest(queryPath, headers, weatherRequestBody.toJson(), networkListener);
    }

    /**
     * 查询静态资源文件
     *
     * @param needsAuthentication 是否需要认证
     * @param resName             资源名
     * @param resCategory         资源类型
     * @param networkListener     网络监听
     */
    public void queryStaticResource(
            boolean needsAuthentication, String resName, String resCategory, NetworkListener networkListener) {
        // resCategory is not checked and is passed on even if it is null or empty.
        if (TextUtils.isEmpty(resName) || networkListener == null) {
            DraleRiaLog.warn(LOG_TAG, "the param is not valid.");
            return;
        }
        Map<String, String> headers = new HashMap<>(16);
        addAuthHeaders(headers, needsAuthentication);
        StaticResRequestBody staticResRequestBody = new StaticResRequestBody();
        staticResRequestBody.setResName(resName);
        staticResRequestBody.setResCategory(resCategory);
        // Only this query carries terminal info, and it is built fresh for each call.
        staticResRequestBody.setTerminalInfo(buildTerminalInfo());
        sendRequest(QUERY_STATIC_FILE_URL_QUERY_PATH, headers, staticResRequestBody.toJson(), networkListener);
    }

    /**
     * 查询酒店
     *
     * @param needsAuthentication 是否需要认证
     * @param hotelRequestParams  酒店查询参数
     * @param networkListener     网络监听
     */
    public void queryHotelInfo(
            boolean needsAuthentication, HotelRequestParams hotelRequestParams, NetworkListener networkListener) {
        if (hotelRequestParams == null || networkListener == null) {
            DraleRiaLog.warn(LOG_TAG, "the param is not valid.");
            return;
        }
        DraleRiaLog.info(LOG_TAG, "queryHotelInfo.");
        Map<String, String> headers = new HashMap<>(16);
        addAuthHeaders(headers, needsAuthentication);

        // Unlike the weather methods, this code does no type check; the body is serialized
        // straight from the builder.
        BaseAbstractRequestBodyBuilder baseAbstractRequestBodyBuilder = new HotelRequestBodyBuilder();
        baseAbstractRequestBodyBuilder.buildBodyEndpoint();
        baseAbstractRequestBodyBuilder.buildBodyHeader();
        baseAbstractRequestBodyBuilder.buildBodyInquire(hotelRequestParams);
        // Sent to the same inquiry path as the weather queries.
        sendRequest(
                WEATHER_QUERY_PATH, headers, baseAbstractRequestBodyBuilder.getRequestBody().toJson(), networkListener);
    }

    /**
     * 查询推荐服务
     *
     * @param needsAuthentication   是否认证
     * @param recommendRequestParam 推荐服务查询参数
     * @param networkListener       网络监听
     */
    public void queryRecommend(
            boolean needsAuthentication, RecommendRequestParams recommendRequestParam, NetworkListener networkListener) {
        if (recommendRequestParam == null || networkListener == null) {
            DraleRiaLog.warn(LOG_TAG, "the param is not valid.");
            return;
        }
        Map<String, String> headers = new HashMap<>(16);
        addAuthHeaders(headers, needsAuthentication);

        // As in queryHotelInfo, the endpoint step takes no argument and the request parameters go
        // into the inquire step.
        BaseAbstractRequestBodyBuilder baseAbstractRequestBodyBuilder = new RecommendRequestBodyBuilder();
        baseAbstractRequestBodyBuilder.buildBodyEndpoint();
        baseAbstractRequestBodyBuilder.buildBodyHeader();
        baseAbstractRequestBodyBuilder.buildBodyInquire(recommendRequestParam);
        sendRequest(
                WEATHER_QUERY_PATH, headers, baseAbstractRequestBodyBuilder.getRequestBody().toJson(), networkListener);
    }
}
