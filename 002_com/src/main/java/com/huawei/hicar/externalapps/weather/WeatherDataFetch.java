/*
 * Keeps the current weather for the car's location and shows it on a weather card. A dedicated
 * HandlerThread runs a location task every 300000 ms. A new fix triggers a network request through
 * the front-end proxy. The response is walked down to its template content and copied into the
 * shared weatherData bean. The card is then created or updated on the main thread, and the
 * template JSON is saved to the local database. When live data is missing, the card can be rebuilt
 * from that saved JSON, and release() stops the thread and drops all state.
 */
package com.huawei.hicar.externalapps.weather;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.BodyBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.CommandsBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.DataResourceBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.ItemsBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.ResultIntentsBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherBean.TemplateContentBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.AlertBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.AqiBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.CityBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.ConditionBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean.DailyWeathersBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.HourlysBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.HourlysBean.HourlyWeathersBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.LiveInfosBean;
import com.huawei.draleria.launcher.LauncherModel;

import app.cardsettings.CardSettingsManager;
import app.display6.CarDisplayUtils;
import app.location.LocationManager2;
import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.weather2.WeatherDisplayUtils;
import app.weathercard.WeatherClientCardData;
import app.weathercard.WeatherClientCardMgr;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import weather.WeatherDbOper;

import proxy.FrontEndFeatureProxy;

import okhttp3.ResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * 获取天气数据，加載，处理。
 */
public class WeatherDataFetch implements LauncherModel.Callbacks, IWeatherLocationInterface {
    /**
     * Used as the log tag, the HandlerThread name and the caller tag passed to both location
     * requests.
     */
    private static final String TAG = ":WeatherDataFetch ";

    /**
     * Key checked in the card settings before any card is shown and before
     * requestHighAccuracyLocation skips its local-data step.
     */
    private static final String WEATHER_PKG = "com.huawei.hicar.weather";

    /**
     * Shared result bean, created lazily by applyTemplateContent and cleared by release;
     * showOrUpdateCard passes it to the card as it stands, even when null.
     */
    protected WeatherDataBean weatherData = null;

    /**
     * Set to true only by loadAllAppFinish; never reset in this class.
     */
    protected AtomicBoolean appLoaded = new AtomicBoolean(false);

    /**
     * Area code of the last fix that led to a request; reset to null on a failed request so the
     * next periodic fix requests again.
     */
    protected String adCode = null;

    protected NotifyWeatherActivityListener notifyListener;

    /**
     * Empty before initHandlerThread and after release; every location method checks it first and
     * becomes a no-op when empty.
     */
    private Optional<Handler> handlerOptional = Optional.empty();

    private HandlerThread handlerThread;

    private WeatherClientCardData weatherCard = null;

    /**
     * Guards only requestWeatherByCityId so that a second city request is skipped while one is in
     * flight.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Last periodic fix whose area code triggered a request; requestWeather prefers it over the
     * city code.
     */
    private LocationBean location = null;

    /**
     * Card data and the handler thread are set up here, so the handler already exists when
     * initLocation or startLocation is first called.
     */
    protected WeatherDataFetch() {
        weatherCard = new WeatherClientCardData();
        initHandlerThread();
    }

    /**
     * 定位接口，获取位置信息adCode, 同时按定位申请天气数据
     */
    private ILocationCallback locationCallback = new ILocationCallback() {
        @Override
        public void onLocationSuccess(LocationBean locationBean) {
            DraleRiaLog.info(TAG, "getBatterySavingLocation onLocationSuccess");
            if (locationBean == null) {
                DraleRiaLog.warn(TAG, "locationBean is null");
                return;
            }
            String currentCode = locationBean.getAdCode();
            // A request is made when no code is stored yet, when the code changed, or when no card
            // exists yet. For example, stored "A" and fix "A" with a card present means nothing is
            // requested; the same fix with no card requests again.
            if (TextUtils.isEmpty(adCode) || !TextUtils.equals(adCode, currentCode)
                    || !WeatherClientCardMgr.getInstance().isCardCreated()) {
                adCode = currentCode;
                location = locationBean;
                requestWeatherByLocation(location);
            }
        }

        @Override
        public void onLocationFail(int errorCode) {
            DraleRiaLog.warn(TAG, "battery saving location fail errorCode=" + errorCode);
        }
    };

    /**
     * 定位申请，实际工作在handlerThread中。周期任务，间隔为 5分钟定位一次。
     */
    private Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            // The location request is fired first, and the task then reschedules itself whether or
            // not that request succeeds.
            LocationManager2.getInstance().getBatterySavingLocation(locationCallback, TAG);
            if (!handlerOptional.isPresent()) {
                return;
            }
            // Removing pending copies before postDelayed keeps at most one queued run of this task
            // on the handler.
            handlerOptional.get().removeCallbacks(this);
            handlerOptional.get().postDelayed(this, 300000L);
        }
    };

    @Override
    public void initLocation() {
        // Unlike startLocation, this posts without removing earlier copies, so calling both can
        // leave two chains running.
        if (!handlerOptional.isPresent()) {
            return;
        }
        handlerOptional.get().post(locationTask);
    }

    @Override
    public void loadAllAppFinish() {
        // Callback from the launcher model, called once all apps have loaded.
        appLoaded.set(true);
    }

    /**
     * 天气数据或卡片数据缺失时，从本地数据库中获取最近的一次天气，并进行反序列化成bean，然后创建或更新小卡片。
     */
    protected void createCardFromLocalData() {
        // The database is read only when the bean or the card data is missing; otherwise this just
        // refreshes the card from memory.
        if (weatherData == null || weatherCard == null) {
            DraleRiaLog.warn(TAG, "mWeatherLittleCardBean is invaliable");
            // Saving for a new city clears the table before inserting, so the first row is
            // expected to hold the last saved city.
            Optional<WeatherEntity> optionalWeather = WeatherDbOper.getFirstWeather();
            if (!optionalWeather.isPresent()) {
                DraleRiaLog.warn(TAG, "WeatherEntity in db is null");
                // The card is still refreshed with no cached data, using whatever weatherData
                // holds, possibly null.
                showOrUpdateCard();
                return;
            }
            String weatherBody = optionalWeather.get().getMWeatherData();
            if (TextUtils.isEmpty(weatherBody)) {
                DraleRiaLog.warn(TAG, "wather body is null");
                showOrUpdateCard();
                return;
            }

            Optional<TemplateContentBean> contentBeanOptional =
                    GsonWrapperUtils.fromJsonString(weatherBody, TemplateContentBean.class);
            // A parse failure passes null, which applyTemplateContent ignores, leaving weatherData
            // unchanged.
            applyTemplateContent(contentBeanOptional.orElse(null));
            DraleRiaLog.info(TAG, "createCardByLocalData data is from db");
        }
        showOrUpdateCard();
    }

    /**
     * 创建或更新天气卡片。
     */
    protected void showOrUpdateCard() {
        DraleRiaLog.info(TAG, "startShowOrUpdateCard");
        // Three gates in order: a car display must exist, the weather card must be enabled in
        // settings, and card data must exist (it is null after release).
        if (!CarDisplayUtils.getCarDisplay().isPresent()) {
            DraleRiaLog.warn(TAG, "card adapter view is not ready");
            return;
        }
        if (!CardSettingsManager.getInstance().isEnabled(WEATHER_PKG)) {
            DraleRiaLog.warn(TAG, "weather card isn't allow show");
            return;
        }
        if (weatherCard == null) {
            DraleRiaLog.warn(TAG, "mWeatherLittleCardBean is invaliable");
            return;
        }

        // The bundle always reflects the current weatherData. The same isCardCreated flag decides
        // both here and in the periodic location callback.
        weatherCard.setWeatherData(weatherData);
        Bundle weatherCardBundle = weatherCard.buildBundle();

        if (WeatherClientCardMgr.getInstance().isCardCreated()) {
            WeatherClientCardMgr.getInstance().updateCard(weatherCardBundle);
        } else {
            WeatherClientCardMgr.getInstance().createCard(weatherCardBundle);
        }
    }

    private void initHandlerThread() {
        // 创建开启新的HandlerThread
        if (handlerOptional.isPresent()) {
            return;
        }
        // The thread must be started before getLooper; that call blocks until the looper is ready.
        handlerThread = new HandlerThread(TAG, Thread.MAX_PRIORITY);
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            handlerOptional = Optional.empty();
        }
        handlerOptional = Optional.of(new Handler(looper));
    }

    /**
     * 申请天气成功后，接受body,进行转化并更新数据和卡片。
     * @param body ResponseBody
     */
    private void handleResponseBody(ResponseBody body) {
        // Runs on a worker thread. body.string() reads the whole stream, and a read failure is
        // only logged.
        if (body == null) {
            DraleRiaLog.warn(TAG, "responseBody is null");
            return;
        }
        try {
            String message = body.string();
            if (TextUtils.isEmpty(message)) {
                DraleRiaLog.warn(TAG, "responseBody 's string is null");
                return;
            }
            Optional<TemplateContentBean> templateOptionalBean = parseTemplateContent(message);
            if (!templateOptionalBean.isPresent()) {
                DraleRiaLog.warn(TAG, "templateOptionalBean is null");
                return;
            }
            TemplateContentBean templateContentBean = templateOptionalBean.get();

            // Order matters: applyTemplateContent fills the city code that saveWeatherEntity
            // needs, so saving has to come after it.
            applyTemplateContent(templateContentBean);
            // Card work is posted to the main thread, while parsing and saving stay on the current
            // worker thread.
            TaskExecutor.runOnMainThread(this::showOrUpdateCard);
            // Only the template content is serialized again, which is the same shape
            // createCardFromLocalData parses back as TemplateContentBean.
            saveWeatherEntity(GsonWrapperUtils.toJsonString(templateContentBean).orElse(null));
        } catch (IOException e) {
            DraleRiaLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 持久化最后一次的天气json
     * @param body the string body
     */
    private void saveWeatherEntity(String body) {
        if (body == null) {
            DraleRiaLog.warn(TAG, "body is null");
            return;
        }
        // The city code comes from the freshly parsed bean; an empty code means nothing is saved.
        String currentCityCode = "";
        if (weatherData != null && !TextUtils.isEmpty(weatherData.getCityCode())) {
            currentCityCode = weatherData.getCityCode();
        }
        if (TextUtils.isEmpty(currentCityCode)) {
            DraleRiaLog.warn(TAG, "currentCityCode is null");
            return;
        }
        WeatherEntity weatherEntity = new WeatherEntity(currentCityCode, System.currentTimeMillis(), body);

        // An unknown city clears every row and then inserts; a known city is updated in place. For
        // example, with city A cached, saving B deletes A and stores B.
        Optional<WeatherEntity> weatherEntityOptional = WeatherDbOper.getWeatherByCityId(currentCityCode);
        if (!weatherEntityOptional.isPresent()) {
            WeatherDbOper.deleteAllWeatherAsync();
            WeatherDbOper.saveWeather(weatherEntity);
        } else {
            WeatherDbOper.updateWeather(weatherEntity);
        }
    }

    /**
     * 获取最近一次的天气数据
     *
     * @return the weather data, empty until the first data is loaded
     */
    public Optional<WeatherDataBean> getWeatherData() {
        // Returns the same value as getWeatherDataBean but without logging.
        return Optional.ofNullable(weatherData);
    }

    /**
     * 设置数据反馈接口。
     * @param listener 数据接收接口
     */
    public void setNotifyListener(NotifyWeatherActivityListener listener) {
        // A null listener is ignored rather than clearing the current one; detach and release do
        // the clearing.
        if (listener == null) {
            DraleRiaLog.warn(TAG, "listener is null");
            return;
        }
        this.notifyListener = listener;
    }

    /**
     * 解除接口，避免占用内存不释放。
     */
    public void detach() {
        // Stops only the periodic task; the thread keeps running so startLocation can resume it
        // later.
        notifyListener = null;
        stopLocation();
    }

    /**
     * 启动周期定位任务，实际工作在handlerThread中。
     */
    @Override
    public void startLocation() {
        if (!handlerOptional.isPresent()) {
            return;
        }
        // Removing first means repeated starts restart a single chain instead of adding another
        // one.
        handlerOptional.get().removeCallbacks(locationTask);
        handlerOptional.get().post(locationTask);
    }

    /**
     * 停止周期定位任务。
     */
    @Override
    public void stopLocation() {
        if (!handlerOptional.isPresent()) {
            return;
        }
        handlerOptional.get().removeCallbacks(locationTask);
    }

    /**
     * 请求天气，有定位信息时采用定位的位置信息，否则采用城市编码。
     */
    protected void requestWeather() {
        // Falls back to the city code of the last parsed data when no periodic fix has been
        // stored.
        if (location != null) {
            requestWeatherByLocation(location);
        } else {
            requestWeatherByCityId();
        }
    }

    /**
     * 天气申请方法
     * @param locationBean 定位bean
     */
    private void requestWeatherByLocation(LocationBean locationBean) {
        DraleRiaLog.info(TAG, "getWeatherMessageByLocation");
        // Start time is captured here so that reportDownload can measure the round-trip on
        // success.
        long startTime = System.currentTimeMillis();
        FrontEndFeatureProxy.getInstance().getWeatherByLocation(locationBean, new NetworkListener() {
            @Override
            public void onFail(String message) {
                DraleRiaLog.warn(TAG, "getWeatherMessageByLocation : fail");
                // Clearing the code forces the next periodic fix to request again, even from the
                // same area.
                adCode = null;
                notifyRequestFail();
                reportDownload(startTime, false);
            }

            @Override
            public void onResponse(ResponseBody body) {
                DraleRiaLog.info(TAG, "getWeatherMessageByLocation : success.");
                reportDownload(startTime, true);
                // When the callback arrives on the main thread, parsing moves to the executor
                // because body.string() does blocking I/O.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    TaskExecutor.getInstance().execute(() -> handleBody(body));
                    return;
                }
                handleResponseBody(body);
            }

            private void handleBody(ResponseBody body) {
                handleResponseBody(body);
            }

            @Override
            public void onFinish() {
                DraleRiaLog.info(TAG, "getWeatherMessageByLocation : finish");
            }
        });
    }

    private void requestWeatherByCityId() {
        DraleRiaLog.info(TAG, "getWeatherMessageByCityId");
        // Needs a city code from an earlier successful parse; otherwise it fails at once and
        // notifies the listener.
        if (weatherData == null || weatherData.getCityCode() == null) {
            DraleRiaLog.warn(TAG, "city code is null");
            notifyRequestFail();
            return;
        }

        // The flag is cleared in onFail, onFinish and onResponse, so a later call can proceed once
        // the request ends.
        if (requesting.get()) {
            return;
        }
        requesting.set(true);
        long startTime = System.currentTimeMillis();
        String cityCode = weatherData.getCityCode();
        FrontEndFeatureProxy.getInstance().getWeatherByCityId(cityCode, new NetworkListener() {
            @Override
            public void onFail(String message) {
                DraleRiaLog.warn(TAG, "getWeatherMessageByCityId : fail");
                adCode = null;
                notifyRequestFail();
                requesting.set(false);
                reportDownload(startTime, false);
            }

            @Override
            public void onFinish() {
                requesting.set(false);
                DraleRiaLog.info(TAG, "getWeatherMessageByCityId : finish");
            }

            @Override
            public void onResponse(ResponseBody body) {
                DraleRiaLog.info(TAG, "getWeatherMessageByCityId : success.");
                reportDownload(startTime, true);
                // Cleared before the body is parsed, so a new city request may start while this
                // response is still being handled.
                requesting.set(false);

                if (Looper.getMainLooper() == Looper.myLooper()) {
                    TaskExecutor.getInstance().execute(() -> handleBody(body));
                    return;
                }
                handleResponseBody(body);
            }

            private void handleBody(ResponseBody body) {
                handleResponseBody(body);
            }
        });
    }


    /**
     * 卡片不允许显示时先处理本地数据，然后启动高精度定位，在高精度定位获取后按位置申请天气。
     */
    public void requestHighAccuracyLocation() {
        // With the card disabled, showOrUpdateCard returns early. This call therefore only loads
        // cached data into weatherData and notifies the listener.
        if (!CardSettingsManager.getInstance().isEnabled(WEATHER_PKG)) {
            createCardFromLocalData();
        }
        LocationManager2.getInstance().getHighAccuracyLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                DraleRiaLog.info(TAG, "getHighAccuracyLocation onLocationSuccess");
                if (locationBean == null) {
                    DraleRiaLog.warn(TAG, "hightAccuracyLocationBean is null");
                    return;
                }
                // A high-accuracy fix requests weather directly and does not update adCode or
                // location.
                requestWeatherByLocation(locationBean);
            }

            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn(TAG, "hight accuracy location fail errorCode=" + errorCode);
            }
        }, TAG);
    }

    /**
     * Missing city fields become empty strings rather than null. An empty city code then stops
     * saveWeatherEntity from saving.
     */
    private void updateCity(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getCityInfo itemsBean is empty");
            return;
        }
        CityBean cityBean = itemsBeans.getCity();
        String cityName = "";
        String currentCityCode = "";
        String cityEnName = "";
        if (cityBean == null) {
            DraleRiaLog.warn(TAG, "cityBean is null");
        } else {
            currentCityCode = cityBean.getCityCode() == null ? "" : cityBean.getCityCode();
            cityName = cityBean.getName() == null ? "" : cityBean.getName();
            cityEnName = cityBean.getEnglishCityName() == null ? "" : cityBean.getEnglishCityName();
        }
        weatherData.setCnCityName(cityName);
        weatherData.setCityCode(currentCityCode);
        weatherData.setEnCityName(cityEnName);
    }

    /**
     * Only the first data source's name is used; an empty list keeps the previous value.
     */
    private void updateDataResource(TemplateContentBean templateBean) {
        if (templateBean == null) {
            DraleRiaLog.warn(TAG, "getDataResource templateBean is empty");
            return;
        }
        List<DataResourceBean> dataResourceBeans = templateBean.getDataSource();
        if (dataResourceBeans == null
                || dataResourceBeans.isEmpty() || dataResourceBeans.get(0) == null) {
            return;
        }

        weatherData.setDataResource(dataResourceBeans.get(0).getName());
    }

    private void updateCondition(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getTemAndWeatherId itemsBean is empty");
            return;
        }
        ConditionBean conditionBean = itemsBeans.getCondition();
        // 999 marks an unknown temperature or weather id; updateTemperatureRange checks for it
        // before clamping.
        int currentTemperature = 999;
        int weatherId = 999;
        String humanValue = "";
        int windDirection = -1;
        String windDir = "";
        if (conditionBean == null) {
            DraleRiaLog.warn(TAG, "conditionBean is null");
        } else {
            currentTemperature = conditionBean.getTemperature();
            weatherId = conditionBean.getCnWeatherId();
            humanValue = conditionBean.getHumidity();
            windDirection = conditionBean.getWindlevel();
            windDir = conditionBean.getWinddir();
        }
        int temIntWindDirection = windDirection;
        // Values outside 0..17 are stored as -1. For example, a wind level of 20 becomes -1, and 5
        // stays 5.
        if (windDirection < 0 || windDirection > 17) {
            temIntWindDirection = -1;
        }

        weatherData.setTemperature(currentTemperature);
        weatherData.setCnWeatherId(weatherId);
        weatherData.setHumidity(humanValue);
        weatherData.setWindLevel(temIntWindDirection);
        weatherData.setWindDir(windDir);
    }

    private void updateAqi(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getAqiAndPm25 itemsBean is empty");
            return;
        }
        AqiBean aqiBean = itemsBeans.getAqi();
        int aqiValue = -1;
        int pm25Value = -1;
        if (aqiBean == null) {
            DraleRiaLog.warn(TAG, "aqiBean is null");
        } else {
            aqiValue = aqiBean.getAqiValue();
            pm25Value = aqiBean.getPm25();
        }
        weatherData.setAqiValue(aqiValue);
        weatherData.setPm25(pm25Value);
    }

    private void updateTemperatureRange(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getTemInterval itemsBean is empty");
            return;
        }
        // Without daily data the range is reset to 999 and the sun times to 0, so stale values
        // from an earlier city do not remain.
        DailysBean dailysBean = itemsBeans.getDailys();
        if (dailysBean == null
                || dailysBean.getDailyWeathers() == null || dailysBean.getDailyWeathers().isEmpty()) {
            DraleRiaLog.warn(TAG, "dailysBean or dailyweathers is null");
            weatherData.setMaxTem(999);
            weatherData.setMinTem(999);
            weatherData.setSunRise(0L);
            weatherData.setSunSet(0L);
            return;
        }
        List<DailyWeathersBean> dailyweathersBean = dailysBean.getDailyWeathers();

        // 当日
        int maxTem = 999;
        int minTem = 999;
        long sunRise = 0;
        long sunSet = 0;
        for (DailyWeathersBean daliyItem : dailyweathersBean) {
            // Entries are matched to today by their sunset timestamp, and the first match wins.
            if (daliyItem == null || !WeatherDisplayUtils.isSameDayAsToday(daliyItem.getSunSet())) {
                continue;
            }
            maxTem = daliyItem.getMaxtemp();
            minTem = daliyItem.getMintemp();
            sunSet = daliyItem.getSunSet();
            sunRise = daliyItem.getSunRise();
            break;
        }
        weatherData.setMaxTem(maxTem);
        weatherData.setMinTem(minTem);
        weatherData.setSunRise(sunRise);
        weatherData.setSunSet(sunSet);

        // Reads the temperature set by updateCondition, so that call must run first. For example,
        // with a current temperature of 30 and a range of 18..28, the stored temperature becomes
        // 28.
        int temperature = weatherData.getTemperature();
        if (temperature != 999 && maxTem != 999 && minTem != 999) {
            if (temperature > maxTem) {
                weatherData.setTemperature(maxTem);
            }
            if (temperature < minTem) {
                weatherData.setTemperature(minTem);
            }
        }
    }

    private void updateWarningInfo(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getWarningInfo itemsBeans is empty");
            return;
        }
        // Only the first alert's level and type are kept; no alerts gives 0 for both.
        List<AlertBean> alertBeans = itemsBeans.getAlert();
        int level = 0;
        int type = 0;
        if (alertBeans == null || alertBeans.isEmpty()) {
            DraleRiaLog.warn(TAG, "alertBeans is null");
        } else {
            level = alertBeans.get(0).getLevel();
            type = alertBeans.get(0).getType();
        }
        weatherData.setWarningLevel(level);
        weatherData.setWarningType(type);
    }

    private void updateWashCarInfo(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getWashCar itemsBean is empty");
            return;
        }
        List<LiveInfosBean> additionalLiveInfosBean = itemsBeans.getLiveInfos();
        // Fewer than 7 entries leaves both levels unchanged from the previous data instead of
        // resetting them.
        if (additionalLiveInfosBean == null || additionalLiveInfosBean.isEmpty()
                || additionalLiveInfosBean.size() < 7) {
            DraleRiaLog.warn(TAG, "additionalLiveInfosBean is null");
            return;
        }
        // 4代表洗车
        int washCarType = 0;
        // 6紫外线
        int ultravioletType = 0;
        // Only entries dated today count. A later entry with the same code overwrites an earlier
        // one, and a code never found stays 0.
        for (LiveInfosBean liveInfo : additionalLiveInfosBean) {
            if (liveInfo == null || TextUtils.isEmpty(liveInfo.getCode())
                    || !WeatherDisplayUtils.isTodayDate(liveInfo.getDay())) {
                continue;
            }
            if (liveInfo.getCode().equals("4")) {
                washCarType = liveInfo.getLevel();
            } else if (liveInfo.getCode().equals("6")) {
                ultravioletType = liveInfo.getLevel();
            }
        }
        weatherData.setWashCarLevel(washCarType);
        weatherData.setUltravioletLevel(ultravioletType);
    }

    /**
     * Like the hourly update, a missing or empty list keeps the previous list instead of clearing
     * it.
     */
    private void updateDailyWeathers(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getDailyWeathers itemsBean is empty");
            return;
        }
        DailysBean dailysBean = itemsBeans.getDailys();
        if (dailysBean == null) {
            DraleRiaLog.warn(TAG, "getDailyWeathers dailysBean is null");
            return;
        }
        List<DailyWeathersBean> dailyWeathersBeans = dailysBean.getDailyWeathers();
        if (dailyWeathersBeans == null || dailyWeathersBeans.isEmpty()) {
            return;
        }
        weatherData.setDailyWeathers(dailyWeathersBeans);
    }

    private void updateHourlyWeathers(ItemsBean itemsBeans) {
        if (itemsBeans == null) {
            DraleRiaLog.warn(TAG, "getHourlyWeathers itemsBean is empty");
            return;
        }
        HourlysBean hourlysBeans = itemsBeans.getHourlys();
        if (hourlysBeans == null) {
            DraleRiaLog.warn(TAG, "getHourlyWeathers hourlysBean is null");
            return;
        }
        List<HourlyWeathersBean> hourlyWeathersBeans = hourlysBeans.getHourlyweathers();
        if (hourlyWeathersBeans == null || hourlyWeathersBeans.isEmpty()) {
            return;
        }
        weatherData.setHourlyWeathers(hourlyWeathersBeans);
    }

    /**
     * Failures report a duration of -1 and a result code of 1; successes report the elapsed
     * milliseconds and 0.
     */
    private void reportDownload(long startTime, boolean isSuccess) {
        long consumeTime = -1L;
        if (isSuccess) {
            consumeTime = System.currentTimeMillis() - startTime;
        }
        BdReporter.reportDownload(CarApplication.getAppContext(), 0, consumeTime, isSuccess ? 0 : 1);
    }

    /**
     * notifyListener may be null after detach or release, so the failure is then dropped silently.
     */
    private void notifyRequestFail() {
        if (notifyListener != null) {
            notifyListener.onRequestFail();
        }
    }

    /**
     * Walks only the first element at each level (resultIntents, abilities, commands), then the
     * body and its template content. Any missing level yields an empty Optional.
     */
    private Optional<TemplateContentBean> parseTemplateContent(String body) {
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(TAG, "parseWeatherData body is null");
            return Optional.empty();
        }
        Optional<WeatherBean> weatherBeans = GsonWrapperUtils.fromJsonString(body, WeatherBean.class);
        Optional<TemplateContentBean> temTemplateOptionalBean = Optional.empty();
        WeatherBean weatherBean = weatherBeans.orElse(null);

        if (weatherBean == null) {
            DraleRiaLog.warn(TAG, "weatherBean is null");
            return temTemplateOptionalBean;
        }
        List<ResultIntentsBean> resultIntentsBeans = weatherBean.getResultIntents();
        if (resultIntentsBeans == null || resultIntentsBeans.isEmpty()) {
            DraleRiaLog.warn(TAG, "resultIntent is null");
            return temTemplateOptionalBean;
        }
        List<ResultIntentsBean.AbilitiesBean> abilitiesBeans = resultIntentsBeans.get(0).getAbilities();
        if (abilitiesBeans == null || abilitiesBeans.isEmpty()) {
            DraleRiaLog.warn(TAG, "abilities is null");
            return temTemplateOptionalBean;
        }
        List<CommandsBean> commandsBeans = abilitiesBeans.get(0).getCommands();
        if (commandsBeans == null || commandsBeans.isEmpty()) {
            DraleRiaLog.warn(TAG, "commandBean is null");
            return temTemplateOptionalBean;
        }
        BodyBean catchBody = commandsBeans.get(0).getBody();
        if (catchBody == null) {
            DraleRiaLog.warn(TAG, "bodyBean is null");
            return temTemplateOptionalBean;
        }
        TemplateContentBean templateBean = catchBody.getTemplateContent();
        if (templateBean == null) {
            DraleRiaLog.warn(TAG, "templateContentBean is null");
            return temTemplateOptionalBean;
        }

        return Optional.of(templateBean);
    }

    /**
     * The data source is updated before the items check, so it can change even when items are
     * empty. The listener is only notified once the first item has been applied.
     */
    private void applyTemplateContent(TemplateContentBean templateBean) {
        if (templateBean == null) {
            DraleRiaLog.warn(TAG, "parseWeatherData itemsBean is null");
            return;
        }
        if (weatherData == null) {
            weatherData = new WeatherDataBean();
        }
        updateDataResource(templateBean);

        List<ItemsBean> itemsBeans = templateBean.getItems();
        if (itemsBeans == null || itemsBeans.isEmpty()) {
            DraleRiaLog.warn(TAG, "itemsBeans is null");
            return;
        }
        ItemsBean itemsBean = itemsBeans.get(0);
        if (itemsBean == null) {
            DraleRiaLog.warn(TAG, "itemsBean is null");
            return;
        }
        // updateCondition must precede updateTemperatureRange, which clamps the temperature it
        // sets.
        updateCondition(itemsBean);
        updateAqi(itemsBean);
        updateCity(itemsBean);
        updateWashCarInfo(itemsBean);
        updateWarningInfo(itemsBean);
        updateTemperatureRange(itemsBean);
        updateDailyWeathers(itemsBean);
        updateHourlyWeathers(itemsBean);

        if (notifyListener != null) {
            notifyListener.onWeatherDataChanged(weatherData);
        }
    }

    /**
     * 获取当前的WeatherDataBean
     * @return 返回 Optional<WeatherDataBean>
     */
    public Optional<WeatherDataBean> getWeatherDataBean() {
        // A local copy keeps the check and the return on the same reference, even if release
        // clears the field meanwhile.
        WeatherDataBean weatherDataBean = weatherData;
        if (weatherDataBean != null) {
            return Optional.of(weatherDataBean);
        }
        DraleRiaLog.info(TAG, "can not get weatherDataBean to weather page");
        return Optional.empty();
    }

    /**
     * Tears down for good, since initHandlerThread is not called again. Afterwards every location
     * method is a no-op and showOrUpdateCard returns early.
     */
    public void release() {
        weatherCard = null;
        weatherData = null;
        adCode = null;
        notifyListener = null;
        location = null;
        if (handlerOptional.isPresent()) {
            // Pending tasks are removed before the looper quits, so no queued location run fires
            // afterwards.
            handlerOptional.get().removeCallbacksAndMessages(null);
        }
        handlerOptional = Optional.empty();
        if (this.handlerThread == null) {
            DraleRiaLog.warn(TAG, "null HandlerThread");
            return;
        }
        this.handlerThread.quitSafely();
        this.handlerThread = null;
    }

    /**
     * 天气反馈接口
     */
    public interface NotifyWeatherActivityListener {
        /**
         * 天气申请时的错误回调
         */
        void onRequestFail();

        /**
         * 天气数据改变时的回调
         * @param weatherData 更新后的天气数据
         */
        void onWeatherDataChanged(WeatherDataBean weatherData);
    }
}
