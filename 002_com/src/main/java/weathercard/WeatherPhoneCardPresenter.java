/*
 * Presents the regular weather card on the phone, connecting card views to the shared weather page
 * manager. initPresenter starts the manager's timer, registers this object for weather and network
 * callbacks and requests a high-accuracy location. destoryPresenter removes those registrations
 * and cancels the timer, so the two calls are meant to be paired. Network changes and granted
 * permission trigger new location requests, and weather changes refresh each registered view
 * listener on the main thread.
 */
package weathercard;

import app.park.LocationHelper;

import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.externalapps.weather.WeatherDataFetch;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.hicar.mobile.split.cardview.weather.IWeatherPresenter;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 天气常规卡片presenter
 *
 */
public class WeatherPhoneCardPresenter extends BaseCardPresenter
        implements NetWorkManager.NetConnectedCallBack, WeatherDataFetch.NotifyWeatherActivityListener,
        IWeatherPresenter {
    private static final String TAG = "WeatherPhoneCardPresenter ";

    /**
     * Links a card tap to its permission result; onPermissionAgree ignores every other code.
     */
    private static final int REQUEST_CODE_PERMISSION_FOR_MANUAL_REFRESH = 6;

    @Override
    public void clickEvent() {
        DraleRiaLog.info(TAG, "click weather card");
        requestPermission(PermissionReqUtils.Type.LOCATION, REQUEST_CODE_PERMISSION_FOR_MANUAL_REFRESH);
    }

    @Override
    public void destoryPresenter() {
        DraleRiaLog.info(TAG, "destoryPresenter");
        NetWorkManager.getInstance().removeCallback(this);
        WeatherPageManager.getInstance().detach();
        WeatherPageManager.getInstance().cancelTimer();
    }

    @Override
    public void destroy(ViewChangeListener listener) {
        DraleRiaLog.info(TAG, "destroy");
        super.destroy(listener);
    }

    @Override
    public void init(ViewChangeListener listener) {
        DraleRiaLog.info(TAG, "init");
        super.init(listener);
        // Draws the card once right away instead of waiting for the next weather callback.
        if (listener != null) {
            listener.updateView();
        }
    }

    @Override
    public void initPresenter() {
        DraleRiaLog.info(TAG, "initPresenter");
        WeatherPageManager.getInstance().startTimer();
        WeatherPageManager.getInstance().setNotifyListener(this);
        NetWorkManager.getInstance().addCallback(this);
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }

    /**
     * Runs on both connect and disconnect, because the connected flag is not checked.
     */
    @Override
    public void onNetChange(boolean connected) {
        DraleRiaLog.info(TAG, "onNetChange");
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }

    @Override
    public void onPermissionAgree(int requestCode) {
        DraleRiaLog.info(TAG, "onPermissionAgree");
        // Base handling runs before the request code is checked, so it happens for any code.
        super.onPermissionAgree(requestCode);
        if (requestCode != REQUEST_CODE_PERMISSION_FOR_MANUAL_REFRESH) {
            DraleRiaLog.warn(TAG, "requestCode error");
            return;
        }
        // When location is off, the enable request is started and views are refreshed, and no
        // location request is made on this path.
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.warn(TAG, "location unable");
            LocationHelper.startLocationPermissionRequest();
            if (!CommonUtil.isCollectionEmpty(listeners)) {
                for (ViewChangeListener listener : listeners) {
                    // Posting to the main thread keeps updateView on the UI thread, whichever
                    // thread delivered the callback.
                    TaskExecutor.runOnMainThread(() -> refreshView(listener));
                }
            }
            return;
        }
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }

    @Override
    public void onWeatherDataChanged(WeatherDataBean bean) {
        DraleRiaLog.info(TAG, "onWeatherDataChanged");
        // Fires for any new bean; the bean itself is not passed on, since views read it back
        // through getWeatherDataBean.
        notifyViewListeners();
    }

    private void notifyViewListeners() {
        if (CommonUtil.isCollectionEmpty(listeners)) {
            return;
        }
        for (ViewChangeListener listener : listeners) {
            TaskExecutor.runOnMainThread(() -> refreshViewTask(listener));
        }
    }

    private static void refreshView(ViewChangeListener listener) {
        listener.updateView();
    }

    private static void refreshViewTask(ViewChangeListener listener) {
        listener.updateView();
    }

    @Override
    public WeatherDataBean getWeatherDataBean() {
        Optional<WeatherDataBean> weatherBean = WeatherPageManager.getInstance().getWeatherDataBean();
        // Returns null while the manager holds no data, so views must check for it.
        return weatherBean.orElse(null);
    }

    @Override
    public void onRequestFail() {
        // Failures are only logged, and views are not refreshed.
        DraleRiaLog.warn(TAG, "onRequestFail");
    }
}
