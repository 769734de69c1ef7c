/*
 * Describes the tips card for AbstractCardDataClient with fixed title, description and logo
 * resources and the TIPS report type. The card is enabled only when the package named by
 * AppConstants.TIPS_PACKAGE_NAME is installed.
 */
package app.tipscard;

import com.huawei.draleria.R;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import app.constants.AppConstants;
import app.util3.PackageNameUtil;

/**
 * 使用技巧卡片
 */
public class TipsCardDataClient extends AbstractCardDataClient {
    @Override
    public int getTitleId() {
        return R.string.tips_title;
    }

    @Override
    public int getContentId() {
        return R.string.tips_desc;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.tips_logo;
    }

    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.TIPS;
    }

    @Override
    public boolean isEnable() {
        // The check goes through getPackageName, so a subclass that overrides it changes both the
        // package reported and the enable check.
        return PackageNameUtil.isPackageInstalled(getPackageName());
    }

    @Override
    public String getPackageName() {
        return AppConstants.TIPS_PACKAGE_NAME;
    }
}
