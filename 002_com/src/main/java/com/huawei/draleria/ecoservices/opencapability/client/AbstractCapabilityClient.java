/*
 * Base class for capability gateway clients. doRequest checks the caller, turns the request bundle
 * into a request object and dispatches it to query, post, listen or unListen according to the
 * bundle's method string. listen and unListen keep a per-package subscription map, and onChange
 * walks that map to push each change to the subscribed apps. For the sensor capability, onChange
 * first masks sensor fields separately for each app. initClient and destroyClient wrap the
 * subclass's resources, and destroyClient also drops all subscriptions.
 */
package com.huawei.draleria.ecoservices.opencapability.client;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ResponseCallback2;

import app.cardata.CarDataChannelManager;
import app.sensor.SensorData;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;
import com.huawei.draleria.ecoservices.opencapability.request.RequestConstant$RequestMethodEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.exception.CarChannelNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 能力网关抽象类
 *
 */
public abstract class AbstractCapabilityClient<T extends CapabilityResponse, V extends CapabilityRequest>
        implements CapabilityClientItf<T, V> {
    private static final String TAG = "AbstractCapabilityClient ";

    private static final String EVENT_TYPE = "eventType";

    private static final String EVENT_CHANGE_DATA = "eventChangeData";

    private static final int ILLUMINATION_INDEX = 0;

    private static final int SPEED_INDEX = 1;

    private static final int ACC_INDEX = 2;

    private static final int GRY_INDEX = 3;

    private static final int DEFAULT_APP_SIZE = 32;

    /**
     * The sensor ability string must be exactly this long, one char per index above; any other
     * length makes filterSensorData return empty.
     */
    private static final int ABILITY_DATA_SIZE = 4;

    /**
     * Speed written into masked sensor data; masked illumination, acc and gry arrays use -1 for
     * every element instead.
     */
    private static final int DEFAULT_SPEED_VALUE = 999;

    private static final int DEFAULT_VALUE = -1;

    /**
     * The character '0'. An ability char equal to it masks that sensor field; any other char keeps
     * the field's data.
     */
    private static final char BASE_CHAR = 0x30;

    /**
     * Subscribed package names, keyed by the callback's package name; only key presence matters,
     * since every stored value is TRUE.
     */
    private Map<String, Boolean> mListenerList = new ConcurrentHashMap<>(DEFAULT_APP_SIZE);

    private boolean authRequest(ResponseCallback2<CapabilityResponse> callback, String packageName, int uid) {
        // Inner clients skip the check. Other clients need the permission from getPermission for
        // this package; otherwise the callback gets NO_ACCESS and false stops doRequest.
        if (!isInnerClient() && !ThirdAppAuthMgr.getInstance().isPermittedStrict(
                packageName, null, getPermission())) {
            DraleRiaLog.warn(TAG, "app dont have permission! uid: " + uid);
            if (callback != null) {
                callback.onResponse(CapabilityResults.NO_ACCESS);
            }
            return false;
        }
        return true;
    }

    /**
     * 能力位为'0'时，用默认值屏蔽对应的传感器数据
     */
    private Optional<SensorData> filterSensorData(SensorData sensorData, char[] chars) {
        if (sensorData == null || sensorData.getSensorData() == null || chars == null
                || chars.length != ABILITY_DATA_SIZE) {
            DraleRiaLog.warn(TAG, " sensorData or chars is not avaliable");
            return Optional.empty();
        }
        // Example: ability "1010" keeps illumination and acc, sets speed to 999 and sets gry to
        // {-1,-1,-1}.
        if (chars[ILLUMINATION_INDEX] == BASE_CHAR) {
            sensorData.getSensorData().setIllumination(new int[] {DEFAULT_VALUE, DEFAULT_VALUE});
        }
        if (chars[SPEED_INDEX] == BASE_CHAR) {
            sensorData.getSensorData().setSpeed(DEFAULT_SPEED_VALUE);
        }
        if (chars[ACC_INDEX] == BASE_CHAR) {
            sensorData.getSensorData().setAcc(
                    new float[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE});
        }
        if (chars[GRY_INDEX] == BASE_CHAR) {
            sensorData.getSensorData().setGry(
                    new float[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE});
        }
        return Optional.ofNullable(sensorData);
    }

    private void onChangeToApp(String packageName, Bundle bundle, List<String> list) {
        // On the main thread, a copy of the bundle is posted to the background handler, so
        // onChange can overwrite EVENT_CHANGE_DATA for the next package without changing what this
        // package receives. Off the main thread, the shared bundle is delivered synchronously.
        if (isMainThread()) {
            Bundle data = new Bundle(bundle);
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> {
                ThirdAppControllerUtil.onChange(packageName, data);
            });
        } else {
            ThirdAppControllerUtil.onChange(packageName, bundle);
        }
    }

    /**
     * 初始化依赖资源
     */
    public abstract void initResource();

    /**
     * 将Bundle转换为请求参数
     *
     * @param bundle Bundle
     * @return CapabilityRequest
     */
    public abstract V converParams(Bundle bundle);

    /**
     * 销毁资源
     */
    public abstract void destroyResource();

    @Override
    public void initClient() {
        initResource();
    }

    @Override
    public void destroyClient() {
        // Subclass resources go first, then every subscription is cleared, so no package gets
        // onChange events until it listens again.
        destroyResource();
        mListenerList.clear();
    }

    @Override
    public void doRequest(ResponseCallback2<CapabilityResponse> callback, Bundle bundle,
            String packageName, int uid) {
        // With no callback there is no way to answer, so it returns silently; every later failure
        // replies through the callback.
        if (callback == null) {
            DraleRiaLog.warn(TAG, "callback is null");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "package name is null");
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
            return;
        }
        if (!authRequest(callback, packageName, uid)) {
            return;
        }
        // converParams runs before the method string is read, so it is called for listen, unlisten
        // and unknown methods too, although those paths do not use newRequest.
        V newRequest = converParams(bundle);
        // A missing or unknown DraleRiaRequestMethod falls through to PARAMS_ERROR.
        String requestMethod = BundleUtils2.getString(bundle, "DraleRiaRequestMethod");
        if (TextUtils.equals(requestMethod, RequestConstant$RequestMethodEnum.GET.getValue())) {
            query(newRequest, callback);
        } else if (TextUtils.equals(requestMethod, RequestConstant$RequestMethodEnum.POST.getValue())) {
            post(newRequest, callback, packageName);
        } else if (TextUtils.equals(requestMethod, RequestConstant$RequestMethodEnum.LISTEN.getValue())) {
            listen(callback);
        } else if (TextUtils.equals(requestMethod, RequestConstant$RequestMethodEnum.UNLISTEN.getValue())) {
            unListen(callback);
        } else {
            response(callback, CapabilityResults.PARAMS_ERROR);
        }
    }

    protected void response(ResponseCallback2<CapabilityResponse> callback, CapabilityResponse response) {
        if (callback == null) {
            return;
        }
        callback.onResponse(response);
    }

    protected void listen(ResponseCallback2<CapabilityResponse> callback) {
        if (callback == null) {
            DraleRiaLog.warn(TAG, "listen callback is null");
            return;
        }
        // A repeat listen from the same package keeps one entry and still answers SUCCESS. The key
        // is the callback's package name, not the packageName argument passed to doRequest.
        if (!mListenerList.containsKey(callback.getPackageName())) {
            mListenerList.put(callback.getPackageName(), Boolean.TRUE);
        }
        response(callback, CapabilityResults.SUCCESS);
    }

    @Override
    public void onChange(T response) {
        if (response == null) {
            DraleRiaLog.warn(TAG, "response is null!");
            return;
        }
        Bundle bundle = new Bundle();
        // Every listener gets the capability's numeric code as EVENT_TYPE and the response's
        // bundle under EVENT_CHANGE_DATA.
        bundle.putInt(EVENT_TYPE, getCapability().getValue());
        bundle.putParcelable(EVENT_CHANGE_DATA, response.toBundle());
        List<String> unListen = new ArrayList<>(mListenerList.size());
        for (String packageName : mListenerList.keySet()) {
            // For sensor data, each package is masked by its own ability string. A lookup
            // exception, an empty ability, a non-SensorData response or a wrong-length ability
            // skips that package, so it gets no event.
            if (getCapability().getValue() == CapabilityEnum.CAR_SENSOR_DATA.getValue()) {
                String ability = null;
                try {
                    ability = CarDataChannelManager.getInstance().getSensorDataOper().getPackageAbility(packageName);
                } catch (CarChannelNotFoundException e) {
                    DraleRiaLog.warn(TAG, "query CarChannelNotFoundException");
                }
                if (TextUtils.isEmpty(ability)) {
                    DraleRiaLog.warn(TAG, "ability is null!");
                    continue;
                }
                char[] chars = ability.toCharArray();
                if (!(response instanceof SensorData)) {
                    DraleRiaLog.warn(TAG, " response is not SensorData!");
                    continue;
                }
                // Each package's mask is applied to the result of clone() rather than to the
                // response argument.
                Optional<SensorData> optionalSensorData =
                        filterSensorData(((SensorData) response).clone(), chars);
                if (!optionalSensorData.isPresent()) {
                    DraleRiaLog.warn(TAG, " optionalSensorData is null");
                    continue;
                }
                // Replaces EVENT_CHANGE_DATA in the shared bundle for this package only; the next
                // sensor package replaces it again.
                bundle.putParcelable(EVENT_CHANGE_DATA, optionalSensorData.get().toBundle());
            }
            onChangeToApp(packageName, bundle, unListen);
        }
        for (String app : unListen) {
            mListenerList.remove(app);
        }
    }

    protected void unListen(ResponseCallback2<CapabilityResponse> callback) {
        if (callback == null) {
            DraleRiaLog.warn(TAG, "callback is null");
            return;
        }
        // Unsubscribing a package that is not listening answers REQUEST_FAILED instead of SUCCESS.
        if (!mListenerList.containsKey(callback.getPackageName())) {
            response(callback, CapabilityResults.REQUEST_FAILED);
        } else {
            mListenerList.remove(callback.getPackageName());
            response(callback, CapabilityResults.SUCCESS);
        }
    }

    private boolean isMainThread() {
        // True only when the current thread's looper is the main looper; a thread without a looper
        // gets null here and counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
