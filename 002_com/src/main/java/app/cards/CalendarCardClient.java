/*
 * Describes the calendar card for the card settings manager: it is enabled when either of two
 * calendar packages is installed, and it supplies the report type, label, icon and title resources
 * along with the package that the card opens.
 */
package app.cards;

import com.huawei.draleria.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;
import com.huawei.hicar.common.CommonUtil;

public class CalendarCardClient extends AbstractCardDataClient {

    @Override
    public boolean isEnable() {
        return CommonUtil.isAppInstalledInList("com.android.calendar") || CommonUtil
                .isAppInstalledInList("com.huawei.calendar");
    }

    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.CALENDAR;
    }

    @Override
    public int getContentId() {
        return R.string.cardLabel_calendar;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.ic_calendar_card;
    }

    @Override
    public String getPackageName() {
        // When both calendar packages are installed, com.android.calendar is preferred; otherwise
        // com.huawei.calendar is returned without checking that it is installed, so the result
        // only names an installed app while isEnable is true.
        if (CommonUtil.isAppInstalledInList("com.android.calendar")) {
            return "com.android.calendar";
        }
        return "com.huawei.calendar";
    }

    @Override
    public int getTitleId() {
        return R.string.calendar_card_title;
    }
}
