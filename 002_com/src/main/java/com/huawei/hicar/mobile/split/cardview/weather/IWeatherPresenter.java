/*
 * Defines the presenter contract for the weather card: binding and unbinding a ViewChangeListener,
 * supplying weather data and handling taps.
 */
package com.huawei.hicar.mobile.split.cardview.weather;

import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

public interface IWeatherPresenter {
    void clickEvent();

    void destroy(ViewChangeListener listener);

    WeatherDataBean getWeatherDataBean();

    void init(ViewChangeListener listener);
}
