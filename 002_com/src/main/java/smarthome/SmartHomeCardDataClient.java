/*
 * Describes the smart home settings card: its report type, title, content text, icon and target
 * package. The card counts as enabled only while that package is installed, checked on each
 * isEnable call.
 */
package smarthome;

import com.huawei.draleria.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import app.util3.PackageNameUtil;

/**
 * smarthome卡片Data client
 *
 */
public class SmartHomeCardDataClient extends AbstractCardDataClient {
    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.SMARTHOME;
    }

    @Override
    public int getTitleId() {
        return R.string.draleria_mobile_main_account_auth_title;
    }

    @Override
    public int getContentId() {
        return R.string.draleria_smart_home_card_content;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.ic_draleria_smart_home;
    }

    @Override
    public String getPackageName() {
        // The same name feeds isEnable, so changing it changes both the target and the enable
        // check.
        return "com.huawei.smarthome";
    }

    @Override
    public boolean isEnable() {
        return PackageNameUtil.isPackageInstalled(getPackageName());
    }
}
