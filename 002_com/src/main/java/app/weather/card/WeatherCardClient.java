/*
 * Describes the weather card in the car settings card list and reacts when it is checked or
 * unchecked. Checking marks the card enabled for the weather package and initialises the weather
 * page manager; unchecking marks it disabled, removes the weather card and destroys the page
 * manager instance. Each change is then reported with the WEATHER card type. The other overrides
 * return a fixed package name, icon, title and summary.
 */
package app.weather.card;

import android.text.TextUtils;

import com.huawei.hicar.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.externalapps.weather.WeatherPageManager;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import app.cardsettings.CardSettingsManager;
import app.weathercard.WeatherClientCardMgr;

/**
 * 天气卡片数据客户端.
 *
 */
public class WeatherCardClient extends AbstractCardDataClient {
    @Override
    public boolean isEnable() {
        // The card is offered without checking any condition.
        return true;
    }

    @Override
    public void onCardChecked(boolean isChecked) {
        String packageName = getPackageName();
        // An empty package name ends the call before any setting changes or report is sent.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CardSettingsManager.getInstance().setEnabled(packageName, isChecked);
        if (isChecked) {
            WeatherPageManager.getInstance().init();
        } else {
            // The shown card is removed before its page manager instance is destroyed.
            WeatherClientCardMgr.getInstance().removeCard();
            WeatherPageManager.destroyInstance();
        }

        SettingReportHelper.reportSettingCard(getClientType(), isChecked);
    }

    @Override
    public String getPackageName() {
        return "com.huawei.hicar.weather";
    }

    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.WEATHER;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.ic_card_weather;
    }

    @Override
    public int getTitleId() {
        return R.string.pref_card_category_title_weather;
    }

    @Override
    public int getContentId() {
        return R.string.pref_card_category_summary_weather;
    }
}
