/*
 * Describes the flight card for the card manager: its report type, title, description and icon
 * resources, the package it relates to, and an enabled flag.
 */
package flight;

import com.huawei.draleria.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

/**
 * 航班卡片开关
 *
 */
public class FlightCardDataClient extends AbstractCardDataClient {
    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.FLIGHT;
    }

    @Override
    public int getTitleId() {
        return R.string.card_manager_flight_title;
    }

    @Override
    public int getContentId() {
        return R.string.card_manager_flight_content;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.ic_car_settings_flight;
    }

    @Override
    public boolean isEnable() {
        // Returns true with no condition checked, so this card always reports itself enabled.
        return true;
    }

    @Override
    public String getPackageName() {
        // Fixed package name that the card manager associates with this card.
        return "com.huawei.intelligent";
    }
}
